package com.welredor.android.thirdparty.api.model

import java.util.Date

/**
 * A third-party data usage as the usage endpoint takes it.
 */
data class ThirdPartyDataUsageBody(val userId: String?, val time: Date, val tpdSegments: Map<String, Any>)
