package app.events

import com.welredor.android.event.db.model.EventEntity
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The engine's store of tracked events: unsent events wait here until they are published, sent
 * ones stay as the user's event history for the scripts (up to [maxEvents]).
 */
class EventDao(private val maxEvents: Int = 1000) {
  private val events = ArrayList<EventEntity>()
  private var nextId = 1L
  private val unprocessed = BehaviorSubject.createDefault(false)

  @Synchronized
  fun insert(event: EventEntity): Long {
    val stored = event.copy(id = nextId++)
    events.add(stored)
    while (events.size > maxEvents) events.removeAt(0)
    unprocessed.onNext(true)
    return stored.id
  }

  /**
   * Emits whether unsent events are waiting, each time that is set.
   */
  fun hasUnprocessedEvents(): Observable<Boolean> = unprocessed

  @Synchronized
  fun unpublishedEvents(): List<EventEntity> = events.filter { it.permutiveId == null }

  @Synchronized
  fun eventsOfUser(userId: String): List<EventEntity> = events.filter { it.userId == userId }

  @Synchronized
  fun markPublished(ids: Map<Long, String>) {
    for (i in events.indices) {
      val serverId = ids[events[i].id] ?: continue
      events[i] = events[i].copy(permutiveId = serverId)
    }
    unprocessed.onNext(events.any { it.permutiveId == null })
  }

  @Synchronized
  fun clearEventsOfUser(userId: String) {
    events.removeAll { it.userId == userId }
  }

  @Synchronized
  fun clear() {
    events.clear()
    unprocessed.onNext(false)
  }
}
