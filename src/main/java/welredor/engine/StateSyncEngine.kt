/*
 * Gathers the state-sync commands, event processing, the state-sync query-state stream, the
 * query-segment stream, the scheduler and Closeable into one internal engine type. Every member is
 * a bodiless override, so the type adds nothing new. StateSyncQueryStatesSource maps its
 * queryStatesObservable to QueryState. Unlike EventEngine, which takes script updates, this type
 * takes EngineCommands, whose user change names both oldId and newId.
 */
package welredor.engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import java.io.Closeable

internal interface StateSyncEngine :
    EngineCommands,
    EventProcessor,
    StateSyncStatesSource,
    QuerySegmentsSource,
    EngineSchedulerProvider,
    Closeable {
    override fun calculateDelta(
        previousState: Map<String, StateSyncQueryState>,
        currentState: Map<String, StateSyncQueryState>
    ): String

    override fun create(query: String)

    override fun engineScheduler(): io.reactivex.Scheduler

    override val queryStatesObservable: io.reactivex.Observable<Pair<String, Map<String, StateSyncQueryState>>>

    /**
     * Returns a non-null Pair of a state map and a String, whereas the QueryEngine counterpart
     * returns a nullable Pair of Strings.
     */
    override fun mergeMigratedStates(): Pair<Map<String, StateSyncQueryState>, String>

    override fun migrateDirect(queryStates: Map<String, StateSyncQueryState>)

    @Suppress("LongParameterList")
    override fun migrateViaCache(
        newId: String,
        newSessionId: String,
        segments: Map<String, List<String>>,
        tags: Set<String>,
        lookalikeData: LookalikeData
    )

    override fun processEvents(events: List<Event>)

    override fun querySegmentsObservable(): io.reactivex.Observable<Pair<String, List<Int>>>

    override fun setEventsCache(eventsCache: List<Event>)

    @Suppress("LongParameterList")
    override fun start(
        installationId: String,
        sessionId: String,
        segments: Map<String, List<String>>,
        tags: Set<String>,
        lookalikeData: LookalikeData
    )

    override fun updateData(
        userId: String,
        segments: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        tags: Set<String>
    )

    /**
     * A call made through this type that leaves out forceUpdate still gets the inherited value
     * true.
     */
    override fun updateExternalState(
        state: String,
        forceUpdate: Boolean
    ): String

    override fun updateInternalState(states: Map<String, StateSyncQueryState>)

    override fun updateSession(
        oldSessionId: String,
        newSessionId: String
    )

    /**
     * Unlike ScriptUpdates.updateUser, this takes the previous user id and a new session id, and
     * no session events or maxItems.
     */
    @Suppress("LongParameterList")
    override fun updateUser(
        oldId: String,
        newId: String,
        newSessionId: String,
        segments: Map<String, List<String>>,
        tags: Set<String>,
        lookalikeData: LookalikeData
    )
}
