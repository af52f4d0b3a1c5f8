package com.obleno.common.analytics

/** Receives the SDK's analytics events. */
interface AnalyticsCollector {

    /**
     * The severity each AnalyticsEvent carries.
     */
    enum class Level { DEBUG, INFO, ERROR }

    fun log(analyticsEvent: AnalyticsEvent)
}
