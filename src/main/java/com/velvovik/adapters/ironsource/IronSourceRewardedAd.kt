/*
 * Wraps a LevelPlay rewarded ad as a mediation full-screen ad that starts loading when constructed
 * and reports the first load result to the request before dropping it. showScreen needs a UI
 * context from the listener, subscribes to impression data and shows the ad. Display, click, close
 * and reward callbacks go to the stored listener. Every impression is forwarded with the latest
 * auction id and the ad built on load, and destroy unsubscribes from impression data.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.adapters.ironsource.core.AdapterRegistry
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

@Suppress("OVERRIDE_DEPRECATION")
internal class IronSourceRewardedAd(request: MediationScreenAdRequest) :
    MediationAdBase(), MediationAdLoader,
    MediationScreenAd, LevelPlayRewardedAdListener,
    LevelPlayImpressionDataListener {

    private var request: MediationScreenAdRequest? = request
    private val rewardedAd: LevelPlayRewardedAd
    private var auctionId = ""
    private var coreAd: MediationAd? = null

    init {
        AdapterRegistry.registerAdapter(request)
        // Only a positive floor builds a config with a bid floor; otherwise the unit id alone is
        // used.
        rewardedAd = if (request.floor > 0) {
            LevelPlayRewardedAd(
                request.unitId,
                LevelPlayRewardedAd.Config.Builder()
                    .setBidFloor(request.floor)
                    .build()
            )
        } else {
            LevelPlayRewardedAd(request.unitId)
        }
        rewardedAd.setListener(this)
        rewardedAd.loadAd()
    }

    override fun showScreen(listener: MediationAdListener) {
        // A null UI context means the ad is not shown and no event is sent.
        val activity = listener.requireUIContext(this)
        if (activity != null) {
            LevelPlay.addImpressionDataListener(this)
            rewardedAd.setListener(this)
            rewardedAd.showAd(activity)
        }
    }

    override fun destroy() {
        super.destroy()
        LevelPlay.removeImpressionDataListener(this)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // The safe call means only the first failure reaches the request and unregisters its unit.
        request?.unitId?.let { AdapterRegistry.unregisterAdapter(it) }
        request?.onFailure(error.toAdError())
        request = null
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        // A result after the first still updates auctionId but does not touch the request again.
        val request = request ?: return
        this.request = null
        coreAd = AdapterRegistry.applyAdInfo(this, request, adInfo)
        request.onSuccess(this)
    }

    /**
     * Ad info changes replace the auction id that later impressions are reported with.
     */
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        listener?.onAdShowed(this)
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        listener?.onAdFailedToShow(this, error.toAdError())
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener?.onAdDismissed(this)
    }

    /**
     * The reward amount and ad info are not passed on; the listener only learns that a reward was
     * earned.
     */
    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        listener?.onUserEarnedReward(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        // Before a load succeeds, coreAd is null and auctionId is empty, and both are passed as
        // they are.
        applyImpression(impressionData, auctionId, coreAd)
    }
}
