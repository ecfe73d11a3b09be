// Stand-in for the ironSource/LevelPlay ad SDK's LevelPlay banner view; not the real SDK.
package com.unity3d.mediation.banner

import android.content.Context
import android.widget.FrameLayout
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize

class LevelPlayBannerAdView(context: Context, val adUnitId: String, val config: Config) :
    FrameLayout(context) {
    var bannerListener: LevelPlayBannerAdViewListener? = null
        private set
    var loadCount = 0
        private set
    var autoRefreshPaused = false
        private set
    var destroyed = false
        private set

    init {
        last = this
    }

    fun setBannerListener(listener: LevelPlayBannerAdViewListener) {
        bannerListener = listener
    }

    fun loadAd() {
        // Only counts the call; the LevelPlay SDK starts a banner load and reports it through
        // onAdLoaded or onAdLoadFailed, but this stub never calls the listener.
        loadCount++
    }

    fun pauseAutoRefresh() {
        autoRefreshPaused = true
    }

    fun destroy() {
        destroyed = true
    }

    class Config(val adSize: LevelPlayAdSize?, val bidFloor: Double?) {
        class Builder {
            private var adSize: LevelPlayAdSize? = null
            private var bidFloor: Double? = null

            fun setAdSize(adSize: LevelPlayAdSize) = apply { this.adSize = adSize }

            fun setBidFloor(bidFloor: Double) = apply { this.bidFloor = bidFloor }

            fun build() = Config(adSize, bidFloor)
        }
    }

    companion object {
        /** The view created last. */
        var last: LevelPlayBannerAdView? = null
    }
}

interface LevelPlayBannerAdViewListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
}
