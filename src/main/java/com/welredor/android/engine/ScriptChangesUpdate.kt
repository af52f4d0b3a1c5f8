/*
 * Reloads a script into the script engine for one user. The user's query states and segments are
 * read from the event sync manager when the update runs, not when it is constructed. Each lookup
 * falls back to an empty collection unless the stored pair belongs to this user.
 */
package com.welredor.android.engine

import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import engine.UserIdAndSessionId
import scriptengine.ScriptEngine

private class ScriptChangesUpdate(
    private val engine: ScriptEngine,
    private val userIdAndSessionId: UserIdAndSessionId,
    private val script: String,
    private val eventSyncManager: EventSyncManager,
    private val events: List<Event>,
    private val thirdPartyData: Map<String, List<String>>,
    private val lookalikeData: LookalikeData,
    private val maxCachedEvents: Int
) : () -> Unit {

    override fun invoke() {
        val userId = userIdAndSessionId.userId
        val sessionId = userIdAndSessionId.sessionId

        // A null stored value becomes None, and a pair for another user is filtered out; both
        // cases yield an empty map.
        val queryStates = eventSyncManager.queryStatesForUser.get().toOption().filter {
            it.first == userIdAndSessionId.userId
        }.map { it.second }.getOrElse { emptyMap() }

        // blockingFirst holds the calling thread until the observable emits its first value.
        val segments = eventSyncManager.segmentStateProvider.segmentStateObservable().blockingFirst()
            .toOption()
            .filter { it.first == userIdAndSessionId.userId }
            .map { it.second }
            .getOrElse { emptySet() }

        // The given events go in as the cached list, and the unprocessed list is empty.
        engine.updateScript(userId, sessionId, script, queryStates, events, emptyList(), thirdPartyData, segments, lookalikeData, maxCachedEvents)
    }
}
