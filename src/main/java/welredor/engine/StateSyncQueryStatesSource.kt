/*
 * Adapts a StateSyncEngine to QueryStatesSource; each getter access maps the engine's stream
 * through QueryStateMappers.toStateSyncQueryStates.
 */
package welredor.engine

import com.welredor.android.engine.model.QueryState
import mappers.QueryStateMappers

internal class StateSyncQueryStatesSource(
    private val engine: StateSyncEngine
) : QueryStatesSource {
    override val queryStatesObservable: io.reactivex.Observable<Pair<String, Map<String, QueryState>>>
        get() = engine.queryStatesObservable
            .map(QueryStateMappers.toStateSyncQueryStates)
}
