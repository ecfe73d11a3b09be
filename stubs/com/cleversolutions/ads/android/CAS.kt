// Stand-in for the mediation host SDK's CAS entry point; not the real SDK.
package com.cleversolutions.ads.android

object CAS {
    val targetingOptions = TargetingOptions()
    val settings = AdsSettings()

    /**
     * Fixed here; the real CAS reports its library's version.
     */
    fun getSDKVersion(): String = "4.1.0"

    class TargetingOptions {
        var userID: String? = null
    }

    class AdsSettings {
        var debugMode = false
    }
}
