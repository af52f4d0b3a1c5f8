package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A class that holds user-related information.
 * It represents the unique identifier of this endpoint user.
 */
@JsonClass(generateAdapter = true)
data class EndpointUser(


    /**
     * UserId
     * Unique identifier for this endpoint user.
     */
    @Json(name = "UserId")
    val userId: String

) {
    /**
     * Builds the same text the data class would generate, so logs show only userId.
     */
    override fun toString(): String = "EndpointUser(userId=$userId)"
}
