/*
 * Declares the public engine API that EngineFactory.create returns. It is built around Environment
 * values rather than the separate id, session, segment, tag and lookalike arguments used by
 * EngineCommands.
 */
package welredor.engine

import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import java.io.Closeable

interface QueryEngine : Closeable {
    fun create(query: String)
    fun updateInternalState(states: Map<String, StateSyncQueryState>)
    /**
     * Unlike their EngineCommands counterparts, updateExternalState, mergeMigratedStates and
     * calculateDelta may return null here.
     */
    fun updateExternalState(newStates: String): String?
    fun init(environment: Environment)
    fun updateEnvironment(environment: Environment)
    fun setEventsCache(events: List<Event>)
    fun processEvents(events: List<Event>)
    fun evaluate(syntheticEvent: String): Any
    fun migrateViaCache(environment: Environment)
    fun migrateDirect(queryStates: Map<String, StateSyncQueryState>)
    fun mergeMigratedStates(): Pair<String, String>?
    fun calculateDelta(
        previousState: Map<String, StateSyncQueryState>,
        currentState: Map<String, StateSyncQueryState>
    ): String?
    fun setCallbacks(
        segmentAdsIds: (String) -> Unit,
        segmentEventResults: (String) -> Unit
    )
    /**
     * Returns a Set, so the same id cannot appear twice.
     */
    fun getQueryIds(): Set<String>
}
