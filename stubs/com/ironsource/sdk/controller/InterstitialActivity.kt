// Stand-in for the ironSource/LevelPlay ad SDK's full-screen activity; not the real SDK.
package com.ironsource.sdk.controller

import android.app.Activity

class InterstitialActivity : Activity()
