// Stand-in for the ironSource/LevelPlay ad SDK's demand-only init; not the real SDK.
package com.unity3d.ironsourceads

import android.content.Context
import com.ironsource.mediationsdk.logger.IronSourceError

interface InitListener {
    fun onInitSuccess()
    fun onInitFailed(ironSourceError: IronSourceError)
}

class InitRequest(val appKey: String, val legacyAdFormats: List<IronSourceAds.AdFormat>) {
    class Builder(private val appKey: String) {
        private var formats = emptyList<IronSourceAds.AdFormat>()

        fun withLegacyAdFormats(formats: List<IronSourceAds.AdFormat>) = apply { this.formats = formats }

        fun build() = InitRequest(appKey, formats)
    }
}

object IronSourceAds {
    enum class AdFormat { BANNER, INTERSTITIAL, REWARDED }

    var initRequest: InitRequest? = null

    /** Keeps the request and reports success at once. */
    fun init(context: Context, request: InitRequest, listener: InitListener) {
        initRequest = request
        // The real SDK can report onInitFailed; this stub never does.
        listener.onInitSuccess()
    }
}
