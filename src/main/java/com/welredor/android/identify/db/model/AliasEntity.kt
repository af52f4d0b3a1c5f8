package com.welredor.android.identify.db.model

/**
 * A stored alias of the current user.
 */
data class AliasEntity(val tag: String, val id: String, val priority: Int? = null)
