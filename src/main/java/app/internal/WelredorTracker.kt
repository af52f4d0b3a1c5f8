/*
 * Extends TrackerContext and Closeable into the main tracker contract. It starts page and video
 * tracking, each returning a handle for that view, and sets the page title, URL, referrer,
 * developer mode and identity. It also exposes the event tracker, current metrics and the triggers
 * provider.
 */
package app.internal

import android.net.Uri
import com.welredor.android.Alias
import com.welredor.android.EventProperties
import com.welredor.android.metrics.SdkMetrics
import java.io.Closeable

internal interface WelredorTracker : TrackerContext, Closeable {

  fun eventTracker(): EventTracker

  fun trackPage(
    properties: EventProperties,
    title: String?,
    url: Uri?,
    referrer: Uri?
  ): PlaybackTracker

  fun createVideoTracker(
    duration: Long,
    properties: EventProperties,
    title: String?,
    url: Uri?,
    referrer: Uri?
  ): Player

  fun setTitle(title: String)

  fun setUrl(url: Uri)

  fun setReferrer(referrer: Uri)

  fun setDeveloperMode(developerMode: Boolean)

  fun setIdentity(id: String)

  fun setIdentity(userIdentities: List<Alias>)

  fun getCurrentMetrics(): SdkMetrics

  fun triggersProvider(): ActionService
}
