/*
 * Packs four unrelated Rx mapping behaviours behind one Function, chosen by the integer type given
 * at construction. The target and argument are cast to whatever that branch expects. Type 0 turns
 * a mapped value into an optional keyed pair, type 1 loads lookalike data with retry and fallback,
 * and type 2 forwards to a state update. Any other value builds a third-party cache lookup. Only
 * types 0 and 2 read the incoming value.
 */
package engine

import app.internal.StreamMapper
import app.thirdparty.ApiThirdPartyDataProvider
import arrow.core.None
import arrow.core.Some
import arrow.core.toOption
import com.welredor.android.engine.EngineMapper
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.lookalike.LookalikeDataProviderImpl
import com.welredor.android.state.StateSynchroniserImpl
import com.welredor.android.thirdparty.ThirdPartyCacheCallable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

/** Rx function shared by several pipelines; [type] selects the behaviour. */
internal class SwitchedFunction(private val target:Any, private val argument:Any, private val type:Int) : Function<Any?, Any?> {
    /**
     * Every cast is unchecked, so a target or argument of the wrong class fails with
     * ClassCastException only when apply runs, not at construction.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any?):Any? {
        return when (type) {
            // Example: with argument "age", a target returning 5 yields a Maybe of ("age", 5),
            // while a target returning null yields an empty Maybe.
            0 -> {
                // Pairs the mapped value with the key, or completes empty when nothing was mapped
                when (val option = (target as (Any?)->Any?)(value).toOption()) {
                    is None -> Maybe.empty<Pair<String, Any>>()
                    is Some -> Maybe.just((argument as String) to option.t)
                }
            }
            // The incoming value is ignored; errors are first retried via the provider's
            // errorRetry transformer, and any error left is handed to an EngineMapper built from
            // the argument.
            1-> {
                (target as LookalikeDataProviderImpl).getLookalikesAndPersist()
                    .compose((target as LookalikeDataProviderImpl).errorRetry.retryWhenConnected<LookalikeData>())
                    .onErrorResumeNext(EngineMapper(argument as LookalikeData, 8))
            }
            // The value must be a Pair and the argument an ObjectRef, which the synchroniser
            // receives together.
            2 -> {
                (target as StateSynchroniserImpl).applyStateUpdate(argument as Ref.ObjectRef<Any?>, value as Pair<*, *>)
            }
            else -> {
                // Default branch for every type other than 0, 1 and 2; the callable runs on
                // subscription with the argument map, and its result is mapped by toCacheSource.
                Single.fromCallable(ThirdPartyCacheCallable(target as ApiThirdPartyDataProvider, argument as Map<String, String>))
                    .map(StreamMapper.toCacheSource)
            }
        }
    }
}
