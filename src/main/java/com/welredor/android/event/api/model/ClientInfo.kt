package com.welredor.android.event.api.model

/**
 * The page an event belongs to and the client it was sent from.
 */
data class ClientInfo(
  val domain: String?,
  val url: String?,
  val referrer: String?,
  val type: String,
  val userAgent: String?,
  val title: String?
)
