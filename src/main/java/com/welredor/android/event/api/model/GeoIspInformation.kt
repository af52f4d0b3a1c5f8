package com.welredor.android.event.api.model

/**
 * Where the user's IP address is, and whose network it belongs to.
 */
data class GeoIspInformation(val geo: Map<String, Any?>?, val isp: Map<String, Any?>?)
