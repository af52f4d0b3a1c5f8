package app.events

import com.welredor.android.event.db.model.EventEntity
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

/**
 * The engine's store of tracked events: events wait here until the script has processed them and
 * until they are published; sent ones stay as the user's event history for the scripts (up to
 * [maxEvents]).
 */
class EventDao(private val maxEvents: Int = 1000) {
  private val events = ArrayList<EventEntity>()
  private val processedIds = HashSet<Long>()
  private var nextId = 1L
  /**
   * New subscribers get the latest flag at once.
   */
  private val unprocessed = BehaviorSubject.createDefault(false)
  private val unpublished = BehaviorSubject.createDefault(false)

  @Synchronized
  fun insert(event: EventEntity): Long {
    // Ids start at 1 and only grow, so they follow insertion order; the caller's id is replaced.
    val stored = event.copy(id = nextId++)
    events.add(stored)
    // Drops the oldest events and their processed marks; with maxEvents 1000, the 1001st insert
    // removes id 1.
    while (events.size > maxEvents) processedIds.remove(events.removeAt(0).id)
    // An insert always leaves something waiting for both the script and publishing.
    unprocessed.onNext(true)
    unpublished.onNext(true)
    return stored.id
  }

  /**
   * Emits whether events wait for the script, each time that is set.
   */
  fun hasUnprocessedEvents(): Flowable<Boolean> = unprocessed.toFlowable(BackpressureStrategy.LATEST)

  fun unprocessedEvents(): Single<List<EventEntity>> =
    Single.fromCallable { synchronized(this) { events.filter { it.id !in processedIds } } }

  @Synchronized
  fun isProcessed(id: Long): Boolean = id in processedIds

  @Synchronized
  fun markProcessed(ids: Collection<Long>) {
    processedIds.addAll(ids)
    // Recomputed from all stored events, so ids not in the store change nothing.
    unprocessed.onNext(events.any { it.id !in processedIds })
  }

  /**
   * Emits whether unsent events are waiting, each time that is set.
   */
  fun hasUnpublishedEvents(): Observable<Boolean> = unpublished

  @Synchronized
  fun unpublishedEvents(): List<EventEntity> = events.filter { it.permutiveId == null }

  @Synchronized
  fun eventsOfUser(userId: String): List<EventEntity> = events.filter { it.userId == userId }

  @Synchronized
  fun markPublished(ids: Map<Long, String>) {
    for (i in events.indices) {
      // Events whose id is not in the map stay unchanged.
      val serverId = ids[events[i].id] ?: continue
      events[i] = events[i].copy(permutiveId = serverId)
    }
    unpublished.onNext(events.any { it.permutiveId == null })
  }

  @Synchronized
  fun clearEventsOfUser(userId: String) {
    // Leaves processedIds and both flags as they are.
    events.removeAll { it.userId == userId }
  }

  @Synchronized
  fun clear() {
    events.clear()
    processedIds.clear()
    // Nothing is left, so both flags go false.
    unprocessed.onNext(false)
    unpublished.onNext(false)
  }
}
