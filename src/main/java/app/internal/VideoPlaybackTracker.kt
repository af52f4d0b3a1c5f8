/*
 * Tracks how far a video has been watched by keeping a paused, resumed or stopped state that
 * estimates the current position from clock time elapsed since the last resume. Each pause, play
 * and stop updates that state and reports the furthest position reached, as a fraction of the
 * duration, to a scoped tracker built by trackerFactory. Two of the factory's inputs come from the
 * configuration, each cut off after timeoutMillis and falling back to false or 0L. State changes
 * and event tracking run under a lock on this instance, and stop closes the tracker.
 */
package app.internal

import android.net.Uri

import app.callbacks.ConfigurationProvider

import com.welredor.android.EventProperties
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.scopedTrackerDefaultCreator

import context.ClientInfoProvider
import context.PageviewBuilder

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.max

internal class VideoPlaybackTracker(
  private val viewId: ViewId,
  pageview: PageviewBuilder,
  clientInfoProvider: ClientInfoProvider,
  title: String? = null,
  url: Uri? = null,
  referrer: Uri? = null,
  eventTracker: ClientEventTracker,
  configProvider: ConfigurationProvider,
  timeoutMillis: Long = 500L,
  properties: EventProperties,
  userId: String,
  sessionId: String,
  pageviewId: String,
  initialDuration: Long,
  private val clock: () -> Long,
  trackerFactory: (
    Single<Boolean>,
    String,
    String,
    String,
    ClientInfo,
    ClientEventTracker,
    Single<Long>,
    ViewId,
    EventProperties,
    () -> Long,
  ) -> PageviewSession = scopedTrackerDefaultCreator,
) : Player {
  /**
   * maxPosition in the active states is the furthest position reached so far; StoppedState is
   * final, since no transition leads out of it.
   */
  private sealed class PlaybackState {
    sealed class ActivePlaybackState(
      open val maxPosition: Long
    ) : PlaybackState() {
      data class Paused(
        override val maxPosition: Long,
        val pausedPosition: Long,
      ) : ActivePlaybackState(maxPosition)

      /**
       * The current position is clock() - resumedTimestamp + resumedPosition, which assumes clock
       * and positions share a unit; for example, resuming at 1000 when the clock reads 5000 gives
       * 4000 once the clock reads 8000.
       */
      data class Resumed(
        val resumedTimestamp: Long,
        val resumedPosition: Long,
        override val maxPosition: Long,
      ) : ActivePlaybackState(maxPosition)
    }

    object StoppedState : PlaybackState()
  }

  /**
   * The duration, updated through [setDuration].
   */
  private var duration = initialDuration.coerceAtLeast(0L)

  /**
   * The current state of the video playback.
   */
  private var state: PlaybackState = PlaybackState.ActivePlaybackState.Paused(0L, 0L)

  /**
   * The pageview is filled here before the tracker initializer below runs, because Kotlin runs
   * initializers in declaration order.
   */
  init {
    pageview.apply {
      setViewId(viewId)
      setTitle(title)
      setUrl(url)
      setReferrer(referrer)
    }
  }

  /**
   * The underlying scoped tracker.
   */
  private val tracker = trackerFactory.invoke(
    configProvider.configuration
      .map(selectCtvEngagementEnabled)
      .timeout(timeoutMillis, TimeUnit.MILLISECONDS, Schedulers.computation())
      .onErrorReturnItem(false)
      .first(false),
    userId,
    sessionId,
    pageviewId,
    clientInfoProvider.clientInfo(),
    eventTracker,
    configProvider.configuration
      .map(selectCtvEngagementSeconds)
      .timeout(timeoutMillis, TimeUnit.MILLISECONDS, Schedulers.computation())
      .onErrorReturnItem(0L)
      .first(0L),
    viewId,
    properties,
    clock,
  )

  private fun reportPercentageViewed(position: Long) {
    // A zero duration means it is unknown, and skipping here avoids dividing by zero.
    if (duration == 0L) {
      return
    }

    // Clamping keeps the ratio within 0..1; with a duration of 10000, a position of 12000 reports
    // 1.0.
    val finalPosition = position.coerceIn(0L..duration)

    val updateProgress = finalPosition.toFloat() / duration

    if (updateProgress > 1.0f || updateProgress < 0.0f) {
      return
    }

    tracker.updateContentPercentageViewed(updateProgress)
  }

  /**
   * Handles a pause of playback and reports the percentage viewed so far.
   */
  override fun pause() {
    synchronized(this) {
      tracker.pause()

      // Only a Resumed state changes here; pausing twice or after stop keeps the state as it is.
      val newState = when (val playbackState = state) {
        is PlaybackState.ActivePlaybackState.Paused -> playbackState
        PlaybackState.StoppedState -> playbackState
        is PlaybackState.ActivePlaybackState.Resumed -> {
          // Position reached since playback was resumed
          val resumedPosition = clock.invoke() - playbackState.resumedTimestamp + playbackState.resumedPosition

          // Return the new pause state and compute the viewed progress
          PlaybackState.ActivePlaybackState.Paused(
            max(resumedPosition, playbackState.maxPosition),
            resumedPosition,
          ).also {
            reportPercentageViewed(it.maxPosition)
          }
        }
      }

      // Update the current state
      state = newState
    }
  }

  /**
   * Starts or resumes playback of the media being observed.
   *
   * @param position The position to start playback at.
   */
  override fun play(position: Long?) {
    synchronized(this) {
      tracker.resume()

      // Negative positions become 0, and null means playback continues from the stored position.
      val pos = position?.coerceAtLeast(0L)

      val newState = when (val playbackState = state) {
        is PlaybackState.ActivePlaybackState.Paused -> {
          // From Paused(max=3000, paused=2000), play(null) resumes at 2000 with max 3000, while
          // play(5000) resumes at 5000 with max 5000.
          val resumedPosition = pos ?: playbackState.pausedPosition
          PlaybackState.ActivePlaybackState.Resumed(
            clock.invoke(),
            resumedPosition,
            max(pos ?: 0L, playbackState.maxPosition),
          ).also {
            reportPercentageViewed(it.maxPosition)
          }
        }

        is PlaybackState.ActivePlaybackState.Resumed -> {
          // The position reached so far is computed before a seek replaces it, so the progress
          // watched up to now still counts toward maxPosition.
          val currentPosition = clock.invoke() - playbackState.resumedTimestamp + playbackState.resumedPosition
          PlaybackState.ActivePlaybackState.Resumed(
            clock.invoke(),
            pos ?: currentPosition,
            max(pos ?: 0L, max(currentPosition, playbackState.maxPosition)),
          ).also {
            reportPercentageViewed(it.maxPosition)
          }
        }

        // After stop, play still resumes the tracker but keeps the stopped state.
        PlaybackState.StoppedState -> playbackState
      }

      // Update the current state
      state = newState
    }
  }

  override fun setDuration(duration: Long) {
    this.duration = duration.coerceAtLeast(0L)
  }

  override fun stop() {
    synchronized(this) {
      val newState = when (val playbackState = state) {
        is PlaybackState.ActivePlaybackState.Paused -> PlaybackState.StoppedState
        is PlaybackState.ActivePlaybackState.Resumed -> {
          // Only a Resumed state reports here, because the Paused state already reported its
          // progress when it was paused.
          val pausedPosition = (clock.invoke() - playbackState.resumedTimestamp + playbackState.resumedPosition)
          reportPercentageViewed(max(pausedPosition, playbackState.maxPosition))
          PlaybackState.StoppedState
        }
        PlaybackState.StoppedState -> playbackState
      }

      state = newState
      // The tracker is closed on every call, including repeated calls after the state is already
      // stopped.
      tracker.close()
    }
  }

  override fun track(eventName: String) {
    synchronized(this) {
      // The lock is reentrant, so the nested synchronized call in the two-argument overload does
      // not block.
      track(eventName, null)
    }
  }

  override fun track(eventName: String, properties: EventProperties?) {
    synchronized(this) {
      tracker.track(eventName, properties)
    }
  }
}
