package com.welredor.android.engine.model

/**
 * An event as the scripts see it.
 */
data class Event(
  val name: String,
  val properties: Map<String, Any?>,
  val time: String,
  val sessionId: String?,
  val viewId: String?,
  val segments: List<Int>? = null
)
