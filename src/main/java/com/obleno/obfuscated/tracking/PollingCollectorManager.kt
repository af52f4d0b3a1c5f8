/*
 * Keeps one polling collector per ad module manager, plus one collector for time outside ad
 * breaks. The outside collector is created only when the advertising settings callback fires in
 * `initialize`, so it stays null until then. Its active flag is then set from whether any
 * per-manager collector is active. Every read of the shared map synchronizes on the map itself;
 * `cleanup` shuts the collectors down and unregisters the module listener.
 */
package com.obleno.obfuscated.tracking

import com.ad.core.AdvertisementSettings
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleManager

internal class PollingCollectorManager {

    /**
     * Guarded by its own monitor, so any other code that changes it should lock on this map too.
     */
    internal val pollingCollectorMap: MutableMap<AdBaseManagerForModules, PollingCollector> = mutableMapOf()
    private val moduleListener = PollingModuleListener(this)
    internal var outsidePollingCollector: PollingCollector? = null

    fun cleanup() {
        outsidePollingCollector?.cleanup()
        outsidePollingCollector = null
        ModuleManager.remove(moduleListener)

        synchronized(pollingCollectorMap) {
            pollingCollectorMap.entries.forEach { it.value.cleanup() }
        }
    }

    fun initialize(completion: (() -> Unit)?) {
        ModuleManager.add(moduleListener)
        // Runs asynchronously: `completion` fires only after the outside collector exists, not
        // when `initialize` returns.
        AdvertisementSettings.getAdvertisingSettings { advertisingId, limitAdTrackingStatus ->
            outsidePollingCollector = PollingCollector(
                manager = null,
                advertisingId,
                limitAdTrackingStatus,
                AdBreakType.OUTSIDE_AD_BREAK
            )

            updateOutsidePollingCollectorState()

            completion?.invoke()
        }
    }

    // The outside collector only runs while no ad-break collector is active.
    private fun updateOutsidePollingCollectorState() {
        synchronized(pollingCollectorMap) {
            // `all` returns true on an empty map, so with no per-manager collectors the outside
            // collector is active.
            val noActiveInstance = pollingCollectorMap.values.all { !it.isActive }
            outsidePollingCollector?.isActive = noActiveInstance
        }
    }

    internal enum class AdBreakType {
        OUTSIDE_AD_BREAK,
        INSIDE_AD_BREAK
    }
}
