/*
 * Rewarded video ad unit that sends loads to AdapterRegistry.postLoad with this object as the
 * AdBridge. A non-null wrapper stands for a loaded ad, and showing is delegated to it with the
 * rewarded listener. After destroyAd releases and nulls the wrapper, isAdAvailable is false and
 * showAd fails with NOT_READY.
 */
package com.ironsource.adapters.custom.cas

import android.app.Activity
import android.content.Context
import com.velvovik.adapters.ironsource.core.AdapterRegistry
import com.velvovik.adapters.ironsource.core.AdBridge
import com.velvovik.adapters.ironsource.core.MediationAdBridge
import com.cleversolutions.ads.AdError
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.model.NetworkSettings

class CASCustomRewardedVideo(settings: NetworkSettings) :
    BaseRewardedVideo<CASCustomAdapter>(settings), AdBridge {

    override var wrapper: MediationAdBridge? = null

    override fun loadAd(data: AdData, context: Context, listener: RewardedVideoAdListener) {
        AdapterRegistry.postLoad(data, this, listener)
    }

    fun isAdAvailable(data: AdData): Boolean {
        return wrapper != null
    }

    override fun showAd(data: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        // Without a wrapper, showing fails with the NOT_READY code and message instead of
        // throwing.
        if (wrapper != null) {
            wrapper!!.showAd(activity, listener)
        } else {
            listener.onAdShowFailed(AdError.NOT_READY.code, AdError.NOT_READY.message)
        }
    }

    fun destroyAd(data: AdData) {
        wrapper?.release()
        // Nulling after release keeps a later showAd from reaching a released wrapper and makes
        // repeated destroyAd calls do nothing.
        wrapper = null
    }
}
