/*
 * Keeps the user id and replaces the user's query-state map with the integer segment list that
 * segments() derives from it. For example, a pair of user "u" and its map becomes "u" paired with
 * that list.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.segments

private object SegmentsForUser : (Pair<String, Map<String, QueryState.EventSyncQueryState>>) -> Pair<String, List<Int>> {
    override fun invoke(input: Pair<String, Map<String, QueryState.EventSyncQueryState>>): Pair<String, List<Int>> {
        val (userId, queryStates) = input
        val segments = segments(queryStates)
        return userId to segments
    }
}
