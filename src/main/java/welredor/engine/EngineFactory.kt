package welredor.engine

/**
 * Factory interface for constructing [QueryEngine] instances.
 */
interface EngineFactory {
    /**
     * Creates a new [QueryEngine] using the given [indexNumber]
     */
    fun create(indexNumber: Int): QueryEngine
    /**
     * The scheduler for the engines.
     */
    fun scheduler(): io.reactivex.Scheduler

    /**
     * The [EngineTracker] for the created engines
     */
    val engineTracker: EngineTracker?
}
