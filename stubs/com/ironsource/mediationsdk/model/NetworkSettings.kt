// Stand-in for the ironSource/LevelPlay ad SDK's custom network settings; not the real SDK.
package com.ironsource.mediationsdk.model

class NetworkSettings(val providerName: String)
