/*
 * Keeps the registered module connectors, each wrapped in a ModuleContainer, and links them to ad
 * managers. When an AdManagerImpl or AdBreakManager is created, every module already in the list
 * receives that manager and its container is added as the manager's listener. Containers then turn
 * manager events into AdManagerEvent objects for their module. Modules should be added before
 * managers are created, because a module added later is not attached to managers that already
 * exist.
 */
package com.ad.core.module

import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdEvent
import com.obleno.obfuscated.admanager.AdManagerImpl
import com.obleno.obfuscated.streaming.AdBreakManager
import events.AdManagerEvent

/**
 *  Manages registering and un-registering of all modules.
 */
object ModuleManager {

    /**
     * Holds at most one container per module, since add skips any module that is already in the
     * list.
     */
    private val moduleContainers = arrayListOf<ModuleContainer>()

    internal val moduleContainerList: ArrayList<ModuleContainer>
        get() = moduleContainers

    /**
     * Attaches only the containers that exist right now, so a module registered after this call
     * never hears from this break manager.
     */
    internal fun adBaseManagerCreatedWith(adBreakManager: AdBreakManager) {
                moduleContainerList.forEach {
                    it.module.onReceivedAdBaseManagerForModules(adBreakManager)
                    adBreakManager.addModuleListener(it)
                }
    }

    internal fun adManagerCreatedWith(adManager: AdManagerImpl) {
        moduleContainerList.forEach {
            it.module.onReceivedAdBaseManagerForModules(adManager)
            adManager.addModuleListener(it)
        }
    }
    /**
     * Adds the specified `ModuleConnector` to list of registered modules.
     */
    fun add(module: ModuleConnector) {
        synchronized(moduleContainers) {
            // Duplicates are found with equality on the module, so adding the same connector twice
            // still leaves one container.
            if (moduleContainers.find { it.module == module } == null) {
                moduleContainers.add(ModuleContainer(module))
            }
        }
    }

    /**
     * Removes the specified `ModuleConnector` from list of registered modules.
     */
    fun remove(module: ModuleConnector) {
        synchronized(moduleContainers) {

            // Rebuilds the list without the matching container; removing a module that was never
            // added leaves the list unchanged.
            val array = moduleContainers.filter {
                it.module != module
            }

            moduleContainers.clear()
            moduleContainers.addAll(array)
        }
    }

    /**
     * Removes all existing modules.
     */
    fun removeAll() {
        synchronized(moduleContainers) {
            moduleContainers.clear()
        }
    }

    internal fun sendModuleEvent(moduleEvent: ModuleEvent) {
        // Module events go straight to every registered module without passing through any
        // manager.
        moduleContainers.forEach {
            it.module.onEventReceived(moduleEvent)
        }
    }

    /**
     * Internal class that holds a reference to its module and is saved in internal array of ModuleManager.
     */
    internal class ModuleContainer(val module: ModuleConnector) : AdManagerModuleListener {

        /**
         * The error is passed on only when the manager is an AdBaseManagerForModules and the ad is
         * either missing or an AdDataForModules; in every other case it is dropped silently.
         */
        override fun onEventErrorReceived(adBaseManager: AdBaseManager, event: AdEvent, error: Error) {

            (adBaseManager as? AdBaseManagerForModules)?.let { adBaseManagerForModules ->
                if (event.ad == null || event.ad is AdDataForModules) {
                    module.onEventReceived(
                        AdManagerEvent(
                            event.type,
                            adBaseManagerForModules,
                            event.ad as? AdDataForModules,
                            error = error
                        )
                    )
                }
            }
        }

        /**
         * Uses the same filter as the error path, but the event carries extraAdData instead of an
         * error.
         */
        override fun onEventReceived(adBaseManager: AdBaseManager, event: AdEvent) {

            (adBaseManager as? AdBaseManagerForModules)?.let { adBaseManagerForModules ->
                if (event.ad == null || event.ad is AdDataForModules) {
                    module.onEventReceived(
                        AdManagerEvent(
                            event.type,
                            adBaseManagerForModules,
                            event.ad as? AdDataForModules,
                            event.extraAdData
                        )
                    )
                }
            }
        }

        /**
         * Module events reach the module unchanged.
         */
        override fun onModuleEventReceived(adBaseManagerForModules: AdBaseManagerForModules, event: ModuleEvent) {
            module.onEventReceived(event)
        }
    }
}
