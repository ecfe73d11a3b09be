/*
 * Checks each job the mediation host gives the adapter with assertions, playing the SDKs by
 * calling the listeners the adapter returns or registers. @Before calls HostPart.start() and
 * builds a new adapter, and JUnit makes a new instance for every test, so the events recorder
 * starts empty each time. SDK records kept in static fields, such as LevelPlayScreenAd.last and
 * IronSource.loads, are read right after the call that sets them, before another load replaces
 * them.
 */
package com.velvovik.adapters

import com.ironsource.mediationsdk.IronSource
import com.ironsource.sdk.controller.InterstitialActivity
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayScreenAd
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import com.velvovik.adapters.HostPart.impression
import com.velvovik.adapters.HostPart.load
import com.velvovik.adapters.HostPart.request
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationUnitConfig
import com.velvovik.sdk.AdFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The jobs that the mediation host starts by creating IronSourceAdapter. */
@RunWith(RobolectricTestRunner::class)
class HostSideTest {
    private lateinit var adapter: IronSourceAdapter
    private val events = HostEvents()

    @Before
    fun setUp() {
        HostPart.start()
        adapter = HostPart.adapter()
    }

    @Test
    fun adapterInfo() {
        assertEquals(LevelPlay.getSdkVersion(), adapter.getSDKVersion())
        assertEquals("9.1.0", adapter.getMinSDKVersion())
        assertEquals("9.1.0.0", adapter.getAdapterVersion())
        assertEquals(InterstitialActivity::class.java, adapter.getActivityClass())
        assertEquals(13351, adapter.supportBidding())
    }

    @Test
    fun initStartsBothSdksAndReportsEachResult() {
        // This is set before initAds so that this init sees it; the assertions below expect the
        // test suite launched and is_test_suite set to enable.
        adapter.metaData["OpenTestSuit"] = "is"
        val request = MediationInitAdRequest(
            "app1234", listOf(
                MediationUnitConfig("CoreInter", setOf("inter_id")),
                MediationUnitConfig("Default", setOf("banner_id", "reward_id"))
            ), isDebugLogsEnabled = true
        )
        adapter.initRequest = request
        adapter.initAds(request)

        assertEquals("app1234", LevelPlay.initRequest!!.appKey)
        // Only BANNER and REWARDED: Default's banner_id and reward_id give them, while CoreInter's
        // inter_id adds no demand-only INTERSTITIAL.
        assertEquals(listOf(IronSourceAds.AdFormat.BANNER, IronSourceAds.AdFormat.REWARDED),
            IronSourceAds.initRequest!!.legacyAdFormats)
        assertTrue(LevelPlay.adaptersDebug && LevelPlay.testSuiteLaunched)
        assertEquals("enable", LevelPlay.metaData["is_test_suite"])
        // A null entry is a success, so both results here succeeded.
        assertEquals(listOf(null, null), request.results)

        val shortKey = MediationInitAdRequest("abc", emptyList())
        adapter.initRequest = shortKey
        adapter.initAds(shortKey)
        // A three-character key gives only one result, with code 10.
        assertEquals(10, shortKey.results.single()!!.code)
    }

    @Test
    fun privacyReachesLevelPlay() {
        adapter.onUserPrivacyChanged(MediationUserPrivacy(true, isOptOutSaleUS = false, isAppliesCOPPA = true))
        assertEquals(true, LevelPlay.consent)
        // The sale opt-out of false is stored as the string "false", while each COPPA key holds a
        // list containing "true".
        assertEquals("false", LevelPlay.metaData["do_not_sell"])
        for (key in listOf("is_deviceid_optout", "is_child_directed",
            "Google_Family_Self_Certified_SDKS", "LevelPlay_Child_Directed")) {
            assertEquals(listOf("true"), LevelPlay.metaData[key])
        }
    }

