/*
 * Holds a Closeable resource that startFunction opens and pause closes. monitor() merges two
 * streams. The first config value opens the resource if its startSdk flag is true, and every
 * trackActivity call opens it again. Each trim level at or above any configured trigger closes it.
 * Ending or disposing the merged Completable also closes it.
 */
package app.memory

import app.callbacks.ConfigurationProvider
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.PublishSubject
import java.io.Closeable

internal class ApplicationStateTrackerImpl(
    private val configProvider: ConfigurationProvider,
    @JvmField internal val startFunction: () -> Closeable
) : ApplicationStateTracker, ActivityTracker {

    @JvmField internal var resource: Closeable? = null

    private val memoryLevelSubject: PublishSubject<Int> = PublishSubject.create()
    private val activitySubject: PublishSubject<Any> = PublishSubject.create()

    override fun monitor(): Completable {
        val pause = Completable.mergeArray(
            Observable.concat(
                configProvider.configuration.map { it.startingState.startSdk }.take(1).filter { it },
                activitySubject
            ).doOnNext {
                // Locks on this, as pause does, so an open and a close never interleave.
                synchronized(this) {
                    resource = startFunction.invoke()
                }
            }.ignoreElements(),
            memoryLevelSubject.withLatestFrom(
                configProvider.configuration.map { it.trimMemoryLevels }
            ).filter { (level, triggers) -> triggers.any { level >= it } }
                .doOnNext { pause() }.ignoreElements()
        )
            // Close off all memory usage if we are completing this observable
            .doOnTerminate { pause() }
            .doOnDispose { pause() }

        return pause
    }

    fun pause() {
        synchronized(this) {
            resource?.close()
            resource = null
        }
    }

    override fun trimMemory(level: Int) {
        memoryLevelSubject.onNext(level)
    }

    override fun trackActivity() {
        // The subject is a PublishSubject, so activity reported before monitor() is subscribed is
        // lost.
        activitySubject.onNext(true)
    }

    override fun close() {
        // Closes outside the lock and leaves the field set, unlike pause.
        resource?.close()
    }
}
