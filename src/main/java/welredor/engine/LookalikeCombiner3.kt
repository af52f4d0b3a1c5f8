/*
 * Packs three combined stream values, plus the fixed scriptSource and schedulers flag, into a
 * LookalikeInputs.
 */
package welredor.engine

import com.welredor.android.engine.model.LookalikeData
import tuples.LookalikeInputs

internal class LookalikeCombiner3<T1 : Any, T2 : Any, T3 : Any, R : Any>(
    private val scriptSource: ScriptSource,
    private val schedulers: Boolean
) : io.reactivex.functions.Function3<T1, T2, T3, R> {
    /**
     * Inputs must arrive in the order segments map, LookalikeData, then Boolean; a mismatch fails
     * a cast at runtime.
     */
    override fun apply(
        t1: T1,
        t2: T2,
        t3: T3
    ): R = LookalikeInputs(
        scriptSource,
        schedulers,
        t1 as Map<String, List<String>>,
        t2 as LookalikeData,
        t3 as Boolean
    ) as R
}
