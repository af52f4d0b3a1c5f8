/*
 * Adapts an EventEngine to QueryStatesSource; the getter maps the engine's event-sync state stream
 * through QueryStateMappers.toEventSyncQueryStates on each access.
 */
package welredor.engine

import com.welredor.android.engine.model.QueryState
import mappers.QueryStateMappers

internal class EventQueryStatesSource(
    private val engine: EventEngine
) : QueryStatesSource {
   override val queryStatesObservable: io.reactivex.Observable<Pair<String, Map<String, QueryState>>>
        get() = engine.queryStatesObservable.map(QueryStateMappers.toEventSyncQueryStates)
}
