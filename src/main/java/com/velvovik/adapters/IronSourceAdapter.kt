/*
 * Connects the mediation layer to ironSource through two SDK paths: LevelPlay and the demand-only
 * IronSourceAds API. initAds reads the parameter keys of every unit configuration into a three-bit
 * format mask for each path (1 banner, 2 interstitial, 4 rewarded). It then starts LevelPlay, the
 * demand-only SDK or both, with this object as the listener for each. Load calls are routed by
 * unit label and bid response: labels starting with "Core" get LevelPlay loaders that need a
 * 16-character ad unit ID, a bid response selects a bid loader, and anything else goes to a
 * demand-only loader. Privacy settings are pushed into LevelPlay at init and on every change.
 */
package com.velvovik.adapters

import com.velvovik.adapters.ironsource.IronSourceBannerAd
import com.velvovik.adapters.ironsource.IronSourceInterstitialAd
import com.velvovik.adapters.ironsource.IronSourceRewardedAd
import com.velvovik.adapters.ironsource.toAdError
import com.velvovik.adapters.ironsource.demand.DemandOnlyAdListener
import com.velvovik.adapters.ironsource.demand.DemandOnlyBannerAd
import com.velvovik.adapters.ironsource.demand.IronSourceBidBannerLoader
import com.velvovik.adapters.ironsource.demand.IronSourceBidInterstitialLoader
import com.velvovik.adapters.ironsource.demand.IronSourceBidRewardedLoader
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationRtbAdapter
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.sdk.controller.InterstitialActivity
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest

class IronSourceAdapter : MediationRtbAdapter(), InitListener, LevelPlayInitListener {

    private fun isTestSuiteEnabled(): Boolean {
        // Reads the app's metadata, and the test suite counts as on when the "OpenTestSuit" value
        // equals "is". It is checked both during initAds and after LevelPlay reports init success.
        return getMetaData("OpenTestSuit") == "is"
    }

    /**
     * Create loader for load banner. Thin size is not supported.
     */
    private fun createBannerLoader(request: MediationBannerAdRequest): MediationAdLoader? {
        // A Thin banner is reported as failed through the request's own onFailure, and null is
        // returned, so the caller gets no loader.
        if (request.adSizeId == 3) {
            request.onFailure(AdError(2, "Ad Unit is not intended for Thin"))
            return null
        }
        // Null is also returned when the unit ID check fails, but isValidUnitId has already sent
        // the failure to the request at that point.
        return if (isValidUnitId(request)) IronSourceBannerAd(request) else null
    }

    /**
     * Create loader for load interstitial.
     */
    private fun createInterstitialLoader(request: MediationScreenAdRequest): MediationAdLoader? {
        return if (isValidUnitId(request)) IronSourceInterstitialAd(request) else null
    }

    /**
     * Create loader for load rewarded.
     */
    private fun createRewardedLoader(request: MediationScreenAdRequest): MediationAdLoader? {
        return if (isValidUnitId(request)) IronSourceRewardedAd(request) else null
    }

    private fun isValidUnitId(request: MediationAdUnitRequest): Boolean {
        // Only a unit ID of exactly 16 characters passes. Any other length, including an empty ID,
        // reports an AdError with code 10 to the request and returns false; for example, a
        // 15-character ID fails.
        if (request.unitId.length == 16) return true

        request.onFailure(AdError(10, "Deprecated instance ID not supported. AdUnit ID required."))
        return false
    }

    override fun getSDKVersion(): String = LevelPlay.getSdkVersion()

    override fun getMinSDKVersion(): String = "9.1.0"

    override fun getAdapterVersion(): String = "9.1.0.0"

    override fun getActivityClass(): Class<*>? {
        return InterstitialActivity::class.java
    }

    /**
     * Returned to the base adapter unchanged, and its meaning is defined by MediationRtbAdapter.
     */
    override fun supportBidding(): Int = 13351

