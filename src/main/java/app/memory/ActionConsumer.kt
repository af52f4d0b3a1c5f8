/*
 * A single RxJava Consumer whose behaviour is picked by kind: each branch casts target, and
 * usually the emitted value, to the types that branch expects and makes one call. Kinds 0 and 6
 * ignore the value.
 */
package app.memory

import android.database.sqlite.SQLiteBlobTooBigException
import app.thirdparty.ThirdPartyDataUsagePublisher
import arrow.core.Either
import com.welredor.android.engine.ScriptProviderImpl
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.identify.AliasPublisher
import com.welredor.android.internal.Sdk
import engine.UserIdMonitor
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import welredor.engine.ScriptUpdates

internal class ActionConsumer(
    private val target: Any,
    private val kind: Int
) : Consumer<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(p1: Any) {
        // A kind paired with the wrong target or value type fails with ClassCastException at the
        // cast. Any kind outside 0 to 6 falls into the last branch.
        when (kind) {
            0 -> (target as ApplicationStateTrackerImpl).pause()
            1 -> {
                val engine = target as ScriptUpdates
                // The Pair's first element becomes the first argument of updateData and its set
                // becomes the last, with the map and data in between.
                val (map, data, pair) = p1 as Triple<Map<String, Any>, LookalikeData, Pair<String, Set<String>>>
                engine.updateData(pair.first, map, data, pair.second)
            }
            2 -> ScriptProviderImpl.a(target as ScriptProviderImpl, p1 as String)
            3 -> (target as UserIdMonitor).eventDao.clearEventsOfUser(p1 as String)
            4 -> AliasPublisher.a(target as AliasPublisher, p1 as Either<*, *>)
            5 -> (target as Sdk).f().report("Error listening for segment changes", p1 as Throwable)
            // Resets the shared counter to zero, whatever value arrived.
            6 -> (target as Ref.IntRef).element = 0
            else -> {
                val publisher = target as ThirdPartyDataUsagePublisher
                // Oversized rows cannot be read back, so all stored usages are dropped
                if (p1 is SQLiteBlobTooBigException) {
                    publisher.dao.deleteAllUsages()
                }
            }
        }
    }
}
