// Stand-in for the mediation host SDK's request types; not the real SDK.
package com.velvovik.mediation.core

import android.app.Activity
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.MediationUserPrivacy

interface MediationScreenAdRequest : MediationAdUnitRequest

interface MediationInterstitialAdRequest : MediationScreenAdRequest

interface MediationRewardedAdRequest : MediationScreenAdRequest

interface MediationAdBidRequest : MediationAdUnitRequest

class MediationUnitConfig(val unitLabel: String, val parameterKeys: Set<String>)

class MediationInitAdRequest(
    private val appId: String,
    val configurations: List<MediationUnitConfig>,
    val isDebugLogsEnabled: Boolean = false,
    val privacy: MediationUserPrivacy = MediationUserPrivacy(),
    val uiContext: Activity? = null
) {
    /** Every result in order: null for a success, else the error. */
    val results = mutableListOf<AdError?>()

    fun requireAppID(): String? {
        if (appId.isNotEmpty()) return appId
        onFailure(AdError(10, "App id is empty"))
        return null
    }

    fun onSuccess() {
        results.add(null)
    }

    fun onFailure(error: AdError) {
        results.add(error)
    }
}
