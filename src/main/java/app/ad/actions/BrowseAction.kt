/*
 * Carries out an ad's browse action by reading the page URL from the action's params. The listener
 * may take over showing the page; if it doesn't, the page opens through an ACTION_VIEW intent. The
 * listener then hears PRESENTED or ERROR, and in every case actionDidFinish from the finally
 * block, so each start ends the action once.
 */
package app.ad.actions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.ad.core.AdSDK
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.BrowseParams
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference

/** Opens the ad's web page in the browser. */
class BrowseAction(override val actionTypeData: ActionTypeData) : Action {
    override var listener: WeakReference<Action.ActionListener>? = null

    override fun start() {
        try {
            val context = AdSDK.applicationContext
            val params = actionTypeData.params as? BrowseParams
            // Returning here still runs the finally block, so an action with no context or with
            // params of another type reports ERROR and then finishes.
            if (context == null || params == null) {
                listener?.get()?.actionTrackEvent(this, ActionEventType.ERROR)
                return
            }
            val uri = Uri.parse(params.url)
            // A coupon page may be shown by the integrator instead
            if (listener?.get()?.shouldOverrideCouponPresenting(uri) != true) {
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            listener?.get()?.actionTrackEvent(this, ActionEventType.PRESENTED)
        } catch (e: ActivityNotFoundException) {
            listener?.get()?.actionTrackEvent(this, ActionEventType.ERROR)
        } finally {
            listener?.get()?.actionDidFinish(this)
        }
    }
}
