package welredor.engine

/**
 * Interface for tracking interactions with the [QueryEngine]
 */
interface EngineTracker {
    /**
     * Track a call to the [QueryEngine] with the given [name] and [params]
     */
    fun trackCall(name: String, params: Map<String, String>)
}
