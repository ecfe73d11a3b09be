/*
 * Interstitial ad unit that forwards loads to AdapterRegistry.postLoad with itself as the
 * AdBridge, and treats the wrapper field as the loaded ad. While wrapper is non-null the ad counts
 * as available and showing is delegated to it. destroyAd releases and clears the wrapper, after
 * which isAdAvailable returns false and showAd reports NOT_READY until wrapper is set again.
 */
package com.ironsource.adapters.custom.cas

import android.app.Activity
import android.content.Context
import com.velvovik.adapters.ironsource.core.AdapterRegistry
import com.velvovik.adapters.ironsource.core.AdBridge
import com.velvovik.adapters.ironsource.core.MediationAdBridge
import com.cleversolutions.ads.AdError
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.model.NetworkSettings

class CASCustomInterstitial(settings: NetworkSettings) :
    BaseInterstitial<CASCustomAdapter>(settings), AdBridge {

    override var wrapper: MediationAdBridge? = null

    override fun loadAd(data: AdData, context: Context, listener: InterstitialAdListener) {
        AdapterRegistry.postLoad(data, this, listener)
    }

    fun isAdAvailable(data: AdData): Boolean {
        // Availability rests only on wrapper being set; the AdData argument is not consulted.
        return wrapper != null
    }

    override fun showAd(data: AdData, activity: Activity, listener: InterstitialAdListener) {
        // With no wrapper, showing fails with the NOT_READY code and message rather than
        // throwing.
        if (wrapper != null) {
            wrapper!!.showAd(activity, listener)
        } else {
            listener.onAdShowFailed(AdError.NOT_READY.code, AdError.NOT_READY.message)
        }
    }

    fun destroyAd(data: AdData) {
        wrapper?.release()
        wrapper = null
    }
}
