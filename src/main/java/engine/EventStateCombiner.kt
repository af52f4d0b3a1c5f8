/*
 * Bundles the latest user events, properties, lookalike data, connectivity flag and edge event
 * count into one Tuple7. The user and session pair and the edge mode flag are fixed at
 * construction and added to each result. The class serves as an Rx Function5.
 */
package engine

import arrow.core.Tuple7
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.event.store.UserEvents
import io.reactivex.functions.Function5

internal class EventStateCombiner<T1 : Any, T2 : Any, T3 : Any, T4, T5, R : Any>(
    private val userIdAndSessionId: UserIdAndSessionId,
    private val isEdgeMode: Boolean
) : Function5<UserEvents, Map<String, Any>, LookalikeData, Boolean, @ParameterName(name = "edgeEventCount") Int,
        Tuple7<UserIdAndSessionId, Boolean, UserEvents, Map<String, Any>, LookalikeData, Boolean, Int>> {

    /**
     * Tuple order is positional: the two constructor values come first, then the five inputs in
     * argument order. Reordering shifts every component that readers take.
     */
    override fun apply(
        events: UserEvents,
        properties: Map<String, Any>,
        lookalikes: LookalikeData,
        isConnected: Boolean,
        edgeEventCount: Int
    ): Tuple7<UserIdAndSessionId, Boolean, UserEvents, Map<String, Any>, LookalikeData, Boolean, Int> = Tuple7(
        userIdAndSessionId,
        isEdgeMode,
        events,
        properties,
        lookalikes,
        isConnected,
        edgeEventCount
    )
}
