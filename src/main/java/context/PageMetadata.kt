package context

import android.net.Uri
import com.welredor.android.event.api.model.ClientInfo

/**
 * The page being viewed: what events carry as their client information while the page is open.
 */
class PageMetadata(
  private val domain: String?,
  private val type: String,
  private val userAgent: () -> String?
) : ClientInfoProvider {
  /**
   * Volatile: set on one thread, read by events on another.
   */
  @Volatile var viewId: String? = null
  @Volatile var title: String? = null
  @Volatile var url: Uri? = null
  @Volatile var referrer: Uri? = null

  /**
   * The url's host, when present, wins over domain.
   */
  override fun clientInfo(): ClientInfo =
    ClientInfo(url?.host ?: domain, url?.toString(), referrer?.toString(), type, userAgent(), title)
}
