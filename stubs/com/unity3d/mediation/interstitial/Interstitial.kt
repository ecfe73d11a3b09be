// Stand-in for the ironSource/LevelPlay ad SDK's LevelPlay interstitial; not the real SDK.
package com.unity3d.mediation.interstitial

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayScreenAd

class LevelPlayInterstitialAd(adUnitId: String, config: Config? = null) :
    LevelPlayScreenAd<LevelPlayInterstitialAdListener>(adUnitId, config?.bidFloor) {

    class Config(val bidFloor: Double?) {
        class Builder {
            private var bidFloor: Double? = null

            fun setBidFloor(bidFloor: Double) = apply { this.bidFloor = bidFloor }

            fun build() = Config(bidFloor)
        }
    }
}

interface LevelPlayInterstitialAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdClosed(adInfo: LevelPlayAdInfo)
}
