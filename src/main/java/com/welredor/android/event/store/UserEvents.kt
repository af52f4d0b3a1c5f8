package com.welredor.android.event.store

import com.welredor.android.event.db.model.EventEntity

/**
 * A user's events: those already sent (the history the scripts start from) and those not yet.
 */
data class UserEvents(val cached: List<EventEntity>, val unprocessed: List<EventEntity>)
