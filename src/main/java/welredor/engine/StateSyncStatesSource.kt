/*
 * Exposes a stream of String keys paired with maps of StateSyncQueryState, which StateSyncEngine
 * inherits.
 */
package welredor.engine

import com.welredor.android.engine.model.QueryState.StateSyncQueryState

internal interface StateSyncStatesSource {
    val queryStatesObservable: io.reactivex.Observable<Pair<String, Map<String, StateSyncQueryState>>>
}
