// Stand-in for the ironSource/LevelPlay ad SDK's LevelPlay interstitial; not the real SDK.
package com.unity3d.mediation.interstitial

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayScreenAd

class LevelPlayInterstitialAd(adUnitId: String, config: LevelPlayScreenAd.Config? = null) :
    LevelPlayScreenAd<LevelPlayInterstitialAdListener>(adUnitId, config) {

    object Config {
        class Builder : ConfigBuilder()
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
