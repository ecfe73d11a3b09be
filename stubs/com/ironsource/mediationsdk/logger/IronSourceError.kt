// Stand-in for the ironSource/LevelPlay ad SDK's error; not the real SDK.
package com.ironsource.mediationsdk.logger

class IronSourceError(val errorCode: Int, val errorMessage: String)
