/*
 * Predicate that keeps a pair only when its first element, the user id, equals the id given at
 * construction; the query-state map is ignored.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.QueryState

private class CurrentUserIdFilter(private val currentUserId: String) : (Pair<String, Map<String, QueryState.EventSyncQueryState>>) -> Boolean {
    override fun invoke(it: Pair<String, Map<String, QueryState.EventSyncQueryState>>): Boolean {
        return currentUserId == it.first
    }
}