    override fun initAds(request: MediationInitAdRequest) {
        // When requireAppID yields null, init ends here and nothing else is called.
        val appKey = request.requireAppID() ?: return
        // For example, a 4- or 11-character key fails, while 5 and 10 characters both pass.
        if (appKey.length !in 5..10) {
            request.onFailure(AdError(10, "App Id length should be between 5-10 characters"))
            return
        }
        // These masks are built up with OR across all configurations, one mask for each SDK path.
        var demandOnlyFormats = 0
        var levelPlayFormats = 0
        for (params in request.configurations) {
            // A unit counts as Core only by its label prefix, and this decides which mask its
            // demand-only keys go into.
            val isCore = params.unitLabel.startsWith("Core")
            var unitLevelPlayFormats = 0
            var unitDemandOnlyFormats = 0
            params.parameterKeys.forEach {
                when (it) {
                    "reward_id" -> unitDemandOnlyFormats = unitDemandOnlyFormats.or(4) // rewarded
                    "inter_id" -> unitDemandOnlyFormats = unitDemandOnlyFormats.or(2) // interstitial
                    "banner_id", "mrec_id" -> unitDemandOnlyFormats = unitDemandOnlyFormats.or(1) // banner
                    "reward_rtb" -> unitLevelPlayFormats = unitLevelPlayFormats.or(4) // rewarded
                    "inter_rtb" -> unitLevelPlayFormats = unitLevelPlayFormats.or(2) // interstitial
                    "banner_rtb", "mrec_rtb" -> unitLevelPlayFormats = unitLevelPlayFormats.or(1) // banner
                }
            }
            if (isCore) {
                // Core units use LevelPlay for both id and rtb keys
                levelPlayFormats = levelPlayFormats.or(unitLevelPlayFormats).or(unitDemandOnlyFormats)
            } else {
                levelPlayFormats = levelPlayFormats.or(unitLevelPlayFormats)
                demandOnlyFormats = demandOnlyFormats.or(unitDemandOnlyFormats)
            }
            // The scan stops once LevelPlay has all three bits (1|2|4 = 7). Any demand-only bits
            // in later units would be cleared by the masking below anyway.
            if (levelPlayFormats == 7) break // All found
        }

        val application = contextService.application
        // Debug logging, privacy and test-suite metadata are all set before either init call
        // below.
        LevelPlay.setAdaptersDebug(request.isDebugLogsEnabled)
        onUserPrivacyChanged(request.privacy)
        if (isTestSuiteEnabled()) {
            LevelPlay.validateIntegration(contextService.context)
            LevelPlay.setMetaData("is_test_suite", "enable")
        }

        // When the request has a UI context, it is given to ironSource's ContextProvider as its
        // current activity.
        request.uiContext?.let(ContextProvider.getInstance()::updateActivity)

        if (levelPlayFormats != 0) {
            val initRequest = LevelPlayInitRequest.Builder(appKey).apply {
                // The targeting user ID is attached only when it is set.
                CAS.targetingOptions.userID?.let { withUserId(it) }
            }.build()
            LevelPlay.init(application, initRequest, this)
            // Formats already served by LevelPlay are removed from the demand-only mask, so each
            // format starts through one SDK only. Example: levelPlayFormats 2 and demandOnlyFormats 3
            // leave 3 and not 2, which is 1 (banner only).
            demandOnlyFormats = demandOnlyFormats.and(levelPlayFormats.inv())
        }

        if (demandOnlyFormats != 0) {
            val initRequest = InitRequest.Builder(appKey).apply {
                val adFormats = ArrayList<IronSourceAds.AdFormat>()
                // Each set bit adds its legacy ad format. The interstitial and rewarded bits also
                // register the shared DemandOnlyAdListener object with IronSource, and the
                // demand-only load paths below use that same object.
                if (demandOnlyFormats.and(1) == 1) { // banner
                    adFormats.add(IronSourceAds.AdFormat.BANNER)
                }
                if (demandOnlyFormats.and(2) == 2) { // interstitial
                    adFormats.add(IronSourceAds.AdFormat.INTERSTITIAL)
                    IronSource.setISDemandOnlyInterstitialListener(DemandOnlyAdListener)
                }
                if (demandOnlyFormats.and(4) == 4) { // rewarded
                    adFormats.add(IronSourceAds.AdFormat.REWARDED)
                    IronSource.setISDemandOnlyRewardedVideoListener(DemandOnlyAdListener)
                }
                withLegacyAdFormats(adFormats)
            }.build()
            // When both masks are nonzero, both SDKs start, and each one reports to initRequest
            // through its own onInitSuccess or onInitFailed overload.
            IronSourceAds.init(application, initRequest, this)
        }
    }

