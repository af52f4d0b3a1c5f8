/*
 * Common QueryState stream, which EventQueryStatesSource and StateSyncQueryStatesSource build from
 * their engines.
 */
package welredor.engine

import com.welredor.android.engine.model.QueryState

internal interface QueryStatesSource {
    val queryStatesObservable: io.reactivex.Observable<Pair<String, Map<String, QueryState>>>
}
