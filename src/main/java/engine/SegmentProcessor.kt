/*
 * Contract for segment processing: a Completable run against a query states source, feeding event
 * sequences for a user, and seeding a user with query states by key. It also observes pairs of a
 * string with a set of strings.
 */
package engine

import com.welredor.android.engine.model.QueryState
import com.welredor.android.event.db.model.EventEntity
import io.reactivex.Completable
import io.reactivex.Observable
import welredor.engine.QueryStatesSource

internal interface SegmentProcessor {
    fun process(queryStatesSource: QueryStatesSource): Completable

    fun processEvents(userId: String, events: Sequence<EventEntity>)

    fun segmentStateObservable(): Observable<Pair<String, Set<String>>>

    fun initialiseWithUser(userId: String, initialiseWith: Map<String, QueryState>)
}
