package com.obleno.common.analytics

/** The analytics collector that AdSDK hands to its modules (companions, video, plug-ins). */
interface AnalyticsCollectorForModules : AnalyticsCollector {

    /** Events logged so far, oldest first, until the connectors take them. */
    val events: List<AnalyticsEvent>

    /**
     * send() reaches only the connectors added here.
     */
    fun addConnector(connector: AnalyticsConnector)

    fun removeConnector(connector: AnalyticsConnector)

    /** Asks every connector to send what it holds. */
    fun send()
}
