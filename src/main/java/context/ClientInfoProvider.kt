package context

import com.welredor.android.event.api.model.ClientInfo

/**
 * Gives the client information that events carry.
 */
interface ClientInfoProvider {
  fun clientInfo(): ClientInfo
}
