/*
 * Starts a page view session as soon as it is constructed and then forwards playback calls to it.
 * The constructor writes the view fields onto the shared metadata. It then derives two Singles
 * from the configuration stream, one saying whether engagement is enabled and one giving the
 * engagement interval, each with a timeout and a fallback. These, the client info and fixed event
 * names go to the factory, and the new session is resumed immediately. Every later call is
 * forwarded under a lock on this instance.
 */
package app.internal

import android.net.Uri
import app.callbacks.ConfigurationProvider
import com.welredor.android.EventProperties
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.scopedTrackerDefaultCreator
import context.ClientInfoProvider
import context.PageMetadata
import java.util.concurrent.TimeUnit
import io.reactivex.Single

/**
 * timeout is in milliseconds and applies to each configuration lookup separately.
 */
internal class LockedPageviewTracker(
  private val viewId: String,
  metadata: PageMetadata,
  clientInfoProvider: ClientInfoProvider,
  title: String? = null,
  url: Uri? = null,
  referrer: Uri? = null,
  eventTracker: ClientEventTracker,
  configProvider: ConfigurationProvider,
  timeout: Long = 500,
  properties: EventProperties,
  clock: () -> Long,
  pageviewSessionFactory: (
    Single<Boolean>,
    String,
    String,
    String,
    ClientInfo,
    ClientEventTracker,
    Single<Long>,
    ViewId,
    EventProperties,
    () -> Long
  ) -> PageviewSession = scopedTrackerDefaultCreator
) : PlaybackTracker {


  private val pageviewSession: PageviewSession

  init {
    // The metadata object is mutated in place, so anything else holding it sees this view's id,
    // title, url and referrer.
    metadata.also {
      it.viewId = viewId
      it.title = title
      it.url = url
      it.referrer = referrer
    }

    // An error or a missed timeout gives false, and first(false) also covers a stream that
    // completes empty.
    val engagementEnabled = configProvider.configuration.map(ConfigFunction.ENGAGEMENT_ENABLED)
      .timeout(timeout, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation())
      .onErrorReturnItem(false)
      .first(false)

    val clientInfo = clientInfoProvider.clientInfo()

    // Uses the same fallbacks as above but yields 0 seconds.
    val engagementInterval =
      configProvider.configuration.map(ConfigMapper.ENGAGEMENT_EVENT_SECONDS)
        .timeout(timeout, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation())
        .onErrorReturnItem(0L)
        .first(0L)


    // The session is resumed right away, so timing starts at construction without a caller calling
    // resume.
    this.pageviewSession = pageviewSessionFactory(
      engagementEnabled,
      "Pageview",
      "PageviewEngagement",
      "PageviewComplete",
      clientInfo,
      eventTracker,
      engagementInterval,
      ViewId(viewId),
      properties,
      clock
    ).also(PageviewSession::resume)
  }

  /**
   * Every method locks on this, so calls from different threads apply the session's state changes
   * one at a time.
   */
  override fun close() =
    synchronized(this) { pageviewSession.close() }

  override fun pause() =
    synchronized(this) { pageviewSession.pause() }

  override fun resume() =
    synchronized(this) { pageviewSession.resume() }

  override fun track(eventName: String) =
    synchronized(this) { pageviewSession.track(eventName) }

  override fun track(eventName: String, properties: EventProperties?) =
    synchronized(this) { pageviewSession.track(eventName, properties) }

  override fun updatePercentageViewed(value: Float) =
    synchronized(this) { pageviewSession.updateContentPercentageViewed(value) }
}
