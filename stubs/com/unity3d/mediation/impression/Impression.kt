// Stand-in for the ironSource/LevelPlay ad SDK's impression data; not the real SDK.
package com.unity3d.mediation.impression

class LevelPlayImpressionData(
    val auctionId: String?,
    val adNetwork: String?,
    val revenue: Double? = null,
    val precision: String? = null,
    val instanceId: String? = null,
    val creativeId: String? = null
)

interface LevelPlayImpressionDataListener {
    fun onImpressionSuccess(impressionData: LevelPlayImpressionData)
}
