/*
 * Builds a ScriptSourceCombination from six combined stream values and a fixed ScriptSource.
 * Unlike the other combiners, its type parameters have no Any bound, so nullable types are
 * allowed.
 */
package welredor.engine

import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState.EventSyncQueryState
import tuples.ScriptSourceCombination

internal class ScriptSourceCombiner7<T1, T2, T3, T4, T5, T6, R>(
    private val scriptSource: ScriptSource
) : io.reactivex.functions.Function6<T1, T2, T3, T4, T5, T6, R> {
    override fun apply(
        t1: T1,
        t2: T2,
        t3: T3,
        t4: T4,
        t5: T5,
        t6: T6
    ): R {
        val scriptId = t1 as String
        // The second input must be a Triple. Its components go to sdkState, the second slot and
        // persistedStateTuple; persistedStateTuple is passed on even when it is null.
        val (sdkState, eventsAndOrDataJsonProperties, persistedStateTuple) = t2 as Triple<
                Map<String, EventSyncQueryState>,
                com.welredor.android.event.d_2.a_2,
                Pair<*, *>?
                >
        val segments = t3 as Map<String, List<String>>
        val lookalikeData = t4 as LookalikeData
        val flag = t5 as Boolean
        val maxItems = t6 as Int

        return ScriptSourceCombination(
            scriptId,
            scriptSource,
            sdkState,
            eventsAndOrDataJsonProperties,
            segments,
            lookalikeData,
            persistedStateTuple,
            flag,
            maxItems
        ) as R
    }
}
