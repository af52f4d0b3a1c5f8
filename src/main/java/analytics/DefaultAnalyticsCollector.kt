package analytics

import com.obleno.common.analytics.AnalyticsCollectorForModules
import com.obleno.common.analytics.AnalyticsConnector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger

/**
 * The SDK's analytics collector: keeps the last events it received (at most MAX_EVENTS) and hands
 * each one to its connectors.
 */
class DefaultAnalyticsCollector : AnalyticsCollectorForModules {

    private val eventList = ArrayDeque<AnalyticsEvent>()
    private val connectors = mutableListOf<AnalyticsConnector>()

    /**
     * The copy is taken under the lock, so callers can iterate it while new events keep arriving.
     */
    override val events: List<AnalyticsEvent>
        get() = synchronized(eventList) { eventList.toList() }

    override fun log(analyticsEvent: AnalyticsEvent) {
        DefaultLogger.d(TAG, analyticsEvent.toString())
        synchronized(eventList) {
            eventList.addLast(analyticsEvent)
            // Evicts the oldest first. With MAX_EVENTS at 500, the 501st event drops the first.
            while (eventList.size > MAX_EVENTS) eventList.removeFirst()
        }
        // Connectors are called on a snapshot outside the lock, so onLog may add or remove
        // connectors without a concurrent modification.
        synchronized(connectors) { connectors.toList() }.forEach { it.onLog(analyticsEvent) }
    }

    override fun addConnector(connector: AnalyticsConnector) {
        // A connector added twice still gets each event only once.
        synchronized(connectors) { if (connector !in connectors) connectors.add(connector) }
    }

    override fun removeConnector(connector: AnalyticsConnector) {
        synchronized(connectors) { connectors.remove(connector) }
    }

    override fun send() {
        synchronized(connectors) { connectors.toList() }.forEach { it.onSend() }
    }

    companion object {
        private const val TAG = "AnalyticsCollector"
        const val MAX_EVENTS = 500
    }
}