    @Test
    fun levelPlayInterstitialLoadsShowsAndReportsEvents() {
        val request = request(AdFormat.INTERSTITIAL, "inter0123456789a", "CoreInter", 2.0)
        val loader = adapter.load(request) as LevelPlayInterstitialAdListener
        val levelPlayAd = LevelPlayScreenAd.last!!
        // The 2.0 floor reaches LevelPlay as bidFloor on the unit's screen ad.
        assertEquals("inter0123456789a" to 2.0, levelPlayAd.adUnitId to levelPlayAd.bidFloor)

        // Expected: AdMob maps to source 0, 0.0025 gives CPM 2.5, BID gives precision 1, and the
        // instance and creative ids become unitId and creativeId.
        loader.onAdLoaded(LevelPlayAdInfo("a1", "AdMob", 0.0025, "BID", instanceId = "i1", creativeId = "c1"))
        val ad = request.loaded as MediationScreenAd
        // The listener the adapter returned is itself the loaded ad.
        assertSame(loader, ad)
        assertEquals(listOf(0, 2.5, 1, "i1", "c1"),
            listOf(ad.sourceId, ad.costPerMille, ad.revenuePrecision, ad.unitId, ad.creativeId))
        // The CoreInter label is expected to appear in the extras as unitLabel Lost.
        assertEquals("Lost", ad.extras["unitLabel"])

        ad.listener = events
        ad.showScreen(events)
        // One showScreen makes exactly one LevelPlay show.
        assertEquals(1, levelPlayAd.showCount)
        val info = LevelPlayAdInfo("a2", "UnityAds")
        loader.onAdDisplayed(info)
        // Auction other differs from a2, the auction of the displayed info, so it is dropped. The
        // a2 impression at 0.003 gives CPM 3.0 and switches the source from AdMob's 0 to UnityAds'
        // 4.
        impression("other", "AdMob", 0.009)
        impression("a2", "UnityAds", 0.003)
        loader.onAdClicked(info)
        loader.onAdClosed(info)
        assertEquals(listOf("showed", "impression 3.0", "clicked", "dismissed"), events.events)
        assertEquals(4, ad.sourceId)

        ad.destroy()
        // Destroy unregisters the ad from LevelPlay's impression listeners, so later broadcasts
        // cannot reach it.
        assertTrue(LevelPlay.impressionListeners.none { it === loader })
    }

    @Test
    fun levelPlayRewardedPaysTheReward() {
        val request = request(AdFormat.REWARDED, "rewar0123456789a", "CoreRewarded")
        val loader = adapter.load(request) as LevelPlayRewardedAdListener
        // No floor was given, so the default 0.0 reaches LevelPlay as null rather than 0.0.
        assertNull(LevelPlayScreenAd.last!!.bidFloor)
        val info = LevelPlayAdInfo("r1", "Mintegral", 0.004, "CPM")
        loader.onAdLoaded(info)
        val ad = request.loaded as MediationScreenAd
        // Mintegral maps to 23, 0.004 gives CPM 4.0, and CPM precision gives 3.
        assertEquals(listOf(23, 4.0, 3), listOf(ad.sourceId, ad.costPerMille, ad.revenuePrecision))

        ad.listener = events
        ad.showScreen(events)
        loader.onAdDisplayed(info)
        impression("r1", "Mintegral", 0.004)
        loader.onAdRewarded(LevelPlayReward("coins", 5), info)
        loader.onAdClosed(info)
        assertEquals(listOf("showed", "impression 4.0", "reward", "dismissed"), events.events)
    }

    @Test
    fun levelPlayBannerMapsSizeAndHandsOutItsView() {
        val request = request(AdFormat.BANNER, "banne0123456789a", "CoreBanner", 1.5).apply { adSizeId = 1 }
        val loader = adapter.load(request) as LevelPlayBannerAdViewListener
        val view = LevelPlayBannerAdView.last!!
        // Size id 1 is expected as LARGE, the 1.5 floor is passed on, and auto refresh is paused
        // on the view.
        assertEquals(listOf("LARGE", 1.5, true),
            listOf(view.config.adSize!!.description, view.config.bidFloor, view.autoRefreshPaused))

        loader.onAdLoaded(LevelPlayAdInfo("b1", "Pangle", 0.001))
        val ad = request.loaded as MediationBannerAd
        assertEquals(24, ad.sourceId)
        ad.listener = events
        // createView hands out the LevelPlay view itself, not a wrapper around it.
        assertSame(view, ad.createView(request, events))
        loader.onAdDisplayed(LevelPlayAdInfo("b2", "Pangle"))
        impression("b2", "Pangle", 0.002)
        loader.onAdClicked(LevelPlayAdInfo("b2", "Pangle"))
        // Banners report no showed or dismissed event here, only the impression at 2.0 and the
        // click.
        assertEquals(listOf("impression 2.0", "clicked"), events.events)
        ad.destroy()
        // Destroying the ad destroys the LevelPlay view.
        assertTrue(view.destroyed)

        val adaptive = request(AdFormat.BANNER, "adapt0123456789a", "CoreBanner").apply {
            adSize = com.cleversolutions.ads.AdSize(360, 60, isAdaptive = true)
        }
        adapter.load(adaptive)
        val size = LevelPlayBannerAdView.last!!.config.adSize!!
        // An adaptive 360x60 request keeps its dimensions and becomes a CUSTOM LevelPlay size.
        assertEquals(listOf(360, 60, "CUSTOM"), listOf(size.width, size.height, size.description))
    }

