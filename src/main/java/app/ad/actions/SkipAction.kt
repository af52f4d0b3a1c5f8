/*
 * Skips the ad once the configured skip offset, measured from this object's creation, has passed.
 * If it has not, the listener is told the skip is coming, and a runnable on the main looper
 * performs it after the remaining time.
 */
package app.ad.actions

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.obleno.interactivead.InteractivityEvent
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.SkipParams
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class SkipAction(override val actionTypeData: ActionTypeData) : Action {
    override var listener: WeakReference<Action.ActionListener>? = null

    /**
     * Uses the uptime clock, the same base Handler.postDelayed uses.
     */
    val startTimeMillis = SystemClock.uptimeMillis()

    override fun start() {
        (actionTypeData.params as? SkipParams)?.also { params ->
            val skipOffset = params.skipOffsetInMillis - (SystemClock.uptimeMillis() - startTimeMillis)
            // Skip Event zu früh
            if (skipOffset > 0) {
                // Example: an offset of 5000 ms with start called 3000 ms after construction
                // leaves 2000 ms, so the skip is posted 2000 ms later. After 6000 ms the value is
                // -1000 and the skip happens at once.
                listener?.get()?.actionInternalEvent(this, InteractivityEvent.AD_WILL_BE_SKIPPED)
                Handler(Looper.getMainLooper()).postDelayed(SkipRunnable(
                    ref = Ref.ObjectRef<Action.ActionListener?>().apply {
                        // The listener is held strongly here, so the delayed skip still reaches it
                        // if the weak reference is cleared meanwhile.
                        element = listener?.get()
                    },
                    skipAction = this
                ), abs(skipOffset))
            } else {
                // Skip Event direkt auslösen
                skipAd(null)
            }
        } ?: also {
            reportError()
        }
    }
    private fun reportError() {
        listener?.get()?.actionTrackEvent(this, ActionEventType.ERROR)
        listener?.get()?.actionDidFinish(this)
    }

    /**
     * A passed listener takes precedence over the weak one. With neither, nothing is tracked or
     * finished.
     */
    fun skipAd(actionListener: Action.ActionListener?) {
        (actionListener ?: listener?.get())?.also {
            it.actionTrackEvent(this, ActionEventType.SKIP)
            it.actionInternalEvent(this, InteractivityEvent.SKIP_AD)
            it.actionDidFinish(this)
        }
    }

    class SkipRunnable(
        val ref: Ref.ObjectRef<Action.ActionListener?>,
        val skipAction: SkipAction
    ) : Runnable {

        override fun run() {
            skipAction.skipAd(ref.element)
            // Listener-Referenz freigeben
            ref.element = null
        }
    }
}
