/*
 * Pairs one Endpoint with a string-keyed map of Event values, under the JSON keys "Endpoint" and
 * "Events".
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class EventsBatch(
    @Json(name = "Endpoint")
    val endpoint: Endpoint,
    @Json(name = "Events")
    val events: Map<String, Event>
)
