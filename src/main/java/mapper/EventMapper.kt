package mapper

import com.welredor.android.engine.model.Event
import com.welredor.android.event.db.model.EventEntity

/**
 * Stored events as the scripts see them.
 */
object EventMapper {
  /**
   * The time becomes an ISO-8601 UTC string; for example, 0 ms gives 1970-01-01T00:00:00Z.
   */
  @JvmStatic
  fun mapToEvent(entity: EventEntity): Event =
    Event(
      entity.name,
      entity.properties,
      java.time.Instant.ofEpochMilli(entity.time.time).toString(),
      entity.sessionId,
      entity.visitId,
      entity.segments
    )
}
