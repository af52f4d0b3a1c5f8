package app.ad.actions

import android.content.Intent
import android.provider.CalendarContract
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.CalendarParams
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference

/** Opens the calendar app with the advertised event filled in. */
class CalendarAction(override val actionTypeData: ActionTypeData) : Action {
    override var listener: WeakReference<Action.ActionListener>? = null

    override fun start() {
        val params = actionTypeData.params as? CalendarParams
        // startResolved checks params only after it has built the intent, so the builder must cope
        // with null params; hence the safe call below.
        startResolved(params, ActionEventType.PRESENTED) {
            // ACTION_INSERT on the events URI opens the calendar's editor prefilled; it does not
            // write the event itself.
            val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            params?.let {
                intent.putExtra(CalendarContract.Events.TITLE, it.title)
                intent.putExtra(CalendarContract.Events.DESCRIPTION, it.description)
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, it.location)
                // Begin and end extras are added only when a time is set; otherwise the extra is
                // left out entirely.
                it.startTimeInMillis?.let { start -> intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start) }
                it.endTimeInMillis?.let { end -> intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end) }
            }
            intent
        }
    }
}
