/*
 * Loads one ironSource demand-only banner as soon as it is constructed and serves the resulting
 * layout as its ad view. Every ironSource callback is ignored unless its instance id equals this
 * ad's unit id. The first load result goes to the request, which is then cleared. Shown and
 * clicked events go to the listener from the mediation base. destroy releases the mediation base
 * first, then the ironSource banner.
 */
package com.velvovik.adapters.ironsource.demand

import android.app.Activity
import android.view.View
import com.velvovik.adapters.ironsource.toAdError
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationSingleAdBase
import com.cleversolutions.ads.AdError
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal class DemandOnlyBannerAd(
    request: MediationBannerAdRequest,
    activity: Activity,
    adm: String? = null
) : MediationSingleAdBase(), MediationBannerAd, ISDemandOnlyBannerListener {

    /**
     * Nullable, so only the first load result is delivered.
     */
    private var request: MediationBannerAdRequest? = request
    private val bannerLayout: ISDemandOnlyBannerLayout

    init {
        // Size id 1 gives LARGE and 2 gives RECTANGLE; any other id, 0 included, gives BANNER.
        val size = when (request.getAdSizeId()) {
            1 -> ISBannerSize.LARGE
            2 -> ISBannerSize.RECTANGLE
            else -> ISBannerSize.BANNER
        }
        bannerLayout = IronSource.createBannerForDemandOnly(activity, size)
        // Set here, so MediationAdBridge.loadBanner finds these params on the view and keeps them.
        bannerLayout.layoutParams = request.createAdLayout()
        bannerLayout.setBannerDemandOnlyListener(this)
        setUnitId(request.getUnitId())
        setSourceId(14)
        // Loading starts last, after the listener is set, so load callbacks reach this object. A bid
        // payload, when given, is loaded with the instance.
        if (adm == null) IronSource.loadISDemandOnlyBanner(activity, bannerLayout, request.getUnitId())
        else IronSource.loadISDemandOnlyBannerWithAdm(activity, bannerLayout, request.getUnitId(), adm)
    }

    override fun createView(
        request: MediationBannerAdRequest,
        listener: MediationAdListener
    ): View {
        // Returns the same layout on every call and ignores both arguments.
        return bannerLayout
    }

    override fun destroy() {
        super.destroy()
        // The ironSource banner is destroyed only if the layout is not already destroyed and still
        // holds a banner view.
        if (!bannerLayout.isDestroyed
            && bannerLayout.bannerView != null
        ) IronSource.destroyISDemandOnlyBanner(getUnitId())
    }

    override fun onBannerAdLoaded(instanceId: String) {
        // A callback for another instance id is ignored.
        if (instanceId == getUnitId()) {
            request?.onSuccess(this)
            request = null
        }
    }

    override fun onBannerAdLoadFailed(instanceId: String, error: IronSourceError?) {
        if (instanceId == getUnitId()) {
            // A null error is reported as NO_FILL. The request is cleared either way.
            request?.onFailure(error?.toAdError() ?: AdError.NO_FILL)
            request = null
        }
    }

    override fun onBannerAdShown(instanceId: String) {
        if (instanceId == getUnitId()) {
            // Impressions go to whatever listener the mediation base currently holds, if any.
            getListener()?.onAdImpression(this)
        }
    }

    override fun onBannerAdClicked(instanceId: String) {
        if (instanceId == getUnitId()) {
            getListener()?.onAdClicked(this)
        }
    }

    override fun onBannerAdLeftApplication(instanceId: String) {
        // Not used
    }
}
