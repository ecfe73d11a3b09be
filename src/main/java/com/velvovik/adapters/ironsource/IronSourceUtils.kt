/*
 * Fills an ad's source and revenue fields for the IronSource adapter and turns SDK errors into
 * AdError. A LevelPlay network name becomes a numeric source id through a fixed table, with
 * AdNetwork.getAdapterId as the fallback, and a precision label becomes a number. applyImpression
 * is the entry point for impression events. It either copies what a core ad resolved at load time
 * or reads the impression payload, and it notifies the ad's listener only after the fields are
 * written, so the listener reads the new values. All three SDK error types pass through
 * createAdError, so one code table serves init, load and show errors.
 */
package com.velvovik.adapters.ironsource

import android.util.Log
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.util.Locale

/**
 * Sets sourceId from the LevelPlay network name. A null name leaves sourceId as it was, and
 * unknown names fall back to the AdNetwork lookup.
 */
internal fun MediationAd.mapSourceId(network: String?) {
    network ?: return
    // Locale.ENGLISH keeps the lowercasing the same on every device locale, so "AdMob" and "ADMOB"
    // both match "admob".
    val networkId = when (network.lowercase(Locale.ENGLISH)) {
        "admob" -> 0
        "vungle" -> 1
        "chartboost" -> 3
        "unityads" -> 4
        "superawesome" -> 6
        "smaato" -> 18
        "yandex", "yandexads" -> 15
        "inmobi" -> 10
        "hyprmx" -> 16
        "facebook" -> 9
        "mintegral" -> 23
        "fyber" -> 11
        "pangle" -> 24
        "bigo" -> 19
        "ogury" -> 20
        "verve" -> 29
        "ironsource", "ironsourceads" -> 14
        else -> AdNetwork.getAdapterId(network)
    }
    // None of the listed names gives 32, so the check below only catches a value that came from
    // the AdNetwork fallback.
    sourceId = networkId
    // Networks that could not be mapped are attributed to IronSource
    if (sourceId == 32) {
        sourceId = 14
        Log.w("CAS.AI", "IronSource failed to map source id for: $network")
    }
}

/**
 * Turns the LevelPlay precision label into a number. Matching is case-sensitive, and null or
 * unknown labels give 0.
 */
internal fun getRevenuePrecision(precision: String?) = when (precision) {
    "BID" -> 1
    "RATE" -> 2
    "CPM" -> 3
    else -> 0
}

/**
 * Takes the info resolved at load time. sourceName is copied only for id 32, the one id that has
 * no name from the mapping.
 */
internal fun MediationAd.copyAdInfo(coreAd: MediationAd) {
    sourceId = coreAd.sourceId
    if (sourceId == 32) {
        sourceName = coreAd.sourceName
    }
    costPerMille = coreAd.costPerMille
    revenuePrecision = coreAd.revenuePrecision
    unitId = coreAd.unitId
    creativeId = coreAd.creativeId
}

/**
 * Updates this ad from one impression event, then reports it. For example, with no core ad,
 * network "Vungle", revenue 0.0021 and precision "BID" give sourceId 1, a costPerMille of about
 * 2.1 and revenuePrecision 1.
 */
internal fun MediationAd.applyImpression(
    data: LevelPlayImpressionData,
    auctionId: String?,
    coreAd: MediationAd?
) {
    // Impression events come to every registered listener. Events from another auction are dropped
    // so this ad never reports another ad's revenue.
    if (data.auctionId != auctionId) return
    // A core ad resolved at load time takes precedence over the impression payload.
    if (coreAd != null) {
        copyAdInfo(coreAd)
    } else {
        mapSourceId(data.adNetwork)
        // A null creative or instance id keeps the value set at load.
        data.creativeId?.let { creativeId = it }
        data.instanceId?.let { unitId = it }
        val revenue = data.revenue
        // Without revenue, the CPM and precision from load stay as they were.
        if (revenue != null) {
            // LevelPlay revenue is per impression. CPM is per thousand, so 0.0025 becomes 2.5.
            costPerMille = revenue * 1000
            revenuePrecision = getRevenuePrecision(data.precision)
        }
    }
    // This runs on both branches, after the fields are written; HostEvents reads costPerMille at
    // this call.
    listener?.onAdImpression(this)
}

/**
 * All three overloads pass the same code and message pair, so a code maps the same way whichever
 * SDK call failed.
 */
internal fun IronSourceError.toAdError(): AdError {
    return createAdError(errorCode, errorMessage)
}

internal fun LevelPlayAdError.toAdError(): AdError {
    return createAdError(errorCode, errorMessage)
}

internal fun LevelPlayInitError.toAdError(): AdError {
    return createAdError(errorCode, errorMessage)
}

/**
 * Codes not listed keep the raw code in the message, as in "msg; IS Code: 1234".
 */
private fun createAdError(ironSourceCode: Int, message: String): AdError {
    return when (ironSourceCode) {
        2, 501, 502, 505, 506, 527, 615, 616, 624, 626, 715,
        1018, 1019, 1020, 1021, 1029, 1031, 1063 ->
            AdError(10, message)
        // Code 508 is split by its message text.
        508 -> when {
            message.contains("response does not contain") ->
                AdError(10, message)
            else -> AdError(7, message)
        }
        // These use predefined AdError values, so the SDK message is not kept.
        509, 606, 621, 1024, 1035, 1058, 1158 -> AdError.NO_FILL
        510 -> AdError(3, message)
        520 -> AdError.NO_CONNECTION
        526 -> AdError.REACHED_CAP
        600, 601, 602, 603, 607, 612, 1010 -> AdError(7, message)
        // The SDK message is replaced by a fixed text here.
        604 -> AdError(0, "Frequency capped")
        608, 609, 1032, 1033, 1052, 1055 -> AdError(8, message)
        // No message is passed for these two codes.
        1022, 1036 -> AdError(12)
        1023, 1051, 1054, 1057, 1064, 1065, 1066, 1067, 1068, 1069 -> AdError(1, message)
        else -> AdError(0, "$message; IS Code: $ironSourceCode")
    }
}
