package com.welredor.android.thirdparty.db.model

import java.util.Date

/**
 * A use of third-party segments for a user (source to segments), kept until it is published.
 */
data class ThirdPartyDataUsageEntity(
  val id: Long = 0L,
  val time: Date,
  val userId: String?,
  val tpdSegments: Map<String, Any>
)
