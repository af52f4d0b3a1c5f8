/*
 * Adds a run method returning an RxJava Completable to a QueryStatesSource and restates its
 * queryStatesObservable unchanged.
 */
package welredor.engine

import com.welredor.android.engine.model.QueryState

internal interface QueryStatesRunner : QueryStatesSource {
    override val queryStatesObservable: io.reactivex.Observable<Pair<String, Map<String, QueryState>>>

    fun run(): io.reactivex.Completable
}
