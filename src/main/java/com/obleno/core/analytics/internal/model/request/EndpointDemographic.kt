package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** The device and app of an analytics endpoint. */
@JsonClass(generateAdapter = true)
data class EndpointDemographic(
    @Json(name = "AppVersion")
    val appVersion: String? = null,
    @Json(name = "Make")
    val make: String? = null,
    @Json(name = "Model")
    val model: String? = null,
    @Json(name = "Platform")
    val platform: String? = null,
    @Json(name = "PlatformVersion")
    val platformVersion: String? = null
)
