/*
 * Gathers script updates, event processing, the event-sync query-state stream, the query-segment
 * stream, the engine scheduler and Closeable into one internal engine type. Every member is a
 * bodiless override, so the type adds no member of its own. EventQueryStatesSource reads its
 * queryStatesObservable and maps it to QueryState.
 */
package welredor.engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState.EventSyncQueryState
import java.io.Closeable

internal interface EventEngine :
    ScriptUpdates,
    EventProcessor,
    EventSyncStatesSource,
    QuerySegmentsSource,
    EngineSchedulerProvider,
    Closeable {
    override fun engineScheduler(): io.reactivex.Scheduler

    override val queryStatesObservable: io.reactivex.Observable<Pair<String, Map<String, EventSyncQueryState>>>

    override fun processEvents(events: List<Event>)

    override fun querySegmentsObservable(): io.reactivex.Observable<Pair<String, List<Int>>>

    override fun updateData(
        userId: String,
        segments: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        tags: Set<String>
    )

    /**
     * updateScript is the only update that takes a script injection, stored query state and stored
     * events along with the user data; updateUser shares its maxItems, but updateSession does not.
     */
    @Suppress("LongParameterList")
    override fun updateScript(
        scriptId: String,
        scriptInjection: String,
        userId: String,
        queryState: Map<String, EventSyncQueryState>,
        queryStateStorage: List<Event>,
        sessionEvents: List<Event>,
        segments: Map<String, List<String>>,
        tags: Set<String>,
        lookalikeData: LookalikeData,
        maxItems: Int
    )

    override fun updateSession(
        userId: String,
        sessionId: String,
        sessionEvents: List<Event>
    )

    override fun updateUser(
        userId: String,
        sessionId: String,
        sessionEvents: List<Event>,
        segments: Map<String, List<String>>,
        tags: Set<String>,
        lookalikeData: LookalikeData,
        maxItems: Int,
    )
}
