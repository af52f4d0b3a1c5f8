package com.obleno.common.analytics

/**
 * One analytics event: its id (e.g. "request-ads"), its category (e.g. "ADRET"), its level, its
 * parameters and the integrator's custom parameters.
 */
class AnalyticsEvent @JvmOverloads constructor(
    val id: String,
    val category: String,
    val level: AnalyticsCollector.Level,
    val params: Map<String, Any>,
    val customParams: Map<String, Any>? = null
) {
    override fun toString(): String = "AnalyticsEvent($id, $category, $level, $params, $customParams)"
}
