/*
 * Wraps a LevelPlay interstitial as a mediation full-screen ad that begins loading as soon as it
 * is constructed. Only the first load result reaches the request, which is cleared afterwards, and
 * a failure also unregisters the unit from AdapterRegistry. showScreen needs a UI context from the
 * listener, subscribes to impression data and shows the ad. Display, click and close callbacks are
 * forwarded to the stored listener, and destroy unsubscribes from impression data.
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
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

@Suppress("OVERRIDE_DEPRECATION")
internal class IronSourceInterstitialAd(request: MediationScreenAdRequest) :
    MediationAdBase(),
    MediationScreenAd, MediationAdLoader,
    LevelPlayInterstitialAdListener, LevelPlayImpressionDataListener {

    private var request: MediationScreenAdRequest? = request
    private val interstitialAd: LevelPlayInterstitialAd
    private var auctionId = ""
    private var coreAd: MediationAd? = null

    init {
        AdapterRegistry.registerAdapter(request)
        // A positive floor goes through a config builder, while zero or less uses the plain
        // constructor with no floor.
        interstitialAd = if (request.floor > 0) {
            LevelPlayInterstitialAd(
                request.unitId,
                LevelPlayInterstitialAd.Config.Builder()
                    .setBidFloor(request.floor)
                    .build()
            )
        } else {
            LevelPlayInterstitialAd(request.unitId)
        }
        interstitialAd.setListener(this)
        interstitialAd.loadAd()
    }

    override fun showScreen(listener: MediationAdListener) {
        // If no UI context is returned, nothing is shown and no callback is sent from here.
        val activity = listener.requireUIContext(this)
        if (activity != null) {
            LevelPlay.addImpressionDataListener(this)
            interstitialAd.setListener(this)
            interstitialAd.showAd(activity)
        }
    }

    override fun destroy() {
        super.destroy()
        coreAd = null
        LevelPlay.removeImpressionDataListener(this)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        val request = request ?: return
        this.request = null
        AdapterRegistry.unregisterAdapter(request.unitId)
        request.onFailure(error.toAdError())
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // auctionId is updated even when the request was already consumed.
        auctionId = adInfo.auctionId
        val request = request ?: return
        this.request = null
        // coreAd comes from AdapterRegistry before onSuccess and is the ad each impression is tied
        // to.
        coreAd = AdapterRegistry.applyAdInfo(this, request, adInfo)
        request.onSuccess(this)
    }

    /**
     * Keeps auctionId current when LevelPlay changes the ad info, so impressions carry the newest
     * id.
     */
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        // The display id replaces the load id, since applyImpression receives whatever was stored
        // last.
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

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        applyImpression(impressionData, auctionId, coreAd)
    }
}
