/*
 * Picks the bid loader by format. A banner bid becomes a DemandOnlyBannerAd tied to the request's
 * activity, while interstitial and rewarded bids both go through DemandOnlyAdListener.loadAd with
 * the request and the payload.
 */
package com.velvovik.adapters.ironsource.demand

import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationScreenAdRequest

/*
 * Bid loads: the demand-only instance request.unitId is loaded with the bid payload (adm), and
 * from there behaves as the demand-only ad of its format.
 */

/**
 * Needs a UI context, as the demand-only banner does, and gives no loader without one.
 */
internal fun IronSourceBidBannerLoader(request: MediationBannerAdRequest, adm: String): MediationAdLoader? {
    val activity = request.requireUIContext() ?: return null
    return DemandOnlyBannerAd(request, activity, adm)
}

/**
 * One shared entry point serves both screen formats; the request tells them apart.
 */
internal fun IronSourceBidInterstitialLoader(request: MediationScreenAdRequest, adm: String) =
    DemandOnlyAdListener.loadAd(request, adm)

internal fun IronSourceBidRewardedLoader(request: MediationScreenAdRequest, adm: String) =
    DemandOnlyAdListener.loadAd(request, adm)
