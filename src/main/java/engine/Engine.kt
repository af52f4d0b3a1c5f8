package engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import io.reactivex.Observable
import io.reactivex.Scheduler
import java.io.Closeable

/**
 * The event-sync script engine: loads a script for a user and session, runs the user's events
 * through it and publishes the query states (and so the segments) of the current user.
 */
interface Engine : Closeable {
  /**
   * Each emission pairs a string with a map of query states keyed by string.
   */
  val queryStatesObservable: Observable<Pair<String, Map<String, QueryState.EventSyncQueryState>>>

  fun querySegmentsObservable(): Observable<Pair<String, List<Int>>>

  fun engineScheduler(): Scheduler

  @Suppress("LongParameterList")
  fun updateUser(
    userId: String,
    sessionId: String,
    cachedEvents: List<Event>,
    thirdParty: Map<String, List<String>>,
    segments: Set<String>,
    lookalike: LookalikeData,
    maxRequestSize: Int
  )

  /**
   * Unlike updateUser, this also takes a script and its starting query states plus events not yet
   * processed. Its last bound is on cached events, not on request size.
   */
  @Suppress("LongParameterList")
  fun updateScript(
    userId: String,
    sessionId: String,
    script: String,
    queryState: Map<String, QueryState.EventSyncQueryState>,
    cachedEvents: List<Event>,
    unprocessedEvents: List<Event>,
    thirdParty: Map<String, List<String>>,
    segments: Set<String>,
    lookalike: LookalikeData,
    maxCachedEvents: Int
  )

  /**
   * Changes only third-party data, lookalike data and segments; no session or events are passed.
   */
  fun updateData(
    userId: String,
    thirdParty: Map<String, List<String>>,
    lookalike: LookalikeData,
    segments: Set<String>
  )

  fun processEvents(events: List<Event>)

  fun updateSession(userId: String, sessionId: String, events: List<Event>)
}
