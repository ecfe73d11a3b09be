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
    fun onBannerAdLoaded(instanceId: String)
    fun onBannerAdLoadFailed(instanceId: String, error: IronSourceError?)
    fun onBannerAdShown(instanceId: String)
    fun onBannerAdClicked(instanceId: String)
    fun onBannerAdLeftApplication(instanceId: String)
}

interface ISDemandOnlyInterstitialListener {
    fun onInterstitialAdReady(instanceId: String)
    fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError?)
    fun onInterstitialAdOpened(instanceId: String)
    fun onInterstitialAdClicked(instanceId: String)
    fun onInterstitialAdClosed(instanceId: String)
    fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError?)
}

interface ISDemandOnlyRewardedVideoListener {
    fun onRewardedVideoAdLoadSuccess(instanceId: String)
    fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError?)
    fun onRewardedVideoAdOpened(instanceId: String)
    fun onRewardedVideoAdClicked(instanceId: String)
    fun onRewardedVideoAdClosed(instanceId: String)
    fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError?)
    fun onRewardedVideoAdRewarded(instanceId: String)
}
