// Stand-in for the mediation host SDK's context service and privacy; not the real SDK.
package com.velvovik.mediation

import android.app.Activity
import android.app.Application
import android.content.Context

class ContextService(val application: Application) {
    var activity: Activity? = null

    val context: Context
        get() = activity ?: application

    fun getActivityOrNull(): Activity? = activity
}

class MediationUserPrivacy(
    private val consent: Boolean? = null,
    val isOptOutSaleUS: Boolean? = null,
    val isAppliesCOPPA: Boolean? = null
) {
    fun hasConsent(networkId: Int): Boolean? = consent
}
