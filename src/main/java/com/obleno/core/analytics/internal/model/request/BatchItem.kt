/*
 * Request body wrapper that Moshi serializes as one "BatchItem" property mapping string keys to
 * EventsBatch values.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BatchItem(
    @Json(name = "BatchItem")
    val eventsBatchMap: Map<String, EventsBatch>
)
