// Stand-in for the mediation host SDK (errors, networks, sizes); not the real SDK.
package com.cleversolutions.ads

class AdError(val code: Int, val message: String?) {
    constructor(message: String?) : this(0, message)
    constructor(code: Int) : this(code, null)

    companion object {
        @JvmField val NOT_READY = AdError(1, "Ad are not ready")
        @JvmField val NO_CONNECTION = AdError(2, "No internet connection")
        @JvmField val NO_FILL = AdError(3, "No Fill")
        @JvmField val REACHED_CAP = AdError(6, "Reached cap")
        @JvmField val EXPIRED = AdError(9, "Ad expired")
    }
}

object AdNetwork {
    private val names = mapOf(
        0 to "AdMob", 1 to "Vungle", 3 to "Chartboost", 4 to "UnityAds", 6 to "SuperAwesome",
        9 to "Facebook", 10 to "InMobi", 11 to "DTExchange", 14 to "IronSource", 15 to "YandexAds",
        16 to "HyprMX", 18 to "Smaato", 19 to "Bigo", 20 to "Ogury", 23 to "Mintegral",
        24 to "Pangle", 29 to "Verve"
    )

    /** The id of a network name, 32 for a name that is not known. */
    fun getAdapterId(name: String): Int =
        names.entries.firstOrNull { it.value.equals(name, ignoreCase = true) }?.key ?: 32

    fun getDisplayName(id: Int): String = names[id] ?: "Network $id"
}

class AdSize(val width: Int, val height: Int, val isAdaptive: Boolean = false, val isInline: Boolean = false)
