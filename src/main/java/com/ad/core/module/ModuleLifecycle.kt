package com.ad.core.module

import kotlin.reflect.KClass

/**
 *  Describes the general behaviour of a module.
 */
interface ModuleLifecycle<T : ModuleLifecycleConfig> {

    /**
     * The unique module ID
     */
    val moduleId: String
    /**
     * Initialize the module.
     */
    fun initialize(config: T, completion: (() -> Unit)?)
    /**
     * Extract the configuration for this module out of the given configuration.
     */
    fun validatedConfiguration(config: Any?): T?
    /**
     * Return the default values for client's configuration
     */
    fun defaultConfiguration(): T?

    /**
     * Provides class of Config type T.
     */
    fun getConfigClass(): KClass<T>
    /**
     * ModuleLifecycleManager.uninitialize calls this on every registered module before it empties
     * its registry.
     */
    fun uninitialize()
}
