/*
 * Wraps a LevelPlay banner view as a mediation banner ad that starts loading as soon as it is
 * constructed. The first load result goes to the request, which is then dropped, so later results
 * never reach it. createView returns the view built in init and subscribes to impression data
 * until destroy. Each impression is forwarded with the latest auction id and the ad built on load.
 */
package com.velvovik.adapters.ironsource

import android.view.View
import com.velvovik.adapters.ironsource.core.AdapterRegistry
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

@Suppress("OVERRIDE_DEPRECATION")
internal class IronSourceBannerAd(request: MediationBannerAdRequest) :
    MediationAdBase(),
    MediationBannerAd, MediationAdLoader,
    LevelPlayBannerAdViewListener, LevelPlayImpressionDataListener {

    private var bannerRequest: MediationBannerAdRequest? = request
    private var bannerView: LevelPlayBannerAdView
    private var auctionId = ""
    private var coreAd: MediationAd? = null

    init {
        AdapterRegistry.registerAdapter(request)
        val coreSize = request.adSize

        // adSizeId 1 picks LARGE, 2 picks MEDIUM_RECTANGLE, and any other value, including 0,
        // picks the standard BANNER.
        var size = when (request.adSizeId) {
            1 -> LevelPlayAdSize.LARGE
            2 -> LevelPlayAdSize.MEDIUM_RECTANGLE
            else -> LevelPlayAdSize.BANNER
        }
        // Adaptive or inline requests get a custom size built from the request's width and height,
        // with the preset passed along. For example, id 1 inline becomes CUSTOM with LARGE as the
        // last argument, while id 2 keeps the fixed rectangle.
        if (coreSize.isAdaptive || coreSize.isInline) {
            if (request.adSizeId != 2) {
                size = LevelPlayAdSize(
                    coreSize.width, coreSize.height, "CUSTOM", true, size)
            }
        }
        bannerView = LevelPlayBannerAdView(
            request.context, request.unitId,
            LevelPlayBannerAdView.Config.Builder().apply {
                setAdSize(size)
                // A floor of zero or less sets no bid floor.
                if (request.floor > 0) setBidFloor(request.floor)
            }.build()
        )
        bannerView.setBannerListener(this)
        bannerView.loadAd()
        // Auto refresh is paused right after the load starts, so LevelPlay does not swap the
        // banner on its own timer.
        bannerView.pauseAutoRefresh()
    }

    override fun createView(request: MediationBannerAdRequest,
                            listener: MediationAdListener): View {
        LevelPlay.addImpressionDataListener(this)
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        coreAd = null
        LevelPlay.removeImpressionDataListener(this)
        bannerView.destroy()
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // This is recorded before the request check, so a load after the first still updates the
        // id used for impressions.
        auctionId = adInfo.auctionId
        val request = bannerRequest ?: return
        bannerRequest = null
        // coreAd is set before onSuccess so it is already in place once the caller holds the ad.
        coreAd = AdapterRegistry.applyAdInfo(this, request, adInfo)
        request.onSuccess(this)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        val request = bannerRequest ?: return
        bannerRequest = null
        AdapterRegistry.unregisterAdapter(request.unitId)
        request.onFailure(error.toAdError())
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(this)
    }

    override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
        listener?.onAdFailedToShow(this, error.toAdError())
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        applyImpression(impressionData, auctionId, coreAd)
    }
}
