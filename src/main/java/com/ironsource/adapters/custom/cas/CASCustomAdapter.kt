/*
 * Registers a network adapter whose init reports success at once without doing any setup. It
 * reports a fixed adapter version alongside the version read from the CAS SDK.
 */
package com.ironsource.adapters.custom.cas

import android.content.Context
import com.cleversolutions.ads.android.CAS
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.unity3d.mediation.LevelPlay

class CASCustomAdapter : BaseAdapter() {

    override fun init(
        data: AdData,
        context: Context,
        listener: NetworkInitializationListener?
    ) {
        // The listener is nullable, so with a null listener init has no effect at all.
        listener?.onInitSuccess()
    }

    override fun getAdapterVersion(): String {
        return "9.1.0.0"
    }

    override fun getNetworkSDKVersion(): String {
        return CAS.getSDKVersion()
    }

    override fun isUsingActivityBeforeImpression(format: LevelPlay.AdFormat): Boolean {
        // The same answer is given for every ad format.
        return false
    }
}
