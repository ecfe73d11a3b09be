// Stand-in for the mediation host SDK's thread handler; not the real SDK.
package com.velvovik.sdk.base

import android.os.Handler
import android.os.Looper

object CASHandler {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(block: Runnable) {
        handler.post(block)
    }

    fun main(block: Runnable) {
        handler.post(block)
    }
}
