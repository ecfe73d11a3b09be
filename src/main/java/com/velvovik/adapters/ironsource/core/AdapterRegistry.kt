/*
 * Keeps a thread-safe map from ad unit id to CoreAdapter, so that ironSource adapter calls can
 * reach the core load state created for a mediation ad unit request. registerAdapter adds an entry
 * only for "Core" labelled units. postLoad looks the entry up by the adUnitId inside AdData and
 * forwards the load to it. applyAdInfo removes the entry once the LevelPlay result is known: it
 * returns the core ad when "cas.ai" won, and otherwise fills the mediation ad from LevelPlayAdInfo
 * and reports a loss to the core adapter.
 */
package com.velvovik.adapters.ironsource.core

import android.util.Log
import com.velvovik.adapters.ironsource.copyAdInfo
import com.velvovik.adapters.ironsource.getRevenuePrecision
import com.velvovik.adapters.ironsource.mapSourceId
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.unity3d.mediation.LevelPlayAdInfo
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

internal object AdapterRegistry {

    /**
     * Written under MediationAdUnitRequest.unitId and read under the AdData adUnitId, so the two
     * ids must be equal for postLoad to find an adapter.
     */
    private val adapters = ConcurrentHashMap<String, CoreAdapter>()

    fun getAdUnitId(adData: AdData): String {
        // A missing key becomes the string "null" through Kotlin's nullable toString, so the
        // lookup in postLoad simply misses.
        return adData.adUnitData["adUnitId"].toString()
    }

    fun getInstanceName(adData: AdData): String {
        return adData.getString("instanceName")
    }

    fun postLoad(
        adData: AdData,
        bridge: AdBridge,
        listener: AdapterAdListener
    ) {
        // The lookup and the load run inside the block handed to CASHandler.post, so the listener
        // is answered from there and not on the caller's stack.
        CASHandler.post {
            val adapter = adapters[getAdUnitId(adData)]
            if (adapter != null) {
                adapter.loadAd(adData, bridge, listener)
            } else {
                if (MediationAdFactory.isDevLogsEnabled()) {
                    Log.v(
                        "CAS.AI_C",
                        adData.adUnitData["adUnit"].toString() +
                                " load floor " + getInstanceName(adData) + " but adapter not found"
                    )
                }
                // No adapter means this unit was never registered or was already consumed, so the
                // load is reported as no fill with code 0.
                listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 0, "Invalid state")
            }
        }
    }

    fun registerAdapter(adUnit: MediationAdUnitRequest) {
        // Units whose label does not start with "Core" get no adapter. A second registration under
        // the same unitId replaces the earlier adapter without calling reportLoss on it.
        if (adUnit.unitLabel.startsWith("Core")) {
            if (MediationAdFactory.isDevLogsEnabled()) {
                Log.d("CAS.AI_C", "(D) Created adapter ${adUnit.unitId}")
            }
            // Only ad view formats carry a size; other formats load with a null size.
            val size: AdSize? = if (adUnit.format.isAdView) {
                adUnit.forBannerAd().adSize
            } else null
            val adapter = CoreAdapter(adUnit.format, size)
            adapters[adUnit.unitId] = adapter
        }
    }

    fun unregisterAdapter(unitId: String) {
        // remove returns null for an unknown id, so the call is then a no-op. A zero revenue makes
        // reportLoss fall back to getFloorPrice.
        adapters.remove(unitId)?.reportLoss(0.0, 33)
    }

    fun applyAdInfo(
        ad: MediationAd,
        unitRequest: MediationAdUnitRequest,
        adInfo: LevelPlayAdInfo
    ): MediationAd? {
        // Removing first means each adapter is settled at most once; a repeated call for the same
        // unitId finds null and takes the generic path.
        val coreAdapter = adapters.remove(unitRequest.unitId)
        // Lower-casing with Locale.ROOT lets "CAS.AI" and "Cas.Ai" match as well.
        if (adInfo.adNetwork.lowercase(Locale.ROOT) == "cas.ai") {
            // With a loaded core ad, its info and extras are copied into the mediation ad and the
            // core ad is returned. Without one, the error is logged and the generic path below
            // runs.
            coreAdapter?.ad?.let { coreAd ->
                ad.copyAdInfo(coreAd)
                ad.extras = coreAd.extras

                if (MediationAdFactory.isDevLogsEnabled() && CAS.settings.debugMode) {
                    val sourceName =
                        if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(ad.sourceId)
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        unitRequest.logTag + " > " + sourceName + ": (D) Applied Core Ad"
                    )
                }
                if (MediationAdFactory.isDevLogsEnabled()) {
                    // instanceName carries the floor as text. For example, a floor of "2.5" with a
                    // loaded CPM of 1.8 logs the error.
                    val floor = adInfo.instanceName.toDoubleOrNull()
                    if (floor != null && ad.costPerMille < floor) {
                        Log.println(
                            Log.ERROR, "CAS.AI",
                            unitRequest.logTag + ": Invalid Mediation logic." +
                                    " Ad loaded price ${ad.costPerMille}" +
                                    " bellow the floor ${floor}"
                        )
                    }
                }
                return coreAd
            } ?: run {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    unitRequest.logTag + ": Invalid state. Loaded ad without core adapter"
                )
            }
        }

        // Generic path, reached when another network won or when cas.ai won without a core ad.
        ad.unitId = adInfo.instanceId
        ad.mapSourceId(adInfo.adNetwork)
        ad.creativeId = adInfo.creativeId
        // Revenue per impression becomes CPM; for example, 0.0025 becomes 2.5.
        ad.costPerMille = adInfo.revenue * 1000.0
        ad.revenuePrecision = getRevenuePrecision(adInfo.precision)
        if (coreAdapter != null) {
            // Zero or negative revenue is replaced by the core floor estimate; an active floor of
            // 3.0 gives 2.5.
            if (ad.costPerMille <= 0.0) {
                ad.costPerMille = coreAdapter.getFloorPrice()
                if (CAS.settings.debugMode) {
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        unitRequest.logTag + ": Loaded encrypted revenue so used expected cost"
                    )
                }
            }
            // Settles the core ad with the final price and the winning source id.
            coreAdapter.reportLoss(ad.costPerMille, ad.sourceId)
        }
        if (ad.extras == null) {
            ad.extras = MediationAdFactory.buildExtras(
                ad.sourceId, if (ad.sourceId == 14)
                    unitRequest.unitLabel else "Lost", "is"
            )
        }
        // A null result tells the caller to keep using its own ad.
        return null
    }

}
