package com.welredor.android.metrics

/**
 * Counters of the engine's work since it started.
 */
data class SdkMetrics(
  val eventsTracked: Int = 0,
  val eventsPublished: Int = 0,
  val scriptsLoaded: Int = 0,
  val errorsReported: Int = 0
)
