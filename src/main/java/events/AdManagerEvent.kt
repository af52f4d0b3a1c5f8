package events

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleEvent

/** An event of an ad break that carries the ad break itself, for the modules. */
class AdManagerEvent @JvmOverloads constructor(
    override val type: AdEvent.Type,
    override val adBaseManagerForModules: AdBaseManagerForModules,
    override val ad: AdDataForModules? = null,
    override val extraAdData: Map<String, Any>? = null,
    override val error: Error? = null
) : ModuleEvent, AdEvent
