// Stand-in for the mediation host SDK's adapter base class; not the real SDK.
package com.velvovik.mediation.core

import com.cleversolutions.ads.AdError
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.MediationUserPrivacy

abstract class MediationRtbAdapter {
    /** Given by the host before initAds. */
    lateinit var initRequest: MediationInitAdRequest
    lateinit var contextService: ContextService
    /** The host's metadata. */
    val metaData = HashMap<String, String>()

    fun getMetaData(key: String): String? = metaData[key]

    abstract fun getSDKVersion(): String
    abstract fun getMinSDKVersion(): String
    abstract fun getAdapterVersion(): String
    abstract fun getActivityClass(): Class<*>?
    abstract fun supportBidding(): Int
    abstract fun initAds(request: MediationInitAdRequest)
    abstract fun onUserPrivacyChanged(privacy: MediationUserPrivacy)

    open fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? = notSupported(request)

    open fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? = notSupported(request)

    open fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? = notSupported(request)

    open fun fetchAdBid(request: MediationAdBidRequest): MediationAdLoader? = notSupported(request)

    private fun notSupported(request: MediationAdUnitRequest): MediationAdLoader? {
        request.onFailure(AdError(0, "Not supported"))
        return null
    }
}
