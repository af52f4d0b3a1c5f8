package app.ad.actions

import android.content.Intent
import android.net.Uri
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.CallParams
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference

/** Opens the dialler with the advertiser's number. */
class CallAction(override val actionTypeData: ActionTypeData) : Action {
    override var listener: WeakReference<Action.ActionListener>? = null

    override fun start() {
        val params = actionTypeData.params as? CallParams
        startResolved(params, ActionEventType.PRESENTED) {
            // ACTION_DIAL only fills in the dialler and places no call. Null params give
            // "tel:null", but startResolved then reports ERROR and starts nothing.
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + params?.phoneNumber)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
