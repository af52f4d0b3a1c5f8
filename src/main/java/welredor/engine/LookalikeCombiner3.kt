package welredor.engine

import com.welredor.android.engine.model.LookalikeData
import script.ScriptProvider
import tuples.LookalikeInputs

/**
 * Unchecked casts: the inputs must arrive in the order segments map, LookalikeData, Boolean, or
 * apply throws ClassCastException.
 */
internal class LookalikeCombiner3<T1, T2, T3, R>(
    private val scriptSource: ScriptProvider,
    private val schedulers: Boolean
) : io.reactivex.functions.Function3<T1, T2, T3, R> {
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
