package com.obleno.common.analytics

/** A destination of analytics events (a batching uploader). */
interface AnalyticsConnector {
    /**
     * Takes one event at a time.
     */
    fun onLog(analyticsEvent: AnalyticsEvent)

    /**
     * The cue to send what onLog gathered.
     */
    fun onSend()
}
