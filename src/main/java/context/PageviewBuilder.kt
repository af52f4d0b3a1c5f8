package context

import android.net.Uri

/**
 * Sets the page that a tracker is opened on.
 */
interface PageviewBuilder {
  /**
   * Takes a ViewId, while PageMetadata keeps viewId as a String.
   */
  fun setViewId(viewId: app.internal.ViewId)
  fun setTitle(title: String?)
  fun setUrl(url: Uri?)
  fun setReferrer(referrer: Uri?)
}
