/*
 * Supplies lists of events from two sources merged into one observable: database batches, loaded
 * only after the unprocessed flag settles, and single edge-only events pushed straight through a
 * subject.
 */
package engine

import app.events.EventDao
import com.welredor.android.event.db.model.EventEntity
import filters.BooleanFilters
import io.reactivex.Observable
import rx.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Emits unprocessed events from the database after a debounce, merged with edge-only events.
 */
internal class DebouncedEventStream(
    private val eventDao: EventDao
) : EventStream {

    /**
     * Hot subject, so lists pushed before anyone subscribes to events are not replayed.
     */
    private val eventSubject = PublishSubject.create<List<EventEntity>>()

    /**
     * If the flag goes true, false, true within 200 ms, only the final true passes after 500 ms of
     * quiet, so the database is queried once.
     */
    override val events: Observable<List<EventEntity>> = eventDao.hasUnprocessedEvents()
            .debounce(500, TimeUnit.MILLISECONDS, Schedulers.computation())
            .filter(BooleanFilters.isTrue)
            .flatMapSingle { eventDao.unprocessedEvents() }
            .toObservable()
            .mergeWith(eventSubject)

    override fun trackEdgeOnlyEvent(eventEntity: EventEntity) =
        eventSubject.onNext(listOf(eventEntity))
}
