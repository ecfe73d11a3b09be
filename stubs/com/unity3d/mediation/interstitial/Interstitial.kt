// Stand-in for the ironSource/LevelPlay ad SDK's LevelPlay interstitial; not the real SDK.
package com.unity3d.mediation.interstitial

import com.unity3d.mediation.LevelPlayScreenAd
import com.unity3d.mediation.LevelPlayScreenAdListener

class LevelPlayInterstitialAd(adUnitId: String, config: LevelPlayScreenAd.Config? = null) :
    LevelPlayScreenAd<LevelPlayInterstitialAdListener>(adUnitId, config) {

    object Config {
        class Builder : ConfigBuilder()
    }
}

interface LevelPlayInterstitialAdListener : LevelPlayScreenAdListener
