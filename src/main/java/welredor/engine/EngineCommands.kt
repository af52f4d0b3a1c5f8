/*
 * Declares the commands a state-sync engine accepts, and StateSyncEngine inherits and restates
 * every one of them. Queries are registered as strings through create. Engine state comes in
 * either as maps keyed by String of StateSyncQueryState or as a single String through
 * updateExternalState. User, session and segment data arrive through start, updateUser,
 * updateSession and updateData.
 */
package welredor.engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState.StateSyncQueryState

internal interface EngineCommands {
    fun create(query: String)

    fun updateInternalState(states: Map<String, StateSyncQueryState>)

    /**
     * forceUpdate defaults to true here, and overrides such as StateSyncEngine.updateExternalState
     * inherit that default, so a call that gives only state passes true.
     */
    fun updateExternalState(
        state: String,
        forceUpdate: Boolean = true
    ): String

    @Suppress("LongParameterList")
    fun start(
        installationId: String,
        sessionId: String,
        segments: Map<String, List<String>>,
        tags: Set<String>,
        lookalikeData: LookalikeData
    )

    @Suppress("LongParameterList")
    fun updateUser(
        oldId: String,
        newId: String,
        newSessionId: String,
        segments: Map<String, List<String>>,
        tags: Set<String>,
        lookalikeData: LookalikeData
    )

    fun updateSession(
        oldSessionId: String,
        newSessionId: String
    )

    fun updateData(
        userId: String,
        segments: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        tags: Set<String>
    )

    fun setEventsCache(eventsCache: List<Event>)

    @Suppress("LongParameterList")
    fun migrateViaCache(
        newId: String,
        newSessionId: String,
        segments: Map<String, List<String>>,
        tags: Set<String>,
        lookalikeData: LookalikeData
    )

    fun migrateDirect(queryStates: Map<String, StateSyncQueryState>)

    fun mergeMigratedStates(): Pair<Map<String, StateSyncQueryState>, String>

    fun calculateDelta(
        previousState: Map<String, StateSyncQueryState>,
        currentState: Map<String, StateSyncQueryState>
    ): String
}
