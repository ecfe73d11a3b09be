// Stand-in for the mediation host SDK's load callback; not the real SDK.
package com.velvovik.mediation.api

import com.cleversolutions.ads.AdError
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest

interface MediationAdLoadCallback {
    val logTag: String

    fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?)

    fun onAdLoadSuccess(request: MediationAdUnitRequest, loadedAd: MediationAd)

    fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError)
}
