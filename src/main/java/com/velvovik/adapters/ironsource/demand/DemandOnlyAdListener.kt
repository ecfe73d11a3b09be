/*
 * Routes ironSource demand-only interstitial and rewarded callbacks, which name an ad only by
 * instance id, to the DemandOnlyScreenAd registered for that id. loadAd puts each new ad into
 * pendingAds before it starts loading. A load success keeps the entry so that later open, click,
 * reward and close events find the ad. A load failure, close or show failure removes it, freeing
 * the id for a new load. Each load result goes to the request once, after which the request is
 * cleared. Every rewarded callback delegates to the matching interstitial one.
 */
package com.velvovik.adapters.ironsource.demand

import com.velvovik.adapters.ironsource.toAdError
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap

internal object DemandOnlyAdListener : ISDemandOnlyInterstitialListener,
    ISDemandOnlyRewardedVideoListener {
    /**
     * Keyed by unit id, which is used as the ironSource instance id; it holds at most one ad per
     * id.
     */
    private val pendingAds = ConcurrentHashMap<String, DemandOnlyScreenAd>()

    fun loadAd(request: MediationScreenAdRequest, adm: String? = null): MediationAdLoader? {
        return if (pendingAds.containsKey(request.getUnitId())) {
            // A duplicate id fails the new request and leaves the existing entry untouched.
            request.onFailure(AdError("The instance ID is already used"))
            null
        } else request.requireUIContext()?.let { activity ->
            DemandOnlyScreenAd(request).also {
                // Registered before load, so callbacks raised during loading find the ad.
                pendingAds[request.getUnitId()] = it
                it.load(activity, adm)
            }
        }
    }

    fun removeAd(ad: DemandOnlyScreenAd): Boolean {
        // The two-argument remove only removes the entry while the id still maps to this ad. An
        // older ad with the same id cannot drop a newer one.
        return pendingAds.remove(ad.getUnitId(), ad)
    }

    override fun onInterstitialAdReady(instanceId: String) {
        // The entry stays for show events. Clearing the request means a repeated ready callback
        // reaches no one.
        val ad = pendingAds[instanceId] ?: return
        ad.getRequest()?.onSuccess(ad)
        ad.setRequest(null)
    }

    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError?) {
        // The entry is removed, so the id can be loaded again. A null error is reported as
        // NO_FILL.
        val ad = pendingAds.remove(instanceId) ?: return
        ad.getRequest()?.onFailure(error?.toAdError() ?: AdError.NO_FILL)
        ad.setRequest(null)
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        val ad = pendingAds[instanceId] ?: return
        ad.getListener()?.onAdImpression(ad)
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        val ad = pendingAds[instanceId] ?: return
        ad.getListener()?.onAdClicked(ad)
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        // Closing ends the ad's life here, so its entry is removed.
        val ad = pendingAds.remove(instanceId) ?: return
        ad.getListener()?.onAdDismissed(ad)
    }

    override fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError?) {
        val ad = pendingAds.remove(instanceId) ?: return
        ad.getListener()
            ?.onAdFailedToShow(ad, error?.toAdError() ?: AdError.NOT_READY)
    }

    override fun onRewardedVideoAdRewarded(instanceId: String) {
        // The entry is kept, because a close event still follows.
        val ad = pendingAds[instanceId] ?: return
        ad.getListener()?.onUserEarnedReward(ad)
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
        // Rewarded and interstitial ads share one map, so the interstitial handlers serve both.
        onInterstitialAdReady(instanceId)
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError?) {
        onInterstitialAdLoadFailed(instanceId, error)
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        onInterstitialAdOpened(instanceId)
    }

    override fun onRewardedVideoAdClicked(instanceId: String) {
        onInterstitialAdClicked(instanceId)
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        onInterstitialAdClosed(instanceId)
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError?) {
        onInterstitialAdShowFailed(instanceId, error)
    }
}
