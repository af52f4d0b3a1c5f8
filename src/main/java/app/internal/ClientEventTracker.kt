package app.internal

import com.welredor.android.EventProperties
import com.welredor.android.EventType
import com.welredor.android.event.api.model.ClientInfo

/**
 * A client event tracker.
 */
interface ClientEventTracker {

    /**
     * Track an event.
     */
    fun track(name: String, properties: EventProperties?, clientInfo: ClientInfo, viewId: String, eventType: EventType)

    /**
     * Track an event without properties.
     */
    fun track(name: String, clientInfo: ClientInfo, viewId: String, eventType: EventType)
}
