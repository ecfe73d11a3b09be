// Stand-in for the ironSource/LevelPlay ad SDK's custom network base classes; not the real SDK.
package com.ironsource.mediationsdk.adunit.adapter

import android.app.Activity
import android.content.Context
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.LevelPlay

abstract class BaseAdapter {
    abstract fun init(data: AdData, context: Context, listener: NetworkInitializationListener?)
    abstract fun getAdapterVersion(): String
    abstract fun getNetworkSDKVersion(): String
    open fun isUsingActivityBeforeImpression(format: LevelPlay.AdFormat): Boolean = true
}

abstract class BaseBanner<Adapter : BaseAdapter>(val networkSettings: NetworkSettings) {
    abstract fun loadAd(data: AdData, activity: Activity, size: ISBannerSize, listener: BannerAdListener)
}

abstract class BaseInterstitial<Adapter : BaseAdapter>(val networkSettings: NetworkSettings) {
    abstract fun loadAd(data: AdData, context: Context, listener: InterstitialAdListener)
    abstract fun showAd(data: AdData, activity: Activity, listener: InterstitialAdListener)
}

abstract class BaseRewardedVideo<Adapter : BaseAdapter>(val networkSettings: NetworkSettings) {
    abstract fun loadAd(data: AdData, context: Context, listener: RewardedVideoAdListener)
    abstract fun showAd(data: AdData, activity: Activity, listener: RewardedVideoAdListener)
}
