package com.velvovik.adapters.ironsource.demand

import android.app.Activity
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.mediation.core.MediationSingleAdBase
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource

/**
 * One demand-only interstitial or rewarded instance, keyed by unit id. Its events arrive through
 * the shared DemandOnlyAdListener.
 */
internal class DemandOnlyScreenAd(request: MediationScreenAdRequest) : MediationSingleAdBase(),
    MediationScreenAd {

    private val rewarded: Boolean = request.getFormat() == AdFormat.REWARDED
    /**
     * Cleared once the load result is delivered, so success or failure is reported at most once.
     */
    private var request: MediationScreenAdRequest? = request

    init {
        setUnitId(request.getUnitId())
        setSourceId(14)
    }

    fun getRequest(): MediationScreenAdRequest? {
        return request
    }

    fun setRequest(request: MediationScreenAdRequest?) {
        this.request = request
    }

    /**
     * The shared listener is set before each load because the IronSource listener setters are
     * static, one per format. A bid payload, when given, is loaded with the instance.
     */
    fun load(activity: Activity, adm: String? = null) {
        if (rewarded) {
            IronSource.setISDemandOnlyRewardedVideoListener(DemandOnlyAdListener)
            if (adm == null) IronSource.loadISDemandOnlyRewardedVideo(activity, getUnitId())
            else IronSource.loadISDemandOnlyRewardedVideoWithAdm(activity, getUnitId(), adm)
        } else {
            IronSource.setISDemandOnlyInterstitialListener(DemandOnlyAdListener)
            if (adm == null) IronSource.loadISDemandOnlyInterstitial(activity, getUnitId())
            else IronSource.loadISDemandOnlyInterstitialWithAdm(activity, getUnitId(), adm)
        }
    }

    /**
     * Updates ironSource's current activity before showing. If the instance is not ready, nothing
     * is shown: the show fails with not ready and the unit id is freed for a new load.
     */
    override fun showScreen(listener: MediationAdListener) {
        listener.getContextService().getActivityOrNull()
            ?.let { ContextProvider.getInstance().updateActivity(it) }
        if (rewarded) {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(getUnitId())) {
                IronSource.setISDemandOnlyRewardedVideoListener(DemandOnlyAdListener)
                IronSource.showISDemandOnlyRewardedVideo(getUnitId())
                return
            }
        } else if (IronSource.isISDemandOnlyInterstitialReady(getUnitId())) {
            IronSource.setISDemandOnlyInterstitialListener(DemandOnlyAdListener)
            IronSource.showISDemandOnlyInterstitial(getUnitId())
            return
        }
        DemandOnlyAdListener.removeAd(this)
        listener.onAdFailedToShow(this, AdError.NOT_READY)
    }

    /**
     * Frees this unit id in the pending map so it can be loaded again.
     */
    override fun destroy() {
        super.destroy()
        DemandOnlyAdListener.removeAd(this)
    }

}
