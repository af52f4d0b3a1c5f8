/*
 * Reacts to memory trim levels and exposes a monitoring Completable.
 */
package app.memory

import io.reactivex.Completable
import java.io.Closeable

internal interface ApplicationStateTracker : Closeable {

    fun trimMemory(level: Int)

    fun monitor(): Completable
}
