package welredor.engine

/**
 * A provider of the engine's scheduler
 */
interface EngineSchedulerProvider {
    /**
     * The scheduler for the engine.
     */
    fun engineScheduler(): io.reactivex.Scheduler
}
