// Stand-in for the ironSource/LevelPlay ad SDK's LevelPlay entry point and its plain types; not the real SDK.
package com.unity3d.mediation

import android.app.Activity
import android.content.Context
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

object LevelPlay {
    enum class AdFormat { BANNER, INTERSTITIAL, REWARDED }

    var initRequest: LevelPlayInitRequest? = null
    val metaData = mutableMapOf<String, Any>()
    var consent: Boolean? = null
        private set
    var adaptersDebug = false
        private set
    var integrationValidated = false
        private set
    var testSuiteLaunched = false
        private set
    val impressionListeners = mutableSetOf<LevelPlayImpressionDataListener>()

    /**
     * A fixed string here; the real SDK returns its own version.
     */
    fun getSdkVersion(): String = "9.1.0"

    /** Keeps the request and reports success at once. */
    fun init(context: Context, request: LevelPlayInitRequest, listener: LevelPlayInitListener) {
        initRequest = request
        listener.onInitSuccess(LevelPlayConfiguration())
    }

    fun setAdaptersDebug(enabled: Boolean) {
        adaptersDebug = enabled
    }

    fun setConsent(consent: Boolean) {
        this.consent = consent
    }

    fun setMetaData(key: String, value: String) {
        metaData[key] = value
    }

    fun setMetaData(key: String, values: List<String>) {
        metaData[key] = values
    }

    fun validateIntegration(context: Context) {
        integrationValidated = true
    }

    fun launchTestSuite(context: Context) {
        testSuiteLaunched = true
    }

    fun addImpressionDataListener(listener: LevelPlayImpressionDataListener) {
        impressionListeners.add(listener)
    }

    fun removeImpressionDataListener(listener: LevelPlayImpressionDataListener) {
        impressionListeners.remove(listener)
    }
}

class LevelPlayInitRequest(val appKey: String, val userId: String?) {
    class Builder(private val appKey: String) {
        private var userId: String? = null

        fun withUserId(userId: String) = apply { this.userId = userId }

        fun build() = LevelPlayInitRequest(appKey, userId)
    }
}

interface LevelPlayInitListener {
    fun onInitSuccess(configuration: LevelPlayConfiguration)
    fun onInitFailed(error: LevelPlayInitError)
}

class LevelPlayConfiguration

class LevelPlayInitError(val errorCode: Int, val errorMessage: String)

class LevelPlayAdError(val errorCode: Int, val errorMessage: String)

class LevelPlayAdInfo(
    val auctionId: String,
    val adNetwork: String,
    val revenue: Double = 0.0,
    val precision: String? = null,
    val instanceName: String = "",
    val instanceId: String = "",
    val creativeId: String? = null
)

class LevelPlayAdSize(
    val width: Int,
    val height: Int,
    val description: String,
    val isAdaptive: Boolean = false,
    val fallback: LevelPlayAdSize? = null
) {
    companion object {
        @JvmField val BANNER = LevelPlayAdSize(320, 50, "BANNER")
        @JvmField val LARGE = LevelPlayAdSize(320, 90, "LARGE")
        @JvmField val MEDIUM_RECTANGLE = LevelPlayAdSize(300, 250, "MEDIUM_RECTANGLE")
    }
}

/** The events the LevelPlay interstitial and rewarded ads share. */
interface LevelPlayScreenAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdClosed(adInfo: LevelPlayAdInfo)
}

/** What the LevelPlay interstitial and rewarded ads share: the unit, floor and listener they are given. */
open class LevelPlayScreenAd<Listener>(val adUnitId: String, config: Config?) {
    val bidFloor = config?.bidFloor
    var adListener: Listener? = null
        private set
    var loadCount = 0
        private set
    var showCount = 0
        private set

    init {
        last = this
    }

    fun setListener(listener: Listener) {
        adListener = listener
    }

    /**
     * Only counts the call. Unlike the real LevelPlay ad, no load starts and adListener is never
     * called, so load results must be delivered by the test.
     */
    fun loadAd() {
        loadCount++
    }

    /**
     * Only counts the call; the real showAd opens the ad and reports display events to the
     * listener.
     */
    fun showAd(activity: Activity) {
        showCount++
    }

    class Config(val bidFloor: Double?)

    /** The builder each ad's Config object holds. */
    open class ConfigBuilder {
        private var bidFloor: Double? = null

        fun setBidFloor(bidFloor: Double) = apply { this.bidFloor = bidFloor }

        fun build() = Config(bidFloor)
    }

    companion object {
        /** The ad created last. */
        var last: LevelPlayScreenAd<*>? = null
    }
}
