/*
 * Drives the CASCustom adapter, interstitial, rewarded video and banner classes as LevelPlay
 * would, against a host adapter that HostPart starts, and checks the callbacks they send to a
 * recording listener. Each test registers a host unit with adapter.load, queues a core ad or bid
 * in MediationAdFactory.coreAds, then calls the CASCustom loadAd with ad data naming that unit and
 * a floor. It calls idle before checking results.
 */
package com.velvovik.adapters

import android.app.Activity
import com.cleversolutions.ads.android.CAS
import com.ironsource.adapters.custom.cas.CASCustomAdapter
import com.ironsource.adapters.custom.cas.CASCustomBanner
import com.ironsource.adapters.custom.cas.CASCustomInterstitial
import com.ironsource.adapters.custom.cas.CASCustomRewardedVideo
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.velvovik.adapters.HostPart.adData
import com.velvovik.adapters.HostPart.idle
import com.velvovik.adapters.HostPart.load
import com.velvovik.adapters.HostPart.request
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.PlainCoreAd
import com.velvovik.mediation.core.PlainCoreBid
import com.velvovik.sdk.AdFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The jobs that LevelPlay starts by creating the CASCustom* classes. */
@RunWith(RobolectricTestRunner::class)
class LevelPlaySideTest {
    private lateinit var activity: Activity
    private lateinit var adapter: IronSourceAdapter
    private val settings = NetworkSettings("CASCustom")
    /**
     * Records each callback as a short string such as "loaded" or "loaded view 320x50"; tests
     * compare whole lists, so both the order and the count of callbacks matter.
     */
    private val levelPlay = LevelPlayEvents()

    @Before
    fun setUp() {
        activity = HostPart.start()
        adapter = HostPart.adapter()
    }

    /** Registers a LevelPlay unit on the host side and queues the core ad that the host will serve. */
    private fun coreUnit(format: AdFormat, unitId: String, coreAd: PlainCoreAd) =
        adapter.load(request(format, unitId, "Core${format.label}")).also {
            MediationAdFactory.coreAds.add(coreAd)
        }

    @Test
    fun customAdapterInitsAndTellsVersions() {
        val custom = CASCustomAdapter()
        // init must send exactly one init callback; the adapter version is a fixed string, while
        // the network version must follow CAS.getSDKVersion.
        custom.init(adData("any", "1.0"), activity, levelPlay)
        assertEquals(listOf("init"), levelPlay.events)
        assertEquals("9.1.0.0", custom.getAdapterVersion())
        assertEquals(CAS.getSDKVersion(), custom.getNetworkSDKVersion())
    }

    @Test
    fun customScreenAdsLoadAndShowTheCoreAd() {
        val coreAd = PlainCoreAd(3.0)
        coreUnit(AdFormat.INTERSTITIAL, "coreI0123456789a", coreAd)
        // Floors travel as strings in the ad data; the core ad's 3.0 is above this 2.5 floor, so
        // the load is expected to succeed.
        val data = adData("coreI0123456789a", "2.5")
        val interstitial = CASCustomInterstitial(settings)
        interstitial.loadAd(data, activity, levelPlay)
        idle()
        assertTrue(interstitial.isAdAvailable(data))
        interstitial.showAd(data, activity, levelPlay)
        idle()
        // Click and dismissal are played straight through the core ad's own listener; showing
        // alone must already have produced visible, then opened.
        coreAd.listener.onAdClicked(coreAd)
        coreAd.listener.onAdDismissed(coreAd)
        assertEquals(listOf("loaded", "visible", "opened", "clicked", "closed"), levelPlay.events)
        interstitial.destroyAd(data)
        assertFalse(interstitial.isAdAvailable(data))
        assertTrue(coreAd.destroyed)

        val rewardedAd = PlainCoreAd(2.0)
        coreUnit(AdFormat.REWARDED, "coreR0123456789a", rewardedAd)
        val rewarded = CASCustomRewardedVideo(settings)
        val rewardedEvents = LevelPlayEvents()
        // The floor "1,5" uses a comma as decimal separator, and the load must still succeed.
        rewarded.loadAd(adData("coreR0123456789a", "1,5"), activity, rewardedEvents)
        idle()
        // showAd is given the interstitial's data rather than the rewarded data, and the expected
        // list still holds visible and opened.
        rewarded.showAd(data, activity, rewardedEvents)
        idle()
        rewardedAd.listener.onUserEarnedReward(rewardedAd)
        assertEquals(listOf("loaded", "visible", "opened", "rewarded"), rewardedEvents.events)
    }

    @Test
    fun customBannerLoadsTheCoreAdViewWithItsLayout() {
        val coreAd = PlainCoreAd(2.0)
        coreUnit(AdFormat.BANNER, "coreB0123456789a", coreAd)
        val banner = CASCustomBanner(settings)
        val data = adData("coreB0123456789a", "1.0")
        banner.loadAd(data, activity, ISBannerSize.BANNER, levelPlay)
        idle()
        // ISBannerSize.BANNER must come back as a 320 by 50 view, and loading sends no other
        // callback.
        assertEquals(listOf("loaded view 320x50"), levelPlay.events)
        banner.destroyAd(data)
        assertTrue(coreAd.destroyed)
    }

    @Test
    fun theWinnerGetsTheCoreAdOrTheCoreAdItsLoss() {
        val request = request(AdFormat.INTERSTITIAL, "coreW0123456789a", "CoreInter")
        val loader = adapter.load(request) as LevelPlayInterstitialAdListener
        MediationAdFactory.coreAds.add(PlainCoreAd(3.0, 9))
        CASCustomInterstitial(settings).loadAd(adData("coreW0123456789a", "2.5"), activity, levelPlay)
        idle()
        // With CAS.ai as the winning network, the request must be loaded with the loader itself
        // and carry the core ad's source id 9 and cost 3.0, not the 2.5 in the instance name.
        loader.onAdLoaded(LevelPlayAdInfo("w1", "CAS.ai", instanceName = "2.5"))
        assertSame(loader, request.loaded)
        assertEquals(listOf(9, 3.0), listOf(request.loaded.sourceId, request.loaded.costPerMille))

        val lost = request(AdFormat.INTERSTITIAL, "coreL0123456789a", "CoreInter")
        val lostLoader = adapter.load(lost) as LevelPlayInterstitialAdListener
        val bid = PlainCoreBid(1.0, 9)
        MediationAdFactory.coreAds.add(bid)
        CASCustomInterstitial(settings).loadAd(adData("coreL0123456789a", "2.5"), activity, levelPlay)
        idle()
        // AdMob wins at revenue 0.004, so the bid must record a loss of 102 at price 4.0 (0.004 ×
        // 1000) with winner 0, AdMob's source id.
        lostLoader.onAdLoaded(LevelPlayAdInfo("w2", "AdMob", 0.004))
        assertEquals(listOf(102, 4.0, 0), bid.loss)
        assertEquals(0, lost.loaded.sourceId)
    }
}
