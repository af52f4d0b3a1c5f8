package app.ad.actions

import android.content.Intent
import android.net.Uri
import com.ad.core.AdSDK
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.DownloadPassParams
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference

/** Hands the advertiser's wallet pass (a .pkpass URL) to the app that stores passes. */
class DownloadPassAction(override val actionTypeData: ActionTypeData) : Action {
    override var listener: WeakReference<Action.ActionListener>? = null

    override fun start() {
        try {
            val context = AdSDK.applicationContext
            val params = actionTypeData.params as? DownloadPassParams
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(params?.passUrl ?: ""), PASS_MIME_TYPE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (context != null && params != null && intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                listener?.get()?.actionTrackEvent(this, ActionEventType.STARTED)
            } else {
                listener?.get()?.actionTrackEvent(this, ActionEventType.ERROR)
            }
        } finally {
            listener?.get()?.actionDidFinish(this)
        }
    }

    companion object {
        const val PASS_MIME_TYPE = "application/vnd.apple.pkpass"
    }
}
