/*
 * Tracks one page view as a small state machine. resume moves Paused to Resumed, pause moves it
 * back, and close moves any Active state to Idle. Building the object sends the opening event
 * through the tracker. While Resumed, an engagement event stream derived from engagementEnabled
 * and intervalSingle is subscribed and its events go to the tracker. Pausing disposes that stream
 * and adds the elapsed clock time to accumulatedTime. Once Idle, every method leaves the state
 * unchanged and sends nothing.
 */
package app.internal

import com.welredor.android.EventProperties
import com.welredor.android.EventType
import com.welredor.android.event.api.model.ClientInfo
import kotlin.math.max
import io.reactivex.Single
import io.reactivex.Observable

internal class PageviewSessionImpl(
  val engagementEnabled: Single<Boolean>,
  eventName: String,
  val engagementEventName: String,
  val completeEventName: String,
  val clientInfo: ClientInfo,
  val serverEventTracker: ClientEventTracker,
  val intervalSingle: Single<Long>,
  val viewId: ViewId,
  val eventProperties: EventProperties,
  val clock: () -> Long
) : PageviewSession {

  /**
   * Nothing runs until resume subscribes, and each resume subscribes to this whole chain again.
   */
  val intervalEvents: Observable<Pair<Long, Long>> =
    engagementEnabled.filter(EngagementEnabledFilter.ENGAGEMENT_ENABLED)
      .flatMap(EngagementIntervalFunction(this, 1))
      .filter(IntervalDesiredFilter.ENGAGEMENT_INTERVAL)
      .flatMapObservable(IntervalEventStreamMapper.ENGAGEMENT_EVENTS)

  // Changes must be synchronized
  var state: SessionState = SessionState.Active.Paused(0L, 0L, 0f)
  /**
   * Holds the engagement subscription of the current Resumed period and stays null until the first
   * resume.
   */
  var subscription: io.reactivex.disposables.Disposable? = null

  init {
    // This runs after state is set to Paused, so the Active branch of track sends the opening
    // event.
    track(eventName, eventProperties)
  }

  override fun close() {
    state = when (val currentState = state) {
      is SessionState.Idle -> currentState
      is SessionState.Active -> {
        // Disposing first stops engagement events before the completion event is produced.
        subscription?.dispose()
        // The mapper receives the last Active state, including its totals, before the state
        // becomes Idle.
        engagementEnabled.subscribe(CompleteEventMapper(this, currentState, 0))
        SessionState.Idle
      }
    }
  }

  override fun pause() {
    state = when (val currentState = state) {
      is SessionState.Active.Resumed -> {
        subscription?.dispose()
        // For example, resumed at 1000 with 2000 already accumulated and now at 4000, the total
        // becomes 3000 + 2000 = 5000.
        val currentTimeStamp = clock.invoke()
        val elapsedTime =
          (currentTimeStamp - currentState.resumedTimeStamp) + currentState.accumulatedTime
        SessionState.Active.Paused(
          elapsedTime,
          currentState.accumulatedIntervals,
          currentState.percentageViewed
        )
      }
      else -> currentState
    }
  }

  override fun resume() {
    state = when (val currentState = state) {
      is SessionState.Active.Paused -> {
        // Any earlier subscription was already disposed by pause, or was never made, so replacing
        // it drops nothing.
        subscription = intervalEvents.map(
          TrackingPipelineFunction(currentState, 0)
        )
          .subscribe(ServerSideTrackerConsumer(this, 0))
        val resumedTime = clock.invoke()
        SessionState.Active.Resumed(
          resumedTime,
          currentState.accumulatedTime,
          currentState.accumulatedIntervals,
          currentState.percentageViewed
        )
      }
      else -> currentState
    }
  }

  override fun updateContentPercentageViewed(percentage: Float) {
    state = when (val currentState = state) {
      is SessionState.Active -> {
        // Values outside 0 to 1, including NaN, throw IllegalStateException, but only while
        // Active; Idle ignores any value. For example, 0.6 followed by 0.4 keeps 0.6.
        check(percentage in 0f..1f) {
          "Percentage must be within the range of 0 to 1, actual value: $percentage"
        }
        // Only the highest percentage reached is kept
        withAccumulated(currentState, percentageViewed = max(currentState.percentageViewed, percentage))
      }
      is SessionState.Idle -> currentState
    }
  }

  override fun track(eventName: String) {
    track(eventName, null)
  }

  override fun track(eventName: String, properties: EventProperties?) {
    // While Idle, events are silently dropped.
    when (state) {
      is SessionState.Active -> serverEventTracker.track(
        eventName,
        properties,
        clientInfo,
        viewId.s,
        EventType.SERVER_SIDE
      )
      is SessionState.Idle -> Unit
    }
  }

  /**
   * Keeps the concrete subtype, including resumedTimeStamp, and replaces only the given totals.
   */
  fun withAccumulated(
    state: SessionState.Active,
    accumulatedTime: Long = state.accumulatedTime,
    accumulatedIntervals: Long = state.accumulatedIntervals,
    percentageViewed: Float = state.percentageViewed
  ): SessionState.Active = when (state) {
    is SessionState.Active.Paused -> state.copy(
      accumulatedTime = accumulatedTime,
      accumulatedIntervals = accumulatedIntervals,
      percentageViewed = percentageViewed
    )
    is SessionState.Active.Resumed -> state.copy(
      accumulatedTime = accumulatedTime,
      accumulatedIntervals = accumulatedIntervals,
      percentageViewed = percentageViewed
    )
  }

  /**
   * Paused totals include all viewed time. For Resumed, accumulatedTime leaves out the time since
   * resumedTimeStamp until pause adds it.
   */
  sealed class SessionState {
    object Idle : SessionState()

    sealed class Active(
      open val accumulatedTime: Long,
      open val accumulatedIntervals: Long,
      open val percentageViewed: Float
    ) : SessionState() {
      data class Paused(
        override val accumulatedTime: Long,
        override val accumulatedIntervals: Long,
        override val percentageViewed: Float
      ) : Active(accumulatedTime, accumulatedIntervals, percentageViewed)

      data class Resumed(
        val resumedTimeStamp: Long,
        override val accumulatedTime: Long,
        override val accumulatedIntervals: Long,
        override val percentageViewed: Float
      ) : Active(accumulatedTime, accumulatedIntervals, percentageViewed)
    }
  }
}
