package com.welredor.android.event.api.model

/**
 * What the content classifier says about a page.
 */
data class WatsonInformation(
  val entities: List<String>? = null,
  val keywords: List<String>? = null,
  val concepts: List<String>? = null,
  val taxonomy: List<String>? = null
)
