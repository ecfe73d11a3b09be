/*
 * Checks, one at a time, the rules the LevelPlay bridge rests on. These cover how IronSourceError
 * codes become AdErrors, how network names become source ids, which impressions change a core ad,
 * how init splits formats between LevelPlay and IronSourceAds, which units are refused, and how
 * CoreAdapter handles floors. The CoreAdapter tests call it directly with a fresh
 * CASCustomInterstitial from bridge and serve ads through MediationAdFactory.coreAds. They read
 * back LevelPlayEvents strings such as "load failed 3 No Fill".
 */
package com.velvovik.adapters

import android.app.Activity
import com.ironsource.adapters.custom.cas.CASCustomInterstitial
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayScreenAd
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.velvovik.adapters.HostPart.adData
import com.velvovik.adapters.HostPart.idle
import com.velvovik.adapters.HostPart.load
import com.velvovik.adapters.HostPart.request
import com.velvovik.adapters.ironsource.applyImpression
import com.velvovik.adapters.ironsource.core.CoreAdapter
import com.velvovik.adapters.ironsource.mapSourceId
import com.velvovik.adapters.ironsource.toAdError
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationUnitConfig
import com.velvovik.mediation.core.PlainCoreAd
import com.velvovik.sdk.AdFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private lateinit var adapter: IronSourceAdapter
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = HostPart.start()
        adapter = HostPart.adapter()
    }

    @Test
    fun ironSourceErrorCodesMapToAdErrors() {
        // Each case pairs an ironSource code and message with the expected "code message" of the
        // AdError. Code 508 depends on the text: "response does not contain ads" gives 10, but
        // "timeout" gives 7. Code 1022 leaves the message null, and an unknown code such as 9999
        // gives 0 with "; IS Code: 9999" appended.
        val cases = listOf(
            2 to "bad" to "10 bad",
            508 to "response does not contain ads" to "10 response does not contain ads",
            508 to "timeout" to "7 timeout",
            509 to "none" to "3 No Fill",
            510 to "empty" to "3 empty",
            520 to "offline" to "2 No internet connection",
            526 to "cap" to "6 Reached cap",
            600 to "x" to "7 x",
            604 to "x" to "0 Frequency capped",
            608 to "x" to "8 x",
            1022 to "x" to "12 null",
            1023 to "x" to "1 x",
            9999 to "odd" to "0 odd; IS Code: 9999"
        )
        for ((input, expected) in cases) {
            val error = IronSourceError(input.first, input.second).toAdError()
            assertEquals(expected, "${error.code} ${error.message}")
        }
    }

    @Test
    fun networkNamesMapToSourceIds() {
        // Matching ignores case ("ADMOB", "yandex"), "yandex" and "YandexAds" both give 15, and a
        // name not listed, "SomeNewNetwork", gives 14.
        val cases = mapOf("ADMOB" to 0, "yandex" to 15, "YandexAds" to 15, "ironSourceAds" to 14,
            "DTExchange" to 11, "SomeNewNetwork" to 14)
        for ((name, id) in cases) {
            assertEquals(name, id, PlainCoreAd(0.0, 99).apply { mapSourceId(name) }.sourceId)
        }
        assertEquals(99, PlainCoreAd(0.0, 99).apply { mapSourceId(null) }.sourceId)
    }

    @Test
    fun impressionsOfOtherAuctionsAreDropped() {
        val events = HostEvents()
        val ad = PlainCoreAd(1.0, 99).apply { listener = events }
        // The auction id "other" is not "mine", so cost, source id and the listener are all left
        // alone.
        ad.applyImpression(LevelPlayImpressionData("other", "AdMob", 0.009, "BID"), "mine", null)
        assertEquals(listOf(1.0, 99), listOf(ad.costPerMille, ad.sourceId))
        // A matching auction sets cost per mille from revenue × 1000 (0.0042 gives 4.2), source id
        // 19 for Bigo, precision 2 with "RATE" and unit id "i9".
        ad.applyImpression(LevelPlayImpressionData("mine", "Bigo", 0.0042, "RATE", "i9"), "mine", null)
        assertEquals(listOf(4.2, 19, 2, "i9"), listOf(ad.costPerMille, ad.sourceId, ad.revenuePrecision, ad.unitId))
        // When an ad is passed as the third argument, its cost 7.0 and source id 3 replace the
        // impression's values.
        ad.applyImpression(LevelPlayImpressionData("mine", "Bigo", 0.001), "mine", PlainCoreAd(7.0, 3))
        assertEquals(listOf(7.0, 3), listOf(ad.costPerMille, ad.sourceId))
        assertEquals(2, events.events.size)
    }

    /** The formats that each SDK is started with, for the given unit configurations. */
    private fun initFormats(vararg configurations: MediationUnitConfig): Pair<Boolean, List<IronSourceAds.AdFormat>?> {
        // Both recorded requests are cleared first, so a null afterwards means that SDK was not
        // started by this call.
        LevelPlay.initRequest = null
        IronSourceAds.initRequest = null
        val request = MediationInitAdRequest("app1234", configurations.toList())
        adapter.initRequest = request
        adapter.initAds(request)
        return (LevelPlay.initRequest != null) to IronSourceAds.initRequest?.legacyAdFormats
    }

    @Test
    fun initMasksSplitFormatsBetweenTheSdks() {
        // A CoreUnit configuration starts only LevelPlay. In the third case, inter_id under
        // Default does not reach IronSourceAds when Other holds inter_rtb, while mrec_id gives
        // BANNER. A lone reward_id starts only IronSourceAds.
        assertEquals(true to null, initFormats(MediationUnitConfig("CoreUnit", setOf("inter_id", "reward_id"))))
        assertEquals(true to listOf(IronSourceAds.AdFormat.INTERSTITIAL),
            initFormats(MediationUnitConfig("Default", setOf("inter_id", "banner_rtb"))))
        assertEquals(true to listOf(IronSourceAds.AdFormat.BANNER), initFormats(
            MediationUnitConfig("Default", setOf("inter_id", "mrec_id")),
            MediationUnitConfig("Other", setOf("inter_rtb"))
        ))
        assertEquals(false to listOf(IronSourceAds.AdFormat.REWARDED),
            initFormats(MediationUnitConfig("Default", setOf("reward_id"))))
    }

    @Test
    fun levelPlayUnitsNeedSixteenCharactersAndNoThinSize() {
        // Fifteen characters, one short of sixteen, so load returns null and the request fails
        // with code 10.
        val short = request(AdFormat.INTERSTITIAL, "short0123456789", "CoreInter")
        assertNull(adapter.load(short))
        assertEquals(10, short.error.code)

        val bannersBefore = LevelPlayBannerAdView.last
        val thin = request(AdFormat.BANNER, "thinB0123456789a", "CoreBanner").apply { adSizeId = 3 }
        assertNull(adapter.load(thin))
        assertNull(adapter.fetchAdBid(thin))
        assertEquals("Not supported", thin.error.message)
        // No banner view may be made for the refused request, so the last one created is still the
        // same object.
        assertSame(bannersBefore, LevelPlayBannerAdView.last)
    }

    /** A core bid whose content the test serves when it chooses. */
    private class HeldBid(cpm: Double) : PlainCoreAd(cpm), MediationAdBid {
        var content: MediationAdUnitRequest? = null

        override fun noticeLoss(reason: Int, price: Double, winnerSourceId: Int) = Unit

        override fun loadAdContent(request: MediationAdUnitRequest, minPrice: Double, networkId: Int) {
            content = request
        }
    }

    private val bridge get() = CASCustomInterstitial(NetworkSettings("CASCustom"))

    @Test
    fun coreAdapterServesTwoFloorsAtOnceAndRefusesAThird() {
        val core = CoreAdapter(AdFormat.INTERSTITIAL, null)
        val bid = HeldBid(6.0)
        MediationAdFactory.coreAds.add(bid)
        val (high, low, third) = List(3) { LevelPlayEvents() }
        core.loadAd(adData("u", "5.0"), bridge, high)
        core.loadAd(adData("u", "2.0"), bridge, low)
        // Floors 5.0 and 2.0 now both wait on the one held 6.0 bid, and the floor reported while
        // they wait is 4.5.
        assertEquals(4.5, core.getFloorPrice(), 0.0)
        // A third load while two wait must fail at once with 10 "Invalid state".
        core.loadAd(adData("u", "1.0"), bridge, third)
        assertEquals(listOf("load failed 10 Invalid state"), third.events)

        // The 3.0 ad is below the 5.0 floor, which fails with No Fill, and above the 2.0 floor,
        // which loads it.
        bid.content!!.onSuccess(PlainCoreAd(3.0))
        assertEquals(listOf("load failed 3 No Fill"), high.events)
        assertEquals(listOf("loaded"), low.events)
        assertEquals(0.01, CoreAdapter(AdFormat.BANNER, null).getFloorPrice(), 0.0)
    }

    @Test
    fun coreAdapterReadsFloorsAndLoadsOneAdOnce() {
        val core = CoreAdapter(AdFormat.INTERSTITIAL, null)
        MediationAdFactory.coreAds.add(PlainCoreAd(2.6))
        val events = LevelPlayEvents()
        // "2,5" reads as 2.5, so the 2.6 ad loads. The second load gets No Fill, with the one
        // queued ad already used. "abc" cannot be read and fails with 10 and the text.
        core.loadAd(adData("u", "2,5"), bridge, events)
        core.loadAd(adData("u", "1.0"), bridge, events)
        core.loadAd(adData("u", "abc"), bridge, events)
        assertEquals(listOf("loaded", "load failed 3 No Fill", "load failed 10 Invalid floor: abc"), events.events)
    }

    @Test
    fun coreAdapterReplaysItsStoredFailure() {
        val core = CoreAdapter(AdFormat.REWARDED, null)
        val events = LevelPlayEvents()
        core.loadAd(adData("u", "1.0"), bridge, events)
        MediationAdFactory.coreAds.add(PlainCoreAd(9.0))
        // The ad queued after the first failure is not taken: the second load gets the stored No
        // Fill, and the queue still holds one ad.
        core.loadAd(adData("u", "1.0"), bridge, events)
        assertEquals(List(2) { "load failed 3 No Fill" }, events.events)
        assertEquals(1, MediationAdFactory.coreAds.size)
    }

    @Test
    fun coreAdapterFailsTheFloorWhenTheBidContentCannotBeRequested() {
        val core = CoreAdapter(AdFormat.INTERSTITIAL, null)
        MediationAdFactory.coreAds.add(HeldBid(6.0))
        val events = LevelPlayEvents()
        core.loadAd(adData("u", "5.0"), bridge, events)
        // A request whose forBannerAd throws, so its bid content cannot be requested.
        val noBanner = object : MediationAdRequest(AdFormat.INTERSTITIAL, "u", "Core") {
            override fun forBannerAd(): MediationBannerAdRequest = throw IllegalStateException("Not a banner")
        }
        // The pending 5.0 floor must fail with code 0 and the exception's message.
        core.onAdLoadSuccess(noBanner, HeldBid(6.0))
        // The next load runs on another thread, joined with a limit of 5000 ms, and must get the
        // same failure.
        thread { core.loadAd(adData("u", "1.0"), bridge, events) }.join(5000)
        assertEquals(List(2) { "load failed 0 Not a banner" }, events.events)
    }

    @Test
    fun encryptedRevenueFallsBackToTheExpectedPrice() {
        val request = request(AdFormat.INTERSTITIAL, "coreE0123456789a", "CoreInter")
        val loader = adapter.load(request) as LevelPlayInterstitialAdListener
        val coreAd = PlainCoreAd(3.5)
        MediationAdFactory.coreAds.add(coreAd)
        bridge.loadAd(adData("coreE0123456789a", "3.0"), activity, LevelPlayEvents())
        idle()
        // AdMob wins with revenue 0.0, so the cost falls back to 2.5 rather than the core ad's 3.5
        // or the 3.0 floor. The unused core ad must be destroyed.
        loader.onAdLoaded(LevelPlayAdInfo("e1", "AdMob", 0.0))
        assertEquals(2.5, request.loaded.costPerMille, 0.0)
        assertEquals(true, coreAd.destroyed)
    }
}
