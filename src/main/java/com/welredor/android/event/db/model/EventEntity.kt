package com.welredor.android.event.db.model

import java.util.Date

/**
 * A tracked event as the engine stores it until it is sent; [permutiveId] is the id the server
 * gave it, null while it is unsent.
 */
data class EventEntity(
  val id: Long = 0L,
  val userId: String,
  val name: String,
  val time: Date,
  val sessionId: String?,
  val visitId: String?,
  val segments: List<Int>,
  val properties: Map<String, Any?>,
  val permutiveId: String? = null
)
