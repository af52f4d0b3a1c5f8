package app.ad.actions

import android.content.Intent
import android.net.Uri
import com.ad.core.AdSDK
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.CallParams
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference

/** Opens the dialler with the advertiser's number. */
class CallAction(override val actionTypeData: ActionTypeData) : Action {
    override var listener: WeakReference<Action.ActionListener>? = null

    override fun start() {
        try {
            val context = AdSDK.applicationContext
            val params = actionTypeData.params as? CallParams
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + params?.phoneNumber)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (context != null && params != null && intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                listener?.get()?.actionTrackEvent(this, ActionEventType.PRESENTED)
            } else {
                listener?.get()?.actionTrackEvent(this, ActionEventType.ERROR)
            }
        } finally {
            listener?.get()?.actionDidFinish(this)
        }
    }
}
