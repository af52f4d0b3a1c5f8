package welredor.engine

import com.welredor.android.engine.model.Event

/**
 * Something which can process Events
 */
fun interface EventProcessor {
    /**
     * Process the given [events]
     */
    fun processEvents(events: List<Event>)
}
