// Stand-in for the ironSource/LevelPlay ad SDK's custom network listeners; not the real SDK.
package com.ironsource.mediationsdk.adunit.adapter.listener

import android.view.View
import android.widget.FrameLayout
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener

interface NetworkInitializationListener {
    fun onInitSuccess()
}

interface BannerAdListener : AdapterAdListener {
    fun onAdLoadSuccess(view: View, layoutParams: FrameLayout.LayoutParams)
}

interface InterstitialAdListener : AdapterAdInteractionListener

interface RewardedVideoAdListener : AdapterAdInteractionListener {
    fun onAdRewarded()
}
