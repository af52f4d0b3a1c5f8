package com.welredor.android.state

/**
 * The last query state sent to the server for a user.
 */
data class PersistedState(val userId: String, val state: String)
