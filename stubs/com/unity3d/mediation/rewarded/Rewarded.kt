// Stand-in for the ironSource/LevelPlay ad SDK's LevelPlay rewarded ad; not the real SDK.
package com.unity3d.mediation.rewarded

import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayScreenAd
import com.unity3d.mediation.LevelPlayScreenAdListener

class LevelPlayRewardedAd(adUnitId: String, config: LevelPlayScreenAd.Config? = null) :
    LevelPlayScreenAd<LevelPlayRewardedAdListener>(adUnitId, config) {

    object Config {
        class Builder : ConfigBuilder()
    }
}

class LevelPlayReward(val name: String, val amount: Int)

interface LevelPlayRewardedAdListener : LevelPlayScreenAdListener {
    fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo)
}
