/*
 * Declares the script-side updates that EventEngine inherits: changes to user, session and data,
 * and a full script update that carries stored query state and events.
 */
package welredor.engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState.EventSyncQueryState

internal interface ScriptUpdates {
    fun updateUser(
        userId: String,
        sessionId: String,
        sessionEvents: List<Event>,
        segments: Map<String, List<String>>,
        tags: Set<String>,
        lookalikeData: LookalikeData,
        maxItems: Int,
    )

    /**
     * updateSession takes only the ids and session events. updateUser and updateScript also carry
     * segments, tags, lookalike data and maxItems. updateData leaves out the session and events.
     */
    fun updateSession(
        userId: String,
        sessionId: String,
        sessionEvents: List<Event>
    )

    fun updateData(
        userId: String,
        segments: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        tags: Set<String>
    )

    @Suppress("LongParameterList")
    fun updateScript(
        scriptId: String,
        scriptInjection: String,
        userId: String,
        queryState: Map<String, EventSyncQueryState>,
        queryStateStorage: List<Event>,
        sessionEvents: List<Event>,
        segments: Map<String, List<String>>,
        tags: Set<String>,
        lookalikeData: LookalikeData,
        maxItems: Int
    )
}
