/*
 * Builds a ScriptUpdateInputs from five combined stream values plus the fixed scriptId; it works
 * like ScriptIdCombiner4 but takes a segments map and a trailing Int.
 */
package welredor.engine

import com.welredor.android.engine.model.LookalikeData
import tuples.ScriptUpdateInputs

internal class ScriptIdCombiner5<T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, R : Any>(
    private val scriptId: String
) : io.reactivex.functions.Function5<T1, T2, T3, T4, T5, R> {
    override fun apply(
        t1: T1,
        t2: T2,
        t3: T3,
        t4: T4,
        t5: T5
    ): R {
        // Inputs are cast by position, in the order Pair, map of string lists, LookalikeData,
        // Boolean, Int.
        val (scriptSource, jsonProperties) = t1 as Pair<ScriptSource, List<*>?>
        return ScriptUpdateInputs(
            scriptId,
            scriptSource,
            jsonProperties,
            t2 as Map<String, List<String>>,
            t3 as LookalikeData,
            t4 as Boolean,
            t5 as Int
        ) as R
    }
}
