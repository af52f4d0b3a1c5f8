/*
 * Exposes a stream of String keys paired with maps of EventSyncQueryState, which EventEngine
 * inherits.
 */
package welredor.engine

import com.welredor.android.engine.model.QueryState.EventSyncQueryState

internal interface EventSyncStatesSource {
    val queryStatesObservable: io.reactivex.Observable<Pair<String, Map<String, EventSyncQueryState>>>
}
