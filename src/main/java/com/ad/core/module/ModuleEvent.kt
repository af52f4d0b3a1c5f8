package com.ad.core.module

import com.ad.core.adBaseManager.AdEvent

/** An event of an ad break as the modules receive it. */
interface ModuleEvent {
    val type: AdEvent.Type
    val adBaseManagerForModules: AdBaseManagerForModules
    /**
     * ad, extraAdData and error may each be null; only type and the ad break are always set.
     */
    val ad: AdDataForModules?
    val extraAdData: Map<String, Any>?
    val error: Error?
}
