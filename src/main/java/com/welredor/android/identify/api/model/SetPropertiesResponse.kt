package com.welredor.android.identify.api.model

/**
 * The answer to setting a user's alias properties: the user they now belong to.
 */
data class SetPropertiesResponse(val userId: String, val properties: Map<String, Any?> = emptyMap())
