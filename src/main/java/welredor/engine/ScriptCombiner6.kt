/*
 * Builds a ScriptCombination from six combined stream values and a fixed ScriptSource, for use
 * with RxJava's six-source combining operators.
 */
package welredor.engine

import arrow.core.Either
import com.welredor.android.engine.model.LookalikeData
import tuples.ScriptCombination
import tuples.ScriptStateTuple

internal class ScriptCombiner6<T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, T6 : Any, R : Any>(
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
        // Each input is cast by position, so the sources must come in this order: String,
        // ScriptStateTuple, segments map, LookalikeData, Boolean, Int.
        val fromCache = t1 as String
        val scriptStateTuple = t2 as ScriptStateTuple<Either<*, *>, List<*>, List<*>, Pair<*, *>>
        val segments = t3 as Map<String, List<String>>
        val lookalikeData = t4 as LookalikeData
        val flag = t5 as Boolean
        val maxItems = t6 as Int
        // Destructuring takes the tuple's components in order; the fourth is passed after
        // lookalikeData, not next to the other three.
        val (scriptState, overriddenScriptState, scriptJsonProperties, persistedStateTuple) = scriptStateTuple

        return ScriptCombination(
            fromCache,
            scriptSource,
            scriptState,
            overriddenScriptState,
            scriptJsonProperties,
            segments,
            lookalikeData,
            persistedStateTuple,
            flag,
            maxItems
        ) as R
    }
}
