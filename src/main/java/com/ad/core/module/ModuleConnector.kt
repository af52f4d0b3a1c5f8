package com.ad.core.module

/** A module that ModuleManager tells of each new ad break and of its events. */
interface ModuleConnector {
    /**
     * Each new ad break arrives here; its events come separately through onEventReceived.
     */
    fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules)

    fun onEventReceived(event: ModuleEvent)
}
