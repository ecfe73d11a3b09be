/*
 * Connects one mediation ad to ironSource's adapter callbacks, turning mediation load, show and
 * lifecycle events into calls on an ironSource adapter listener. Loading ends in
 * notifyLoadSuccess, notifyLoadFailed or loadBanner, each of which reports to the listener given
 * at construction. Showing goes through showAd, which swaps in the interaction listener, stores
 * the activity and makes this bridge the screen ad's listener, so later events such as impression,
 * click, reward and dismiss go to that listener. The fields ad, activity and listener are shared
 * by all these paths, and release clears the first two.
 */
package com.velvovik.adapters.ironsource.core

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType

class MediationAdBridge(
    private val format: AdFormat,
    val floor: Double,
    private var listener: AdapterAdListener
) : MediationAdListener {

    /**
     * Set by notifyLoadSuccess, loadBanner or setAd. showAd needs it to be non-null, and release
     * destroys it and clears it.
     */
    internal var ad: MediationAd? = null
    /**
     * Set only by showAd, so before any show requireUIContext falls back to the context service.
     */
    private var activity: Activity? = null

    override fun getLogTag(): String {
        // For a floor of 1.5, the tag ends with " > Bridge > 1.5".
        return format.getLabel() + " > Bridge > " + floor.toString()
    }

    override fun getContextService(): ContextService {
        return MediationAdFactory.getContextService()
    }

    override fun requireUIContext(ad: MediationAd): Activity? {
        // The activity from showAd is tried first, then the context service. If both are null, the
        // show fails through onAdFailedToShow on the current listener and null is returned.
        return activity ?: getContextService().getActivityOrNull()
        ?: let {
            onAdFailedToShow(ad, AdError(13))
            null
        }
    }

    fun getAd(): MediationAd? {
        return ad
    }

    fun setAd(ad: MediationAd?) {
        this.ad = ad
    }

    /**
     * Always reports the no-fill type, whatever the error, passing through the error's own code
     * and message.
     */
    fun notifyLoadFailed(error: AdError) {
        this.listener.onAdLoadFailed(
            AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
            error.code,
            error.message
        )
    }

    fun notifyLoadSuccess(ad: MediationAd) {
        // Stored before notifying, so the ad is already in place when the listener hears of
        // success.
        this.ad = ad
        listener.onAdLoadSuccess()
    }

    fun loadBanner(request: MediationBannerAdRequest, ad: MediationAd) {
        this.ad = ad
        // Inside this block, any throw is reported as an internal load failure with code 0, and
        // the ad is released. That includes a failed cast when the listener is not a
        // BannerAdListener or the ad is not a MediationBannerAd.
        CASHandler.main {
            try {
                val bannerListener = listener as BannerAdListener
                val bannerAd = ad as MediationBannerAd
                val view = bannerAd.createView(request.forBannerAd(), this)
                if (view.visibility != View.VISIBLE) {
                    // The view is handed over as already loaded, so it is made visible here.
                    view.visibility = View.VISIBLE
                }
                // The view's own layout params win if it has any; otherwise the request's layout
                // is used. Either way they are copied into new FrameLayout.LayoutParams.
                val layoutParams = view.layoutParams ?: request.createAdLayout()
                bannerListener.onAdLoadSuccess(view, FrameLayout.LayoutParams(layoutParams))
            } catch (e: Throwable) {
                Log.e(
                    "CAS.AI",
                    buildAdLog(
                        ad,
                        "Create ad view failed", e
                    )
                )
                listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 0, e.message)
                release()
            }
        }
    }

    fun showAd(activity: Activity, listener: AdapterAdInteractionListener) {
        // From here on, listener is the interaction listener. The as? casts in onAdShowed and
        // onAdDismissed only pass after this swap.
        this.listener = listener
        val ad = this.ad
        if (ad == null) {
            // With no loaded ad, the show fails at once with NOT_READY and nothing is posted.
            listener.onAdShowFailed(AdError.NOT_READY.code, AdError.NOT_READY.message)
        } else CASHandler.main {
            try {
                // Stored before showScreen, so requireUIContext called during the show returns
                // this activity.
                this.activity = activity
                (ad as MediationScreenAd).apply {
                    // The bridge is registered before showScreen, so callbacks raised during the
                    // show reach it.
                    setListener(this@MediationAdBridge)
                    showScreen(this@MediationAdBridge)
                }
            } catch (e: Throwable) {
                Log.e("CAS.AI", buildAdLog(ad, "Show screen failed", e))
                // A show failure reports code 0 with the exception message. The ad is kept and not
                // released.
                listener.onAdShowFailed(0, e.message)
            }
        }
    }

    private fun buildAdLog(ad: MediationAd?, message: String, e: Throwable): String {
        // Source id 32 carries its own name instead of a known network name
        val sourceName = when {
            // With a null ad the log names the source "null"; otherwise the name comes from the ad
            // or from AdNetwork by source id.
            ad == null -> "null"
            ad.sourceId == 32 -> ad.sourceName
            else -> AdNetwork.getDisplayName(ad.sourceId)
        }
        return getLogTag() + " > " + sourceName + ": " + message + ": " + Log.getStackTraceString(e)
    }

    fun release() {
        // The ad is destroyed before the fields are cleared. With no ad, only activity is cleared.
        ad?.destroy()
        ad = null
        activity = null
    }

    fun onAdExpired(ad: MediationAd) {
        listener.onAdLoadFailed(
            AdapterErrorType.ADAPTER_ERROR_TYPE_AD_EXPIRED,
            AdError.EXPIRED.code,
            AdError.EXPIRED.message
        )
    }

    override fun onAdFailedToShow(ad: MediationAd, error: AdError) {
        listener.onAdShowFailed(error.code, error.message)
    }

    override fun onAdShowed(ad: MediationAd) {
        (listener as? AdapterAdInteractionListener)?.onAdVisible()
    }

    override fun onAdImpression(ad: MediationAd) {
        // The mediation impression is reported to ironSource as onAdOpened.
        listener.onAdOpened()
    }

    override fun onAdClicked(ad: MediationAd) {
        listener.onAdClicked()
    }

    override fun onUserEarnedReward(ad: MediationAd) {
        (listener as? RewardedVideoAdListener)?.onAdRewarded()
    }

    override fun onAdDismissed(ad: MediationAd) {
        // Do not send event on the banner ads
        if (format.isAdView) return
        (listener as? AdapterAdInteractionListener)?.onAdClosed()
    }
}
