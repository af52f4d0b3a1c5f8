package app.internal

import app.internal.PageviewSessionImpl.SessionState
import com.welredor.android.EventProperties
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit

/**
 * The steps of a pageview session's engagement stream: whether engagement is enabled, its interval
 * in seconds, a tick per interval, and the engagement and completion events.
 */
internal object EngagementEnabledFilter : Predicate<Boolean> {
  @JvmField
  val ENGAGEMENT_ENABLED: Predicate<Boolean> = this

  /**
   * Passes only true, so the stream goes on only while engagement is enabled.
   */
  override fun test(t: Boolean): Boolean = t
}

/**
 * Gives the session's engagement interval once engagement is enabled.
 */
internal class EngagementIntervalFunction(
  private val session: PageviewSessionImpl,
  private val count: Long
) : Function<Boolean, MaybeSource<Long>> {
  /**
   * A Maybe gives at most one value, so any count above 0 passes it and count 0 gives empty.
   */
  override fun apply(t: Boolean): MaybeSource<Long> = session.intervalSingle.toMaybe().take(count)
}

/**
 * singleElement never sees two items, because the source is a Maybe.
 */
private fun Maybe<Long>.take(count: Long): Maybe<Long> = toFlowable().take(count).singleElement()

internal object IntervalDesiredFilter : Predicate<Long> {
  @JvmField
  val ENGAGEMENT_INTERVAL: Predicate<Long> = this

  // An interval of zero or less means no engagement ticks are set up.
  override fun test(t: Long): Boolean = t > 0
}

/**
 * Emits (interval in seconds, number of the interval) at the end of each interval.
 */
internal object IntervalEventStreamMapper : Function<Long, ObservableSource<Pair<Long, Long>>> {
  @JvmField
  val ENGAGEMENT_EVENTS: Function<Long, ObservableSource<Pair<Long, Long>>> = this

  override fun apply(t: Long): ObservableSource<Pair<Long, Long>> =
    Observable.interval(t, t, TimeUnit.SECONDS).map { tick -> t to tick + 1 }
}

/**
 * Adds the intervals counted before the session was last paused: gives (interval, total).
 */
internal class TrackingPipelineFunction(
  private val paused: SessionState.Active.Paused,
  private val offset: Long
) : Function<Pair<Long, Long>, Pair<Long, Long>> {
  override fun apply(t: Pair<Long, Long>): Pair<Long, Long> =
    t.first to paused.accumulatedIntervals + t.second + offset
}

/**
 * Counts the interval in the session and sends its engagement event.
 */
internal class ServerSideTrackerConsumer(
  private val session: PageviewSessionImpl,
  private val offset: Long
) : Consumer<Pair<Long, Long>> {
  override fun accept(t: Pair<Long, Long>) {
    // Locks on the session, so this read and update of its state do not interleave with other code
    // that locks on it.
    synchronized(session) {
      val (interval, total) = t
      // A session that is no longer active ignores late ticks.
      val current = session.state as? SessionState.Active ?: return
      session.state = session.withAccumulated(current, accumulatedIntervals = total + offset)
      session.track(
        session.engagementEventName,
        aggregations(session, session.engagementEventName, interval * total, current.percentageViewed)
      )
    }
  }
}

/**
 * Sends the completion event of a closed session when engagement is enabled: the engaged time in
 * whole seconds (time counted before the last pause plus the time since the last resume) and the
 * highest percentage viewed.
 */
internal class CompleteEventMapper(
  private val session: PageviewSessionImpl,
  private val closedState: SessionState.Active,
  private val offset: Long
) : Consumer<Boolean> {
  override fun accept(engagementEnabled: Boolean) {
    // Nothing is sent when engagement is off.
    if (!engagementEnabled) return
    // Disposing the tick subscription stops further engagement events from it.
    session.subscription?.dispose()
    // In milliseconds: 4000 accumulated and a resume 2500 ms ago gives 6500.
    val accumulated = when (closedState) {
      is SessionState.Active.Paused -> closedState.accumulatedTime
      is SessionState.Active.Resumed ->
        closedState.accumulatedTime + (session.clock() - closedState.resumedTimeStamp)
    }
    // convert truncates, so 6500 ms gives 6 seconds.
    val engagedSeconds = TimeUnit.SECONDS.convert(accumulated + offset, TimeUnit.MILLISECONDS)
    // The aggregation is keyed by the engagement event name but sent under the complete event
    // name.
    session.track(
      session.completeEventName,
      aggregations(session, session.engagementEventName, engagedSeconds, closedState.percentageViewed)
    )
  }
}

/**
 * Builds on the session's properties and adds "aggregations", keyed by name, with completion and
 * engaged_time.
 */
private fun aggregations(
  session: PageviewSessionImpl,
  name: String,
  engagedSeconds: Long,
  completion: Float
): EventProperties =
  session.eventProperties.toBuilder()
    .with(
      "aggregations",
      EventProperties.from(name to EventProperties.from("completion" to completion, "engaged_time" to engagedSeconds))
    )
    .build()
