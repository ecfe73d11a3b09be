// Stand-in for the ironSource/LevelPlay ad SDK's custom network listeners; not the real SDK.
package com.ironsource.mediationsdk.adunit.adapter.internal.listener

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType

interface AdapterAdListener {
    fun onAdLoadSuccess()
    fun onAdLoadFailed(errorType: AdapterErrorType, errorCode: Int, errorMessage: String?)
    fun onAdOpened()
    fun onAdClicked()
    fun onAdShowFailed(errorCode: Int, errorMessage: String?)
}

interface AdapterAdInteractionListener : AdapterAdListener {
    fun onAdVisible()
    fun onAdClosed()
}
