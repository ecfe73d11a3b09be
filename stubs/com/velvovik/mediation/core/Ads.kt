// Stand-in for the mediation host SDK's ad types and a plain core ad and bid; not the real SDK.
package com.velvovik.mediation.core

import android.view.View
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdListener

interface MediationAdLoader

interface MediationScreenAd : MediationAd {
    fun showScreen(listener: MediationAdListener)
}

interface MediationBannerAd : MediationAd {
    fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View
}

interface MediationAdBid : MediationAd {
    fun noticeLoss(reason: Int, price: Double, winnerSourceId: Int)

    fun loadAdContent(request: MediationAdUnitRequest, minPrice: Double, networkId: Int)
}

/** A core ad of the host's own mediation, at the given cost per mille. */
open class PlainCoreAd(cpm: Double, sourceId: Int = 0) : MediationAdBase(), MediationScreenAd,
    MediationBannerAd {
    init {
        costPerMille = cpm
        this.sourceId = sourceId
    }

    override fun showScreen(listener: MediationAdListener) {
        listener.onAdShowed(this)
        listener.onAdImpression(this)
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View =
        View(MediationAdFactory.getContextService().context)
}

/** A core bid: it keeps its loss notice and serves a plain ad at its price as its content. */
class PlainCoreBid(cpm: Double, sourceId: Int = 0) : PlainCoreAd(cpm, sourceId), MediationAdBid {
    var loss: List<Number>? = null

    override fun noticeLoss(reason: Int, price: Double, winnerSourceId: Int) {
        loss = listOf(reason, price, winnerSourceId)
    }

    override fun loadAdContent(request: MediationAdUnitRequest, minPrice: Double, networkId: Int) {
        request.onSuccess(PlainCoreAd(costPerMille, sourceId))
    }
}