    @Test
    fun bidsAreFetchedForEachFormat() {
        val loaderTypes = listOf(LevelPlayBannerAdViewListener::class, LevelPlayInterstitialAdListener::class,
            LevelPlayRewardedAdListener::class)
        for (format in AdFormat.values()) {
            val request = request(format, "bid${format.value}0123456789ab")
            // loaderTypes is indexed by format.value: 0 for banner, 1 for interstitial, 2 for
            // rewarded.
            assertTrue(loaderTypes[format.value].isInstance(adapter.fetchAdBid(request)))
            val unitId = if (format.isAdView) LevelPlayBannerAdView.last!!.adUnitId
            else LevelPlayScreenAd.last!!.adUnitId
            assertEquals(request.unitId, unitId)
        }
    }

    @Test
    fun demandOnlyScreenAdLoadsOncePerInstanceAndShows() {
        val request = request(AdFormat.INTERSTITIAL, "inst1")
        val ad = adapter.load(request) as MediationScreenAd
        val second = request(AdFormat.INTERSTITIAL, "inst1")
        // A second load of inst1 while the first still waits for the SDK returns null and sets the
        // request's error.
        assertNull(adapter.load(second))
        assertEquals("The instance ID is already used", second.error.message)

        // The ready callback with the instance id finishes the first request with the same ad
        // object.
        IronSource.interstitialListener!!.onInterstitialAdReady("inst1")
        assertSame(ad, request.loaded)
        ad.listener = events
        ad.showScreen(events)
        assertEquals("interstitial inst1", IronSource.shows.last())
        IronSource.interstitialListener!!.onInterstitialAdOpened("inst1")
        IronSource.interstitialListener!!.onInterstitialAdClicked("inst1")
        IronSource.interstitialListener!!.onInterstitialAdClosed("inst1")
        // The demand-only interstitial reports its impression when opened; this path carries no
        // revenue, so the CPM stays 0.0.
        assertEquals(listOf("impression 0.0", "clicked", "dismissed"), events.events)

        val rewarded = request(AdFormat.REWARDED, "inst2")
        val rewardedAd = adapter.load(rewarded) as MediationScreenAd
        IronSource.rewardedListener!!.onRewardedVideoAdLoadSuccess("inst2")
        assertSame(rewardedAd, rewarded.loaded)
        rewardedAd.showScreen(events)
        rewardedAd.showScreen(events)
        // Showing the same rewarded ad a second time fails with code 1.
        assertEquals("failed to show 1", events.events.last())
        (adapter.load(request(AdFormat.REWARDED, "inst2")) as MediationScreenAd).destroy()
        assertNotNull(adapter.load(request(AdFormat.REWARDED, "inst2")))
        assertEquals("rewarded inst2", IronSource.loads.last())
    }

    @Test
    fun demandOnlyBannerLoadsIntoItsLayout() {
        val request = request(AdFormat.BANNER, "inst3").apply { adSizeId = 2 }
        val ad = adapter.load(request) as MediationBannerAd
        val layout = IronSource.banners.getValue("inst3")
        // Size id 2 gives the RECTANGLE layout size.
        assertEquals("RECTANGLE", layout.size.description)
        layout.listener!!.onBannerAdLoaded("inst3")
        assertSame(ad, request.loaded)
        ad.listener = events
        assertSame(layout, ad.createView(request, events))
        layout.listener!!.onBannerAdShown("inst3")
        layout.listener!!.onBannerAdClicked("inst3")
        // Shown gives the impression at CPM 0.0 and clicked gives the click; there is no showed
        // event.
        assertEquals(listOf("impression 0.0", "clicked"), events.events)
        ad.destroy()
        assertTrue(layout.isDestroyed)
    }

    @Test
    fun bidResponsesLoadTheirPayload() {
        val banner = request(AdFormat.BANNER, "inst4").apply { bidResponse = "adm4" }
        adapter.load(banner)
        // The SDK got the format, the instance id and the bid payload adm4.
        assertEquals("banner inst4 adm4", IronSource.loads.last())
        IronSource.banners.getValue("inst4").listener!!.onBannerAdLoaded("inst4")
        // A demand-only bid banner is attributed to source 14.
        assertEquals(14, banner.loaded.sourceId)

        adapter.load(request(AdFormat.INTERSTITIAL, "inst5").apply { bidResponse = "adm5" })
        assertEquals("interstitial inst5 adm5", IronSource.loads.last())
        val rewarded = request(AdFormat.REWARDED, "inst6").apply { bidResponse = "adm6" }
        adapter.load(rewarded)
        assertEquals("rewarded inst6 adm6", IronSource.loads.last())
        IronSource.rewardedListener!!.onRewardedVideoAdLoadSuccess("inst6")
        // The loaded ad's unitId is the instance id.
        assertEquals("inst6", rewarded.loaded.unitId)
    }
}
