// Stand-in for the ironSource/LevelPlay ad SDK's demand-only entry point; not the real SDK.
package com.ironsource.mediationsdk

import android.app.Activity
import android.view.View
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener

class ISBannerSize(val description: String) {
    companion object {
        @JvmField val BANNER = ISBannerSize("BANNER")
        @JvmField val LARGE = ISBannerSize("LARGE")
        @JvmField val RECTANGLE = ISBannerSize("RECTANGLE")
    }
}

object IronSource {
    var interstitialListener: ISDemandOnlyInterstitialListener? = null
        private set
    var rewardedListener: ISDemandOnlyRewardedVideoListener? = null
        private set
    /** Every load as "format instanceId", with " adm" for a load with a bid payload. */
    val loads = mutableListOf<String>()
    val shows = mutableListOf<String>()
    private val ready = mutableSetOf<String>()
    val banners = mutableMapOf<String, ISDemandOnlyBannerLayout>()

    fun setISDemandOnlyInterstitialListener(listener: ISDemandOnlyInterstitialListener) {
        interstitialListener = listener
    }

    fun setISDemandOnlyRewardedVideoListener(listener: ISDemandOnlyRewardedVideoListener) {
        rewardedListener = listener
    }

    fun loadISDemandOnlyInterstitial(activity: Activity, instanceId: String) =
        loadScreen("interstitial", instanceId, null)

    fun loadISDemandOnlyInterstitialWithAdm(activity: Activity, instanceId: String, adm: String) =
        loadScreen("interstitial", instanceId, adm)

    fun loadISDemandOnlyRewardedVideo(activity: Activity, instanceId: String) =
        loadScreen("rewarded", instanceId, null)

    fun loadISDemandOnlyRewardedVideoWithAdm(activity: Activity, instanceId: String, adm: String) =
        loadScreen("rewarded", instanceId, adm)

    /**
     * Loading only records the call and marks the instance ready. Unlike the real SDK, no listener
     * is ever called back, so ready and failed events must come from the test.
     */
    private fun loadScreen(format: String, instanceId: String, adm: String?) {
        loads.add(listOfNotNull(format, instanceId, adm).joinToString(" "))
        ready.add("$format $instanceId")
    }

    fun isISDemandOnlyInterstitialReady(instanceId: String) = "interstitial $instanceId" in ready

    fun isISDemandOnlyRewardedVideoAvailable(instanceId: String) = "rewarded $instanceId" in ready

    fun showISDemandOnlyInterstitial(instanceId: String) = show("interstitial $instanceId")

    fun showISDemandOnlyRewardedVideo(instanceId: String) = show("rewarded $instanceId")

    /**
     * Showing only records and clears readiness; the real SDK reports opened, closed or show
     * failure through the listener, which this stub never calls.
     */
    private fun show(instance: String) {
        shows.add(instance)
        ready.remove(instance)
    }

    fun createBannerForDemandOnly(activity: Activity, size: ISBannerSize) =
        ISDemandOnlyBannerLayout(activity, size)

    fun loadISDemandOnlyBanner(activity: Activity, layout: ISDemandOnlyBannerLayout, instanceId: String) =
        loadBanner(layout, instanceId, null)

    fun loadISDemandOnlyBannerWithAdm(
        activity: Activity, layout: ISDemandOnlyBannerLayout, instanceId: String, adm: String
    ) = loadBanner(layout, instanceId, adm)

    private fun loadBanner(layout: ISDemandOnlyBannerLayout, instanceId: String, adm: String?) {
        loads.add(listOfNotNull("banner", instanceId, adm).joinToString(" "))
        banners[instanceId] = layout
        layout.bannerView = View(layout.context).also(layout::addView)
    }

    fun destroyISDemandOnlyBanner(instanceId: String) {
        val layout = banners.remove(instanceId) ?: return
        layout.removeAllViews()
        layout.bannerView = null
        layout.isDestroyed = true
    }
}
