/*
 * Runs the adapter through every host job once and prints each step as "asked -> got" for reading;
 * nothing is asserted. The four steps share one activity, one adapter and the SDK records that
 * LevelPlay and IronSource keep in static fields, such as LevelPlayScreenAd.last and
 * IronSource.loads. Order matters: init comes first, and each step reads the "last" record right
 * after its own call. The demand-only instance ids are chosen so that only the deliberate second
 * load of 9901 repeats an id. The custom network step calls idle() after each load and show,
 * because that work is posted to the main looper.
 */
package com.velvovik.adapters

import com.cleversolutions.ads.AdSize
import com.ironsource.adapters.custom.cas.CASCustomAdapter
import com.ironsource.adapters.custom.cas.CASCustomBanner
import com.ironsource.adapters.custom.cas.CASCustomInterstitial
import com.ironsource.adapters.custom.cas.CASCustomRewardedVideo
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayScreenAd
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import com.velvovik.adapters.HostPart.adData
import com.velvovik.adapters.HostPart.idle
import com.velvovik.adapters.HostPart.impression
import com.velvovik.adapters.HostPart.load
import com.velvovik.adapters.HostPart.request
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationUnitConfig
import com.velvovik.mediation.core.PlainCoreAd
import com.velvovik.mediation.core.PlainCoreBid
import com.velvovik.sdk.AdFormat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The example: plays both hosts on the stand-ins and runs every job once, one line a result.
 * Run it with `mvn -q test -Dtest=HostExample`.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * start() must run before adapter(), because it installs the context service that adapter()
     * copies, and field initializers run in this order.
     */
    private val activity = HostPart.start()
    private val adapter = HostPart.adapter()
    /**
     * One settings object is shared by every custom network ad built in customNetwork.
     */
    private val settings = NetworkSettings("CASCustom")

    private fun say(asked: String, got: Any?) = println("$asked -> $got")

    /**
     * An error wins over a loaded ad. A request with neither is still waiting for an SDK callback
     * and prints as pending.
     */
    private fun result(request: MediationAdRequest) = request.error?.let { "failed ${it.code}: ${it.message}" }
        ?: request.loaded?.let { "loaded, source ${it.sourceId}, CPM ${it.costPerMille}" } ?: "pending"

    @Test
    fun run() {
        say("adapter info", "SDK ${adapter.getSDKVersion()}, min ${adapter.getMinSDKVersion()}, " +
                "adapter ${adapter.getAdapterVersion()}, activity ${adapter.getActivityClass()?.simpleName}, " +
                "bidding ${adapter.supportBidding()}")
        initAndPrivacy()
        levelPlayAds()
        demandOnlyAds()
        customNetwork()
    }

    private fun initAndPrivacy() {
        // A three-character key; its results list holds the failure, which HostSideTest expects
        // with code 10.
        val shortKey = MediationInitAdRequest("abc", emptyList())
        adapter.initRequest = shortKey
        adapter.initAds(shortKey)
        say("init with app key abc", shortKey.results.map { "failed ${it?.code}: ${it?.message}" })
        // This is set before initAds so that this init sees it; HostSideTest expects it to launch
        // the test suite and set is_test_suite.
        adapter.metaData["OpenTestSuit"] = "is"
        // Only the Default label's ids decide the demand-only formats, as HostSideTest shows with
        // banner_id and reward_id, so all three formats are expected here.
        val init = MediationInitAdRequest("app1234", listOf(
            MediationUnitConfig("CoreInter", setOf("inter_rtb")),
            MediationUnitConfig("Default", setOf("inter_id", "banner_id", "reward_id"))
        ), isDebugLogsEnabled = true)
        adapter.initRequest = init
        adapter.initAds(init)
        // A null result means success and prints as such.
        say("init with app key app1234", "LevelPlay key ${LevelPlay.initRequest?.appKey}, demand-only " +
                "formats ${IronSourceAds.initRequest?.legacyAdFormats}, debug ${LevelPlay.adaptersDebug}, " +
                "test suite ${LevelPlay.testSuiteLaunched}, results ${init.results.map { it ?: "success" }}")
        // Consent is given, the sale opt-out is on and COPPA is off; the print shows how each
        // reaches LevelPlay's consent and metadata.
        adapter.onUserPrivacyChanged(MediationUserPrivacy(true, isOptOutSaleUS = true, isAppliesCOPPA = false))
        say("privacy: consent, opt-out of sale, no COPPA", "consent ${LevelPlay.consent}, metadata ${LevelPlay.metaData}")
    }

    private fun levelPlayAds() {
        // inter123 has 8 characters, while every other LevelPlay unit id here has 16; the printed
        // result is the adapter's answer to it.
        val short = request(AdFormat.INTERSTITIAL, "inter123", "CoreInter")
        adapter.load(short)
        say("LevelPlay interstitial, unit inter123", result(short))
        val inter = request(AdFormat.INTERSTITIAL, "inter0123456789a", "CoreInter", 1.5)
        // The loader the adapter returns is LevelPlay's listener, so the example plays the SDK by
        // calling it directly.
        val interLoader = adapter.load(inter) as LevelPlayInterstitialAdListener
        say("LevelPlay interstitial, unit ${inter.unitId}, floor 1.5",
            "LevelPlay got unit ${LevelPlayScreenAd.last?.adUnitId}, floor ${LevelPlayScreenAd.last?.bidFloor}")
        // Vungle maps to source 1, 0.0021 per impression gives a CPM of about 2.1, and BID gives
        // precision 1.
        interLoader.onAdLoaded(LevelPlayAdInfo("a1", "Vungle", 0.0021, "BID", instanceId = "v1"))
        say("LevelPlay winner Vungle at 0.0021", result(inter) + ", extras ${inter.loaded.extras}")
        val interEvents = HostEvents()
        // show() sets the host listener before showing, so the showed event is not missed.
        show(inter, interEvents)
        interLoader.onAdDisplayed(LevelPlayAdInfo("a1", "Vungle"))
        // The impression carries auction a1, like the displayed info, so it is applied and raises
        // the CPM to about 2.2 before the host hears of it.
        impression("a1", "Vungle", 0.0022)
        interLoader.onAdClicked(LevelPlayAdInfo("a1", "Vungle"))
        interLoader.onAdClosed(LevelPlayAdInfo("a1", "Vungle"))
        say("show, displayed, impression, clicked, closed", "host got ${interEvents.events}")

        val rewarded = request(AdFormat.REWARDED, "rewar0123456789a", "CoreRewarded")
        val rewardedLoader = adapter.load(rewarded) as LevelPlayRewardedAdListener
        // UnityAds maps to 4, 0.005 gives a CPM of 5 and RATE gives precision 2; no floor was set
        // for this unit.
        rewardedLoader.onAdLoaded(LevelPlayAdInfo("r1", "UnityAds", 0.005, "RATE"))
        say("LevelPlay rewarded, unit ${rewarded.unitId}, winner UnityAds at 0.005", result(rewarded))
        val rewardedEvents = HostEvents()
        show(rewarded, rewardedEvents)
        rewardedLoader.onAdDisplayed(LevelPlayAdInfo("r1", "UnityAds"))
        rewardedLoader.onAdRewarded(LevelPlayReward("coins", 10), LevelPlayAdInfo("r1", "UnityAds"))
        rewardedLoader.onAdClosed(LevelPlayAdInfo("r1", "UnityAds"))
        say("show, displayed, reward, closed", "host got ${rewardedEvents.events}")

        // Size ids 1 and 2 have fixed sizes, then id 0 has an adaptive 360x57. HostSideTest
        // expects LARGE for id 1 and a custom size for an adaptive request.
        for ((sizeId, size) in listOf(1 to AdSize(320, 50), 2 to AdSize(300, 250), 0 to AdSize(360, 57, true))) {
            val banner = request(AdFormat.BANNER, "banner${sizeId}012345678", "CoreBanner").also {
                it.adSizeId = sizeId
                it.adSize = size
            }
            val loader = adapter.load(banner) as LevelPlayBannerAdViewListener
            // This is read right after the load, since LevelPlayBannerAdView.last changes with the
            // next banner.
            val config = LevelPlayBannerAdView.last!!.config
            loader.onAdLoaded(LevelPlayAdInfo("b$sizeId", "Bigo", 0.001))
            val view = (banner.loaded as MediationBannerAd).createView(banner, HostEvents())
            say("LevelPlay banner, size id $sizeId, ${size.width}x${size.height}" +
                    (if (size.isAdaptive) " adaptive" else ""), "LevelPlay size ${config.adSize?.description} " +
                    "${config.adSize?.width}x${config.adSize?.height}, ${result(banner)}, view ${view.javaClass.simpleName}")
            banner.loaded.destroy()
        }
        // Size id 3 with no AdSize set; the printed result is what the adapter makes of it.
        val thin = request(AdFormat.BANNER, "thin00123456789a", "CoreBanner").also { it.adSizeId = 3 }
        adapter.load(thin)
        say("LevelPlay banner, Thin size id 3", result(thin))

        // fetchAdBid builds a LevelPlay loader for each format. The unit printed comes from the
        // banner view for banners and from the screen ad otherwise.
        for (format in AdFormat.values()) {
            val bid = request(format, "bid${format.value}00123456789a", "Bidding")
            val loader = adapter.fetchAdBid(bid)
            say("bid for ${format.label}", "loader ${loader?.javaClass?.simpleName} for unit " +
                    (if (format.isAdView) LevelPlayBannerAdView.last?.adUnitId else LevelPlayScreenAd.last?.adUnitId))
        }
    }

    private fun show(request: MediationAdRequest, events: HostEvents) {
        val ad = request.loaded as MediationScreenAd
        ad.listener = events
        ad.showScreen(events)
    }

    private fun demandOnlyAds() {
        // 9901 is loaded twice before the SDK answers. The second request is refused, as
        // HostSideTest expects with "The instance ID is already used".
        val inter = request(AdFormat.INTERSTITIAL, "9901")
        adapter.load(inter)
        val again = request(AdFormat.INTERSTITIAL, "9901")
        adapter.load(again)
        say("demand-only interstitial 9901 loaded twice", "second: ${result(again)}")
        // The ready callback is what finishes the first request.
        IronSource.interstitialListener?.onInterstitialAdReady("9901")
        val events = HostEvents()
        show(inter, events)
        IronSource.interstitialListener?.onInterstitialAdOpened("9901")
        IronSource.interstitialListener?.onInterstitialAdClicked("9901")
        IronSource.interstitialListener?.onInterstitialAdClosed("9901")
        say("demand-only interstitial 9901 ready, shown", "${result(inter)}, SDK shows ${IronSource.shows}, host got ${events.events}")
        val rewarded = request(AdFormat.REWARDED, "9902")
        adapter.load(rewarded)
        IronSource.rewardedListener?.onRewardedVideoAdLoadSuccess("9902")
        // Destroying the loaded ad frees instance 9902, so the reload is not refused.
        rewarded.loaded.destroy()
        val reload = request(AdFormat.REWARDED, "9902")
        adapter.load(reload)
        say("demand-only rewarded 9902 loaded, destroyed, loaded again", "${result(rewarded)}, then ${result(reload)}")

        val banner = request(AdFormat.BANNER, "9903").also { it.adSizeId = 1 }
        val bannerAd = adapter.load(banner) as MediationBannerAd
        // The adapter registered a banner layout under its instance id; that layout's listener
        // plays the SDK's banner callbacks.
        val layout = IronSource.banners.getValue("9903")
        layout.listener?.onBannerAdLoaded("9903")
        val bannerEvents = HostEvents()
        bannerAd.listener = bannerEvents
        val view = bannerAd.createView(banner, bannerEvents)
        layout.listener?.onBannerAdShown("9903")
        layout.listener?.onBannerAdClicked("9903")
        bannerAd.destroy()
        say("demand-only banner 9903, size id 1", "${result(banner)}, size ${layout.size.description}, " +
                "view ${view.javaClass.simpleName}, host got ${bannerEvents.events}, destroyed ${layout.isDestroyed}")

        for (format in AdFormat.values()) {
            // format.value is 0, 1 and 2 for banner, interstitial and rewarded, so the ids are
            // 9904, 9905 and 9906, none of them shared with earlier loads.
            val bid = request(format, "990${4 + format.value}").also { it.bidResponse = "payload-${format.label}" }
            adapter.load(bid)
            say("bid load of ${format.label} ${bid.unitId}", "SDK told: ${IronSource.loads.last()}")
        }
    }

    private fun customNetwork() {
        val custom = CASCustomAdapter()
        val initEvents = LevelPlayEvents()
        // Any unit id and a floor of 0 serve for init; the events list shows whether init
        // succeeded.
        custom.init(adData("any", "0"), activity, initEvents)
        say("custom network init", "${initEvents.events}, adapter ${custom.getAdapterVersion()}, " +
                "network SDK ${custom.getNetworkSDKVersion()}")

        // The host's LevelPlay unit is loaded first. Then a core ad is queued in
        // MediationAdFactory.coreAds for the custom network load below.
        val unit = request(AdFormat.INTERSTITIAL, "coreI0123456789a", "CoreInter")
        val loader = adapter.load(unit) as LevelPlayInterstitialAdListener
        val coreAd = PlainCoreAd(3.2, 1)
        MediationAdFactory.coreAds.add(coreAd)
        val interstitial = CASCustomInterstitial(settings)
        val data = adData(unit.unitId, "2.5")
        val events = LevelPlayEvents()
        // The instance name 2.5 is the floor, and the queued core ad is priced 3.2, above it; the
        // outcome appears only after idle().
        interstitial.loadAd(data, activity, events)
        idle()
        say("custom interstitial, floor 2.5, core ad at 3.2", "${events.events}, available ${interstitial.isAdAvailable(data)}")
        // LevelPlay then names the custom network as the winner under the same instance name, and
        // the host request is printed with its result.
        loader.onAdLoaded(LevelPlayAdInfo("c1", "cas.ai", instanceName = "2.5"))
        say("LevelPlay winner cas.ai", result(unit))
        interstitial.showAd(data, activity, events)
        idle()
        // The core ad's click and dismissal are raised on its own listener; the print shows what
        // reached LevelPlay.
        coreAd.listener.onAdClicked(coreAd)
        coreAd.listener.onAdDismissed(coreAd)
        interstitial.destroyAd(data)
        say("show, clicked, closed, destroy", "LevelPlay got ${events.events}, available ${interstitial.isAdAvailable(data)}")

        val rewardedUnit = request(AdFormat.REWARDED, "coreR0123456789a", "CoreRewarded")
        adapter.load(rewardedUnit)
        val rewardedAd = PlainCoreAd(1.8, 0)
        MediationAdFactory.coreAds.add(rewardedAd)
        val rewarded = CASCustomRewardedVideo(settings)
        val rewardedEvents = LevelPlayEvents()
        // The floor is written with a comma here; the events show how the load handles it.
        rewarded.loadAd(adData(rewardedUnit.unitId, "1,5"), activity, rewardedEvents)
        idle()
        rewarded.showAd(data, activity, rewardedEvents)
        idle()
        rewardedAd.listener.onUserEarnedReward(rewardedAd)
        say("custom rewarded, floor 1,5, core ad at 1.8, shown", "LevelPlay got ${rewardedEvents.events}")

        val bannerUnit = request(AdFormat.BANNER, "coreB0123456789a", "CoreBanner").also { it.adSize = AdSize(300, 250) }
        adapter.load(bannerUnit)
        MediationAdFactory.coreAds.add(PlainCoreAd(0.9, 4))
        val banner = CASCustomBanner(settings)
        val bannerEvents = LevelPlayEvents()
        // The unit's 300x250 size is loaded as ISBannerSize.RECTANGLE; the load event prints the
        // view's layout size.
        banner.loadAd(adData(bannerUnit.unitId, "0.5"), activity, ISBannerSize.RECTANGLE, bannerEvents)
        idle()
        banner.destroyAd(data)
        say("custom banner 300x250, floor 0.5, core ad at 0.9", "LevelPlay got ${bannerEvents.events}")

        val lostUnit = request(AdFormat.INTERSTITIAL, "coreL0123456789a", "CoreInter")
        val lostLoader = adapter.load(lostUnit) as LevelPlayInterstitialAdListener
        // A core bid at 1.2, below the 2.0 floor of the load that follows.
        val bid = PlainCoreBid(1.2, 9)
        MediationAdFactory.coreAds.add(bid)
        val lostEvents = LevelPlayEvents()
        CASCustomInterstitial(settings).loadAd(adData(lostUnit.unitId, "2.0"), activity, lostEvents)
        idle()
        // Pangle wins the LevelPlay auction; the print shows the custom network events, the host
        // result and the bid's loss field.
        lostLoader.onAdLoaded(LevelPlayAdInfo("c2", "Pangle", 0.0031))
        say("core bid 1.2 under floor 2.0, LevelPlay winner Pangle at 0.0031",
            "LevelPlay got ${lostEvents.events}, host ${result(lostUnit)}, bid loss notice ${bid.loss}")
    }
}
