/*
 * Implements several unrelated Rx mapping steps in one Function class, picking the step by the
 * integer id given at construction. Each companion preset fixes an id together with the input and
 * output types its branch expects. apply casts the incoming value to the shape that branch needs
 * and casts the result to R without a check. Some branches read config fields or reshape tuples,
 * and others return timers or empty or error streams for the caller to flatten.
 */
package app.internal

import android.database.sqlite.SQLiteBlobTooBigException
import com.welredor.android.TriggersProviderImpl
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.model.QueryState
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.thirdparty.ThirdPartyDataProvider
import engine.UserIdAndSessionId
import java.util.concurrent.TimeUnit

/**
 * Rx mapping functions shared by several pipelines; [id] selects which one is applied.
 */
internal class ConfigMapper<T, R>(private val id: Int) : io.reactivex.functions.Function<T, R> {

  /**
   * A preset given the wrong input type throws ClassCastException inside the stream. The final `as
   * R` is unchecked, so a wrong R shows up only where the caller uses the value.
   */
  @Suppress("UNCHECKED_CAST")
  override fun apply(o: T & Any): R = when (id) {
    0 -> (o as SdkConfiguration).engagementEventSeconds
    1 -> TriggersProviderImpl.mapQueryStates(o as Map<String, QueryState>)
    2 -> {
      val pair = o as Pair<*, *>
      // The !! operators throw NullPointerException when either component is null, so a null fails
      // the stream instead of passing through.
      Pair(pair.first!!, pair.second!!)
    }
    3 -> (o as SdkConfiguration).javaScriptRetrievalInSeconds
    4 -> {
      // Emits the newer value with a flag that is true only when userId differs. For example,
      // previous user "a" and current user "a" with a new session gives (current, false).
      val (previous, current) = o as Pair<UserIdAndSessionId, UserIdAndSessionId>
      Pair(current, current.userId != previous.userId)
    }
    5 -> {
      val (events, userId, sessionId, segments) =
        o as arrow.core.Tuple4<List<EventEntity>, String, String, List<Int>>
      // Every event gets the same userId, sessionId and segments. An empty list maps to an empty
      // list.
      events.map { it.copy(userId = userId, sessionId = sessionId, segments = segments) }
    }
    6 -> {
      // With a limit of 100, a count of 100 gives a 0-second timer and a count of 40 waits
      // eventDebounceInSeconds.
      val (count, config) = o as Pair<Int, SdkConfiguration>
      // Wait for more events unless the batch is already full
      io.reactivex.Flowable.timer(
        if (count < config.eventsBatchSizeLimit) config.eventDebounceInSeconds else 0L,
        TimeUnit.SECONDS
      )
    }
    // Ignores its input and returns a Maybe that completes without an item.
    7 -> io.reactivex.Maybe.empty<Any>()
    // Counts only the map values whose QueryState reports isSegment; the keys are ignored.
    8 -> (o as Map<*, *>).values.filter { (it as QueryState).isSegment() }.size
    9 -> o as NetworkConnectivityProvider.Status
    10 -> {
      // The first two components are ignored. With hasUserIdChanged true the timer is 0 seconds.
      val (_, _, config, hasUserIdChanged) = o as arrow.core.Tuple4<Any?, Any?, SdkConfiguration, Boolean>
      // Sync immediately when the user changed
      io.reactivex.Observable.timer(
        if (!hasUserIdChanged) config.stateSyncDebounceInSeconds else 0L,
        TimeUnit.SECONDS
      )
    }
    11 -> (o as SdkConfiguration).eventsCacheSizeLimit
    12 -> (o as Map<*, *>) to ThirdPartyDataProvider.Source.API
    else -> {
      // Reached for every id outside 0 to 12, and only preset 13 uses it. A
      // SQLiteBlobTooBigException ends the stream quietly, while any other error is re-emitted.
      val e = o as Throwable
      if (e is SQLiteBlobTooBigException) io.reactivex.Flowable.empty<Any>() else io.reactivex.Flowable.error<Any>(e)
    }
  } as R

  /**
   * Each preset's id must match its branch in apply, or the casts there fail at runtime.
   */
  companion object {
    @JvmField
    val ENGAGEMENT_EVENT_SECONDS = ConfigMapper<SdkConfiguration, Long>(0)

    @JvmField
    val TRIGGER_QUERY_STATES = ConfigMapper<Map<String, QueryState>, Any>(1)

    @JvmField
    val NON_NULL_PAIR = ConfigMapper<Pair<Any?, Any?>, Pair<Any, Any>>(2)

    @JvmField
    val JAVASCRIPT_RETRIEVAL_SECONDS = ConfigMapper<SdkConfiguration, Long>(3)

    @JvmField
    val USER_ID_CHANGE =
      ConfigMapper<Pair<UserIdAndSessionId, UserIdAndSessionId>, Pair<UserIdAndSessionId, Boolean>>(4)

    @JvmField
    val EVENTS_WITH_SESSION =
      ConfigMapper<arrow.core.Tuple4<List<EventEntity>, String, String, List<Int>>, List<EventEntity>>(5)

    @JvmField
    val EVENT_BATCH_TIMER = ConfigMapper<Pair<Int, SdkConfiguration>, Any>(6)

    @JvmField
    val EMPTY_ON_ERROR = ConfigMapper<Throwable, Any>(7)

    @JvmField
    val SEGMENT_COUNT = ConfigMapper<Map<String, QueryState>, Int>(8)

    @JvmField
    val CONNECTIVITY_STATUS =
      ConfigMapper<NetworkConnectivityProvider.Status, NetworkConnectivityProvider.Status>(9)

    @JvmField
    val STATE_SYNC_TIMER = ConfigMapper<arrow.core.Tuple4<Any?, Any?, SdkConfiguration, Boolean>, Any>(10)

    @JvmField
    val EVENTS_CACHE_SIZE_LIMIT = ConfigMapper<SdkConfiguration, Int>(11)

    @JvmField
    val API_SOURCE =
      ConfigMapper<Map<*, *>, Pair<Map<*, *>, ThirdPartyDataProvider.Source>>(12)

    @JvmField
    val SKIP_BLOB_TOO_BIG = ConfigMapper<Throwable, Any>(13)
  }
}
