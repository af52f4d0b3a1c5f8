/*
 * Forwards the application's trim-memory callbacks to an ApplicationStateTracker while the
 * Completable from monitor() is subscribed.
 */
package app.memory

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import io.reactivex.Completable

internal class MemoryMonitor(
    @JvmField internal val application: Application,
    private val applicationStateTracker: ApplicationStateTracker
) {

    @JvmField internal val trimCallbacks: ComponentCallbacks2 = TrimCallbacks()

    fun monitor(): Completable {
        // Callbacks are registered on each subscription. This Completable never completes by
        // itself, and disposing it unregisters them.
        return Completable.create { emitter ->
            application.registerComponentCallbacks(trimCallbacks)

            emitter.setCancellable {
                application.unregisterComponentCallbacks(trimCallbacks)
            }
        }
    }

    private inner class TrimCallbacks : ComponentCallbacks2 {
        /**
         * Low-memory and configuration events are ignored, and only trim levels are passed on.
         */
        override fun onLowMemory() = Unit

        override fun onConfigurationChanged(newConfig: Configuration) = Unit

        override fun onTrimMemory(level: Int) {
            applicationStateTracker.trimMemory(level)
        }
    }
}
