/*
 * Loads one ad per format through MediationAdFactory and offers it to at most two
 * MediationAdBridge wrappers, one for each ironSource floor load. The ad goes to the first wrapper
 * whose floor its CPM meets. loadAd parses the floor, stores the wrapper as active or pending, and
 * starts a single core request that later loads share. Results arrive through onAdLoadSuccess and
 * onAdLoadFailure; a bid result first triggers a second request for its content. Shared state is
 * changed under lock, and each path releases the lock before calling wrappers or ironSource
 * listeners. AdapterRegistry reads ad and calls getFloorPrice and reportLoss to settle the
 * outcome.
 */
package com.velvovik.adapters.ironsource.core

import android.util.Log
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.max

internal class CoreAdapter(
    private val format: AdFormat,
    private val adSize: AdSize?
) : MediationAdLoadCallback {

    private val lock = ReentrantLock()
    /**
     * Active wrapper, the first one offered a loaded ad.
     */
    private var wrapper: MediationAdBridge? = null
    /**
     * At most one further wrapper waits here; a third concurrent load is rejected.
     */
    private var pendingWrapper: MediationAdBridge? = null
    /**
     * Non-null while a core or content request is running, which makes new loads wait for it
     * instead of starting another.
     */
    private var adRequest: MediationAdUnitRequest? = null
    private var loader: MediationAdLoader? = null

    /**
     * Latest core ad. It is cleared by reportLoss, or when a bid is exchanged for its content
     * request.
     */
    var ad: MediationAd? = null
        private set
    /**
     * Set only by onAdLoadFailure and never reset in this class, so every later loadAd fails with
     * this error.
     */
    private var error: AdError? = null

    override val logTag: String
        get() = format.label + " > Bridge"

    /**
     * Tries the text as written, then with commas turned into dots: "1,25" fails the first parse
     * and gives 1.25 on the second. Null or unparsable text gives null.
     */
    private fun parseFloor(text: String?): Double? {
        text ?: return null
        return try {
            text.toDouble()
        } catch (e: Throwable) {
            try {
                text.replace(',', '.').toDouble()
            } catch (e2: Throwable) {
                null
            }
        }
    }

    private fun sourceName(ad: MediationAd) =
        if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(ad.sourceId)

    /**
     * The lock is taken by hand, and every return path unlocks it before calling back into
     * ironSource.
     */
    fun loadAd(config: AdData, bridge: AdBridge, callback: AdapterAdListener) {
        lock.lock()
        val floorText = AdapterRegistry.getInstanceName(config)
        val floor = parseFloor(floorText)
        if (floor == null) {
            lock.unlock()
            Log.println(Log.WARN, "CAS.AI", "$logTag: (D) Skip load with invalid floor: $floorText")
            callback.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 10, "Invalid floor: $floorText")
            return
        }

        // Once an ad is bound to the active wrapper, later floors fail at once with no fill.
        if (this.wrapper?.ad != null) {
            lock.unlock()
            if (MediationAdFactory.isDevLogsEnabled() && CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: (D) Skip load with ad already applied")
            }
            callback.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
                AdError.NO_FILL.code,
                AdError.NO_FILL.message
            )
            return
        }
        // A core failure is sticky: later floors fail with the same code and message without a new
        // request.
        val failError = error
        if (failError != null) {
            lock.unlock()
            callback.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
                failError.code,
                failError.message
            )
            return
        }
        val wrapper = MediationAdBridge(format, floor, callback)
        bridge.wrapper = wrapper
        // The first wrapper becomes active and the second becomes pending.
        if (this.wrapper == null) {
            this.wrapper = wrapper
        } else when (pendingWrapper) {
            null -> pendingWrapper = wrapper
            else -> {
                lock.unlock()
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "$logTag: Invalid load state. Try to load more then 2 floors in same time"
                )
                callback.onAdLoadFailed(
                    AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
                    10,
                    "Invalid state"
                )
                return
            }
        }
        if (MediationAdFactory.isDevLogsEnabled() && CAS.settings.debugMode) {
            Log.println(Log.VERBOSE, "CAS.AI", wrapper.logTag + ": (D) Load core ad")
        }
        // A core request is already running: the new wrapper waits for its result
        val runningRequest = adRequest
        if (runningRequest != null) {
            // An ad may already be held after an earlier wrapper rejected it as below its floor.
            // For example, an ad at 1.0 is refused by a floor of 2.0, and a later load with floor
            // 0.5 receives that ad at once.
            val loadedAd = ad
            lock.unlock()
            if (loadedAd != null) {
                onAdLoadSuccess(runningRequest, loadedAd)
            }
            return
        }
        val startRequest = try {
            // A build failure is passed to this load's callback with code 0 and the exception
            // message.
            MediationAdFactory.buildRequest(format)
        } catch (e: Throwable) {
            lock.unlock()
            callback.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
                0,
                e.message
            )
            return
        }
        lock.unlock()
        adRequest = startRequest
        if (adSize != null) {
            startRequest.adSize = adSize
        }
        startRequest.sourceId = 33
        // Results come back to this instance through its MediationAdLoadCallback methods.
        startRequest.initAndLoadAd(this)
    }

    fun getFloorPrice(): Double {
        // Active floor minus 0.5, never below 0.01: a floor of 3.0 gives 2.5, a floor of 0.3 gives
        // 0.01, and no wrapper gives 0.01.
        return max(wrapper?.floor?.minus(0.5) ?: 0.01, 0.01)
    }

    fun reportLoss(revenue: Double, winSourceId: Int) {
        lock.lock()
        if (wrapper?.ad != null) {
            Log.e("CAS.AI_C", "Invalid state. Destroy core ad after apply")
        }
        // The ad is taken out under the lock, so only one caller releases it.
        val loadedAd = ad
        ad = null
        lock.unlock()

        if (loadedAd == null) {
            if (MediationAdFactory.isDevLogsEnabled()) {
                Log.d("CAS.AI_C", "(D) Core adapter failed: " + error?.message)
            }
            return
        }
        // A bid gets a loss notice priced at the given revenue, or at getFloorPrice when the
        // revenue is not positive; other ads are destroyed. Exceptions are logged and never
        // thrown.
        if (loadedAd is MediationAdBid) {
            try {
                loadedAd.noticeLoss(
                    102,
                    revenue.takeIf { it > 0.0 } ?: getFloorPrice(),
                    winSourceId
                )
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: Notice loss: " + Log.getStackTraceString(e))
            }
        } else {
            try {
                loadedAd.destroy()
            } catch (e: Throwable) {
                Log.w("CAS.AI_C", "Destroy ad failed", e)
            }
        }
        if (MediationAdFactory.isDevLogsEnabled()) {
            Log.d("CAS.AI_C", "(D) Core adapter loss")
        }
    }

    override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {
        // Kept only until the request ends; success and failure both clear it.
        this.loader = loader
    }

    /**
     * Also entered from loadAd to replay a held ad, and recursively to offer a rejected ad to the
     * promoted wrapper.
     */
    override fun onAdLoadSuccess(request: MediationAdUnitRequest, loadedAd: MediationAd) {
        lock.lock()
        loader = null
        // The ad is stored before the wrapper checks, so reportLoss can still release it when no
        // wrapper takes it.
        ad = loadedAd
        val wrapper = wrapper
        if (wrapper == null) {
            lock.unlock()
            Log.println(
                Log.ERROR, "CAS.AI",
                logTag + " > " + sourceName(loadedAd) + ": (D) Core loaded but wrapper not found"
            )
            return
        }
        if (wrapper.ad != null) {
            lock.unlock()
            Log.println(
                Log.ERROR, "CAS.AI",
                wrapper.logTag + " > " + sourceName(loadedAd) + ": (D) Core already applied to wrapper"
            )
            return
        }

        // Below the floor, the active wrapper fails and the pending one is promoted. For example,
        // with an ad at 1.5, an active floor of 2.0 and a pending floor of 1.0, the first wrapper
        // gets no fill and the second receives the ad. With no pending wrapper, the ad is kept for
        // a later loadAd.
        if (loadedAd.costPerMille < wrapper.floor) {
            if (MediationAdFactory.isDevLogsEnabled() && CAS.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", wrapper.logTag + ": (D) Skip load ad bellow floor")
            }
            val pending = pendingWrapper
            val loopPending = pending != null
            this.wrapper = pending
            pendingWrapper = null
            lock.unlock()

            wrapper.notifyLoadFailed(AdError.NO_FILL)

            // The same core ad may still satisfy the lower floor of the pending wrapper
            val newWrapper = this.wrapper
            if (loopPending && newWrapper != null && newWrapper.ad == null) {
                if (MediationAdFactory.isDevLogsEnabled() && CAS.settings.debugMode) {
                    Log.println(
                        Log.VERBOSE, "CAS.AI",
                        newWrapper.logTag + " > " + sourceName(loadedAd) + ": (D) Handle second wrapper"
                    )
                }
                onAdLoadSuccess(request, loadedAd)
            }
            return
        }

        // A bid is not bound directly; a content request is built from it, and that result comes
        // back here for the same floor check.
        if (loadedAd is MediationAdBid) {
            this.ad = null
            if (MediationAdFactory.isDevLogsEnabled() && CAS.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    wrapper.logTag + " > " + sourceName(loadedAd) +
                            ": (D) Select loaded bid and try load ad content"
                )
            }

            val nextRequest = try {
                MediationAdFactory.buildRequest(loadedAd, this, request)
            } catch (e: Throwable) {
                lock.unlock()
                onAdLoadFailure(request, AdError(e.message))
                return
            }
            adRequest = nextRequest
            lock.unlock()
            try {
                loadedAd.loadAdContent(nextRequest, 0.001, 14)
            } catch (e: Throwable) {
                onAdLoadFailure(request, AdError(e.message))
            }
            return
        }

        // Binding makes later loadAd calls fail fast, and routes the ad's events to the wrapper.
        wrapper.ad = loadedAd
        loadedAd.listener = wrapper
        adRequest = null
        val pending = pendingWrapper
        pendingWrapper = null
        lock.unlock()
        if (MediationAdFactory.isDevLogsEnabled() && CAS.settings.debugMode) {
            Log.println(
                Log.DEBUG, "CAS.AI",
                wrapper.logTag + " > " + sourceName(loadedAd) + ": (D) Loaded ad content"
            )
        }

        // Ad views finish loading through the wrapper with the banner request, while other formats
        // are reported as loaded right away.
        if (request.format.isAdView) {
            wrapper.loadBanner(request.forBannerAd(), loadedAd)
        } else {
            wrapper.notifyLoadSuccess(loadedAd)
        }
        if (pending != null) {
            if (MediationAdFactory.isDevLogsEnabled() && CAS.settings.debugMode) {
                Log.println(
                    Log.VERBOSE, "CAS.AI",
                    pending.logTag + ": (D) Skip with primary ad loaded already"
                )
            }
            // Only one core ad exists, so the waiting wrapper gets no fill.
            pending.notifyLoadFailed(AdError.NO_FILL)
        }
    }

    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        // Taken like every other entry, so the reset below never races a holder.
        lock.lock()
        // Both wrappers are captured before the reset so that each receives the same error after
        // unlock. The held ad is left for reportLoss.
        val wrapper = wrapper
        val pending = pendingWrapper
        this.error = error
        adRequest = null
        loader = null
        this.wrapper = null
        pendingWrapper = null
        lock.unlock()
        wrapper?.notifyLoadFailed(error)
        pending?.notifyLoadFailed(error)
    }
}
