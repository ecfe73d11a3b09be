/*
 * Plays the mediation host and LevelPlay around the adapter for the tests. start() builds an
 * activity, clears queued core ads and installs a context service, and adapter() copies that
 * service, so start() must run first. request, adData and load build and send inputs the way each
 * host does, impression broadcasts one event to every registered listener, and idle runs posted
 * work. HostEvents and LevelPlayEvents record each callback as a string in arrival order, so a
 * test compares the whole list.
 */
package com.velvovik.adapters

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.cleversolutions.ads.AdError
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.sdk.AdFormat
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The hosts' part: what the mediation host SDK and LevelPlay do around this library's code. */
object HostPart {
    /** Gives the host a context service, with a current activity unless told otherwise. */
    fun start(withActivity: Boolean = true): Activity {
        // Robolectric drives the activity through its setup lifecycle before it is handed out.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // This clears core ads left queued by an earlier run, so a later load cannot receive one
        // queued before.
        MediationAdFactory.coreAds.clear()
        MediationAdFactory.contextService = ContextService(RuntimeEnvironment.getApplication())
            .also { if (withActivity) it.activity = activity }
        return activity
    }

    /** The adapter as the mediation host creates it. */
    fun adapter() = IronSourceAdapter().apply { contextService = MediationAdFactory.contextService }

    /**
     * The label defaults to Default and the floor to 0.0; HostSideTest shows a 0.0 floor reaching
     * LevelPlay as no floor.
     */
    fun request(format: AdFormat, unitId: String, label: String = "Default", floor: Double = 0.0) =
        MediationAdRequest(format, unitId, label).apply { this.floor = floor }

    /** What LevelPlay hands a custom network: the unit id and the instance name (the floor). */
    fun adData(unitId: String, floor: String) =
        AdData(mapOf("adUnitId" to unitId, "adUnit" to unitId), mapOf("instanceName" to floor))

    /** Loads as the host does: by the request's format. */
    fun IronSourceAdapter.load(request: MediationAdRequest) = when (request.format) {
        AdFormat.BANNER -> loadAd(request as MediationBannerAdRequest)
        AdFormat.INTERSTITIAL -> loadAd(request as MediationInterstitialAdRequest)
        AdFormat.REWARDED -> loadAd(request as MediationRewardedAdRequest)
    }

    /** LevelPlay's impression data, as it reaches every registered impression listener. */
    fun impression(auctionId: String, network: String, revenue: Double) =
        LevelPlay.impressionListeners.toList()
            .forEach { it.onImpressionSuccess(LevelPlayImpressionData(auctionId, network, revenue, "RATE")) }

    /** Runs what was posted to the main looper. */
    fun idle() = ShadowLooper.idleMainLooper()
}

/** The events the mediation host receives for a shown ad. */
class HostEvents : MediationAdListener {
    val events = mutableListOf<String>()

    override fun onAdFailedToShow(ad: MediationAd, error: AdError) {
        events += "failed to show ${error.code}"
    }

    override fun onAdShowed(ad: MediationAd) {
        events += "showed"
    }

    override fun onAdImpression(ad: MediationAd) {
        // costPerMille is read when the callback arrives, so the string shows what the ad held at
        // that moment.
        events += "impression ${ad.costPerMille}"
    }

    override fun onAdClicked(ad: MediationAd) {
        events += "clicked"
    }

    override fun onUserEarnedReward(ad: MediationAd) {
        events += "reward"
    }

    override fun onAdDismissed(ad: MediationAd) {
        events += "dismissed"
    }
}

/** The events LevelPlay receives from a custom network ad. */
class LevelPlayEvents : BannerAdListener, InterstitialAdListener, RewardedVideoAdListener,
    NetworkInitializationListener {
    val events = mutableListOf<String>()
    /**
     * Keeps the view from the last banner load so that a test can inspect it.
     */
    var view: View? = null

    override fun onInitSuccess() {
        events += "init"
    }

    override fun onAdLoadSuccess() {
        events += "loaded"
    }

    override fun onAdLoadSuccess(view: View, layoutParams: FrameLayout.LayoutParams) {
        this.view = view
        // The size comes from the layout params the ad passed.
        events += "loaded view ${layoutParams.width}x${layoutParams.height}"
    }

    override fun onAdLoadFailed(errorType: AdapterErrorType, errorCode: Int, errorMessage: String?) {
        events += "load failed $errorCode $errorMessage"
    }

    override fun onAdOpened() {
        events += "opened"
    }

    override fun onAdClicked() {
        events += "clicked"
    }

    override fun onAdShowFailed(errorCode: Int, errorMessage: String?) {
        events += "show failed $errorCode"
    }

    override fun onAdVisible() {
        events += "visible"
    }

    override fun onAdClosed() {
        events += "closed"
    }

    override fun onAdRewarded() {
        events += "rewarded"
    }
}
