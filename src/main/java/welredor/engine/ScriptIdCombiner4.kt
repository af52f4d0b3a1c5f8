/*
 * Builds a ScriptIdInputs from four combined stream values, placing first the scriptId fixed at
 * construction.
 */
package welredor.engine

import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState.EventSyncQueryState
import tuples.ScriptIdInputs

internal class ScriptIdCombiner4<T1 : Any, T2 : Any, T3 : Any, T4 : Any, R : Any>(
    private val scriptId: String
) : io.reactivex.functions.Function4<T1, T2, T3, T4, R> {
    override fun apply(
        t1: T1,
        t2: T2,
        t3: T3,
        t4: T4
    ): R {
        // The first input is a Pair of a ScriptSource and a nullable list, split here; a null list
        // is passed on as it is.
        val (scriptSource, jsonProperties) = t1 as Pair<ScriptSource, List<*>?>
        return ScriptIdInputs(
            scriptId,
            scriptSource,
            jsonProperties,
            t2 as Map<String, EventSyncQueryState>,
            t3 as LookalikeData,
            t4 as Boolean
        ) as R
    }
}
