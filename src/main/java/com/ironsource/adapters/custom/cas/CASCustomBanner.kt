/*
 * Banner ad unit that passes each load request to AdapterRegistry.postLoad, with itself as the
 * AdBridge and the caller's listener. It holds whatever MediationAdBridge is assigned to wrapper
 * until destroyAd releases it.
 */
package com.ironsource.adapters.custom.cas

import android.app.Activity
import com.velvovik.adapters.ironsource.core.AdapterRegistry
import com.velvovik.adapters.ironsource.core.AdBridge
import com.velvovik.adapters.ironsource.core.MediationAdBridge
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.model.NetworkSettings

class CASCustomBanner(settings: NetworkSettings) : BaseBanner<CASCustomAdapter>(settings), AdBridge {

    /**
     * Declared by AdBridge; this class never assigns it a non-null value itself.
     */
    override var wrapper: MediationAdBridge? = null

    override fun loadAd(
        data: AdData,
        activity: Activity,
        size: ISBannerSize,
        listener: BannerAdListener
    ) {
        AdapterRegistry.postLoad(data, this, listener)
    }

    fun destroyAd(data: AdData) {
        wrapper?.release()
        // Cleared after release so that a second destroyAd call does nothing.
        wrapper = null
    }
}
