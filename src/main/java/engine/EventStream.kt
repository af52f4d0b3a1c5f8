/*
 * Contract for an observable of event batches plus a push of single edge-only events.
 */
package engine

import com.welredor.android.event.db.model.EventEntity
import io.reactivex.Observable

internal interface EventStream {
    val events: Observable<List<EventEntity>>

    fun trackEdgeOnlyEvent(eventEntity: EventEntity)
}
