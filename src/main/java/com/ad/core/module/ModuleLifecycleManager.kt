package com.ad.core.module

/**
 *  Manages module lifecycle i.e. registration, un-registration and initialization of all modules.
 */
object ModuleLifecycleManager {
    /**
     * All modules currently loaded at runtime, accessed by their ID.
     */
    private val modules: MutableMap<String, ModuleLifecycle<ModuleLifecycleConfig>> = mutableMapOf()

    /**
     * Returns the backing map itself, not a copy, so it reflects later additions and removals.
     */
    val modulesMap: Map<String, ModuleLifecycle<ModuleLifecycleConfig>>
        get() = modules

    /**
     * Registers the specified `ModuleLifecycle`.
     * @return `true` if the addition succeeded.
     */
    fun addModule(module: ModuleLifecycle<*>): Boolean {
        synchronized(modules) {
            // The first module registered under an ID wins. A later module with the same ID is
            // rejected with false.
            if (modules[module.moduleId] == null) {
                // Generic types are erased, so this unchecked cast never fails at runtime.
                modules.put(module.moduleId, module as ModuleLifecycle<ModuleLifecycleConfig>)
                return true
            }
        }

        return false
    }

    fun removeModule(module: ModuleLifecycle<*>): Boolean {
        synchronized(modules) {
            // Removal is by ID, so another instance sharing the ID is removed too.
            val index = modules.remove(module.moduleId)
            if (index != null) return true
        }
        return false
    }

    /**
     * Fetches the configuration for each registered module with the given function and initializes
     * the modules whose configuration is present and enabled.
     */
    fun initializeEnabledModules(getModuleLifecycleConfig: (ModuleLifecycle<*>) -> ModuleLifecycleConfig?) {
        // Modules with a null config or enabled set to false are skipped. No completion callback
        // is passed.
        modules.values.forEach { module ->
            val moduleConfig = getModuleLifecycleConfig(module)
            if (moduleConfig != null && moduleConfig.enabled) {
                module.initialize(moduleConfig, null)
            }
        }
    }

    fun uninitialize() {
        modules.values.forEach(ModuleLifecycle<*>::uninitialize)
        // Modules must be added again after this before they can be initialized.
        modules.clear()
    }

}
