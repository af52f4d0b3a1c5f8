package app.ad.actions

import android.content.Intent
import com.ad.core.AdSDK
import com.obleno.interactivead.internal.action.Action
import com.obleno.obfuscated.event.ActionEventType

/**
 * Starts the intent that [build] gives when there are a context, [params] and an app for it, and
 * tells the listener [event]; otherwise tells it ERROR. The listener hears that the action
 * finished on every path.
 */
internal fun Action.startResolved(params: Any?, event: ActionEventType, build: () -> Intent) {
    try {
        val context = AdSDK.applicationContext
        // The intent is built before the checks, so every builder runs even when params is null.
        val intent = build()
        // Checking resolveActivity first keeps startActivity from throwing when no app handles the
        // intent.
        if (context != null && params != null && intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
            listener?.get()?.actionTrackEvent(this, event)
        } else {
            listener?.get()?.actionTrackEvent(this, ActionEventType.ERROR)
        }
    } finally {
        listener?.get()?.actionDidFinish(this)
    }
}
