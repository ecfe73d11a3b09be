// Stand-in for the ironSource/LevelPlay ad SDK's demand-only banner layout and listeners; not the real SDK.
package com.ironsource.mediationsdk.demandOnly

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.logger.IronSourceError

class ISDemandOnlyBannerLayout(activity: Activity, val size: ISBannerSize) : FrameLayout(activity) {
    var isDestroyed = false
        internal set
    var bannerView: View? = null
        internal set
    var listener: ISDemandOnlyBannerListener? = null
        private set

    fun setBannerDemandOnlyListener(listener: ISDemandOnlyBannerListener) {
        this.listener = listener
    }
}

interface ISDemandOnlyBannerListener {
    fun onBannerAdLoaded(s: String)
    fun onBannerAdLoadFailed(s: String, error: IronSourceError?)
    fun onBannerAdShown(s: String)
    fun onBannerAdClicked(s: String)
    fun onBannerAdLeftApplication(s: String)
}

interface ISDemandOnlyInterstitialListener {
    fun onInterstitialAdReady(s: String)
    fun onInterstitialAdLoadFailed(s: String, error: IronSourceError?)
    fun onInterstitialAdOpened(s: String)
    fun onInterstitialAdClicked(s: String)
    fun onInterstitialAdClosed(s: String)
    fun onInterstitialAdShowFailed(s: String, error: IronSourceError?)
}

interface ISDemandOnlyRewardedVideoListener {
    fun onRewardedVideoAdLoadSuccess(s: String)
    fun onRewardedVideoAdLoadFailed(s: String, error: IronSourceError?)
    fun onRewardedVideoAdOpened(s: String)
    fun onRewardedVideoAdClicked(s: String)
    fun onRewardedVideoAdClosed(s: String)
    fun onRewardedVideoAdShowFailed(s: String, error: IronSourceError?)
    fun onRewardedVideoAdRewarded(s: String)
}
