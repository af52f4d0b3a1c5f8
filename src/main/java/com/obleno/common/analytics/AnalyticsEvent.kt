package com.obleno.common.analytics

/**
 * One analytics event: its id (e.g. "request-ads"), its category (e.g. "ADRET"), its level, its own
 * parameters and the parameters of the integrator's custom data. The callers name the constructor
 * parameters name, namespace, level, customParams (the event's own parameters) and parentParams
 * (the custom data), or pass them in that order.
 */
class AnalyticsEvent @JvmOverloads constructor(
    name: String,
    namespace: String,
    level: AnalyticsCollector.Level,
    customParams: Map<String, Any?>?,
    parentParams: Map<String, Any?>? = null
) {
    /**
     * The constructor's customParams become params and its parentParams become customParams;
     * params is never null, customParams may be.
     */
    val id: String = name
    val category: String = namespace
    val level: AnalyticsCollector.Level = level

    /** The event's own parameters. */
    val params: Map<String, Any?> = customParams ?: emptyMap()

    /** The parameters of the integrator's custom data, if any. */
    val customParams: Map<String, Any?>? = parentParams

    /**
     * Prints the event's own parameters before the custom data.
     */
    override fun toString(): String = "AnalyticsEvent($id, $category, $level, $params, $customParams)"
}
