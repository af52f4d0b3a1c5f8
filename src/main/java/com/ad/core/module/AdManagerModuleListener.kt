package com.ad.core.module

import com.ad.core.adBaseManager.AdBaseManagerListener

/** Hears an ad break's events and the module events it sends. */
interface AdManagerModuleListener : AdBaseManagerListener {
    /**
     * Module events arrive here, apart from the ad break's own listener events.
     */
    fun onModuleEventReceived(adBaseManagerForModules: AdBaseManagerForModules, event: ModuleEvent)
}
