package com.obleno.common.analytics

import java.util.UUID

/** The id that ties the analytics events of one ad request or ad break together. */
class AnalyticsLifecycle @JvmOverloads constructor(
    val customData: AnalyticsCustomData? = null,
    val id: String = UUID.randomUUID().toString()
)
