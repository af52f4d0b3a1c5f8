/*
 * Accepts a play-media request only when its duration is positive, then tracks EXTENDED, asks the
 * listener to add an ad and finishes.
 */
package app.ad.actions

import com.obleno.interactivead.InteractivityEvent
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.PlayMediaFileParams
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference

class PlayMediaFileAction(override val actionTypeData: ActionTypeData) : Action {
    override var listener: WeakReference<Action.ActionListener>? = null

    override fun start() {
        (actionTypeData.params as? PlayMediaFileParams)?.also { params ->
            if (params.mediaFileDuration > 0) {
                listener?.get()?.actionTrackEvent(this, ActionEventType.EXTENDED)
                listener?.get()?.actionInternalEvent(this, InteractivityEvent.ADD_AD)
                listener?.get()?.actionDidFinish(this)
                // The early return keeps the error path below from also running.
                return
            }
        }
        reportError()
    }

    /**
     * Both a wrong params type and a duration of zero or less end here, so each path still reports
     * completion.
     */
    fun reportError() {
        listener?.get()?.actionTrackEvent(this, ActionEventType.ERROR)
        listener?.get()?.actionDidFinish(this)
    }
}
