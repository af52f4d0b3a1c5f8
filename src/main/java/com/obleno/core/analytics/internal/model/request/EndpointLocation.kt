package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** The location of an analytics endpoint (the device); every field may be unknown. */
@JsonClass(generateAdapter = true)
class EndpointLocation {
    /**
     * The JSON keys are capitalised; Moshi leaves null fields out unless serializeNulls is set.
     */
    @Json(name = "City")
    var city: String? = null
    @Json(name = "Country")
    var country: String? = null
    @Json(name = "Latitude")
    var latitude: Double? = null
    @Json(name = "Longitude")
    var longitude: Double? = null
    @Json(name = "PostalCode")
    var postalCode: String? = null
    @Json(name = "Region")
    var region: String? = null
}
