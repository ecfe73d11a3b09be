/*
 * Holds one nullable wrapper that can be set and replaced from outside.
 */
package com.velvovik.adapters.ironsource.core

/**
 * A LevelPlay custom network ad that AdapterRegistry loads: CoreAdapter hands it the wrapper of
 * its floor, through which the core ad is shown and released.
 */
interface AdBridge {
    var wrapper: MediationAdBridge?
}
