/*
 * Sends one user's script, query states, events, third-party data, segments and lookalikes to the
 * engine in a single updateScript call. Every input is captured at construction, so each
 * invocation repeats the same full update. Only the set half of the segments pair reaches the
 * engine; its string half is dropped.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.event.store.UserEvents
import engine.UserIdAndSessionId
import mapper.EventMapper
import engine.Engine

private class EngineUpdate(
    private val userIdAndSessionId: UserIdAndSessionId,
    private val userEvents: UserEvents,
    private val segments: Pair<String, Set<String>>,
    private val engine: Engine,
    private val script: String,
    private val queryStates: Map<String, QueryState.EventSyncQueryState>,
    private val tpd: Map<String, List<String>>,
    private val lookalikes: LookalikeData,
    private val maxCachedEvents: Int
) : () -> Unit {

    override fun invoke() {
        val userId = userIdAndSessionId.userId
        val sessionId = userIdAndSessionId.sessionId
        // Cached and unprocessed events are both converted with EventMapper so the engine receives
        // its own event type, and the two lists stay separate.
        val cachedEvents = userEvents.cached.map(EventMapper::mapToEvent)
        val unprocessedEvents = userEvents.unprocessed.map(EventMapper::mapToEvent)

        val s = segments.second

        engine.updateScript(userId, sessionId, script, queryStates, cachedEvents, unprocessedEvents, tpd, s, lookalikes, maxCachedEvents)
    }
}
