/*
 * Defines the lifecycle of a page view session (pause, resume, close) plus progress updates and
 * event tracking.
 */
package app.internal

import com.welredor.android.EventProperties
import java.io.Closeable

internal interface PageviewSession : Closeable {
  fun pause()

  fun resume()

  fun updateContentPercentageViewed(percentage: Float)

  fun track(eventName: String)

  fun track(eventName: String, properties: EventProperties?)
}
