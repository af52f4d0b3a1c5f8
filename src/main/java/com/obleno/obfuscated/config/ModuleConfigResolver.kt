package com.obleno.obfuscated.config

import com.ad.core.module.ModuleLifecycle
import com.ad.core.module.ModuleLifecycleConfig
import com.obleno.core.zc.ZCManager
import functions.SupportGuideFragment

// Uses the module's entry from the ZC config, or the module's default when there is none.
object ModuleConfigResolver : SupportGuideFragment<ModuleLifecycle, ModuleLifecycleConfig> {

    /**
     * Falls back to the default whenever the module has no entry or the entry is not a
     * ModuleLifecycleConfig.
     */
    override operator fun invoke(moduleLifecycle: ModuleLifecycle): ModuleLifecycleConfig {
        return ZCManager.zcConfig.modules[moduleLifecycle.moduleId]
            // The safe cast yields null on a type mismatch instead of throwing.
            as? ModuleLifecycleConfig
            ?: moduleLifecycle.defaultConfiguration()
    }
}
