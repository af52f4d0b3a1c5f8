package com.ad.core.module

/** The configuration of a module: at least whether it is enabled. */
interface ModuleLifecycleConfig {
    /**
     * Implementations may add settings, but every module config has this flag.
     */
    val enabled: Boolean
}