    /**
     * This is the LevelPlay callback. When the test suite flag is set, the suite is launched
     * before success is reported.
     */
    override fun onInitSuccess(configuration: LevelPlayConfiguration) {
        if (isTestSuiteEnabled()) {
            LevelPlay.launchTestSuite(contextService.context)
        }
        initRequest.onSuccess()
    }

    override fun onInitFailed(error: LevelPlayInitError) {
        initRequest.onFailure(error.toAdError())
    }

    /**
     * This is the IronSourceAds InitListener callback, which carries no configuration.
     */
    override fun onInitSuccess() {
        initRequest.onSuccess()
    }

    override fun onInitFailed(ironSourceError: IronSourceError) {
        initRequest.onFailure(ironSourceError.toAdError())
    }

    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        // Consent is set only when hasConsent returns a non-null value. In the same way, each
        // later privacy field is passed to LevelPlay only when it is non-null.
        privacy.hasConsent(14)?.let(LevelPlay::setConsent)
        privacy.isOptOutSaleUS?.toString()?.let { LevelPlay.setMetaData("do_not_sell", it) }
        // Children's Data Controls
        privacy.isAppliesCOPPA?.toString()?.let {
            // The COPPA flag is written as a "true" or "false" string, wrapped in a one-item list,
            // under each of the four metadata keys.
            val list = listOf(it)
            LevelPlay.setMetaData("is_deviceid_optout", list)
            LevelPlay.setMetaData("is_child_directed", list)
            LevelPlay.setMetaData("Google_Family_Self_Certified_SDKS", list)
            LevelPlay.setMetaData("LevelPlay_Child_Directed", list)
        }
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        // The Thin check comes before the Core check, so a Thin Core banner is passed to the base
        // adapter instead of being rejected in createBannerLoader.
        if (request.adSizeId == 3) {
            return super.loadAd(request)
        }
        if (request.unitLabel.startsWith("Core")) {
            return createBannerLoader(request)
        }
        // Non-Core banners use the bid loader when a bid response is present and the demand-only
        // banner otherwise.
        val adResponse = request.bidResponse
        if (adResponse != null) {
            return IronSourceBidBannerLoader(request, adResponse)
        }
        // The demand-only banner needs a UI context. When requireUIContext yields null, null is
        // returned.
        val context = request.requireUIContext() ?: return null
        return DemandOnlyBannerAd(request, context)
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        if (request.unitLabel.startsWith("Core")) {
            return createInterstitialLoader(request)
        }
        val adResponse = request.bidResponse
        if (adResponse != null) {
            return IronSourceBidInterstitialLoader(request, adResponse)
        }
        // Without a bid response, a non-Core interstitial is loaded through the shared
        // DemandOnlyAdListener object.
        return DemandOnlyAdListener.loadAd(request)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        if (request.unitLabel.startsWith("Core")) {
            return createRewardedLoader(request)
        }
        val adResponse = request.bidResponse
        if (adResponse != null) {
            return IronSourceBidRewardedLoader(request, adResponse)
        }
        // Non-Core rewarded ads follow the same bid-or-demand-only split as interstitials.
        return DemandOnlyAdListener.loadAd(request)
    }

    override fun fetchAdBid(request: MediationAdBidRequest): MediationAdLoader? {
        // When fetching bids, LevelPlay loaders are built for ad views, interstitials and rewarded
        // ads whatever the unit label is. Thin banners are sent to the base adapter before
        // createBannerLoader could reject them.
        if (request.format.isAdView) {
            if (request.forBannerAd().adSizeId == 3) {
                return super.fetchAdBid(request)
            }
            return createBannerLoader(request.forBannerAd())
        }
        // All other formats use the base adapter.
        return when (request.format.value) {
            AdFormat.INTERSTITIAL.value -> createInterstitialLoader(request.forScreenAd())
            AdFormat.REWARDED.value -> createRewardedLoader(request.forScreenAd())
            else -> super.fetchAdBid(request)
        }
    }
}
