package app.ad.actions

import android.content.Intent
import android.net.Uri
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.DownloadPassParams
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference

/** Hands the advertiser's wallet pass (a .pkpass URL) to the app that stores passes. */
class DownloadPassAction(override val actionTypeData: ActionTypeData) : Action {
    override var listener: WeakReference<Action.ActionListener>? = null

    override fun start() {
        val params = actionTypeData.params as? DownloadPassParams
        // Reports STARTED, not PRESENTED, because the pass is only handed over here.
        startResolved(params, ActionEventType.STARTED) {
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(params?.passUrl ?: ""), PASS_MIME_TYPE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    companion object {
        /**
         * Only an app that declares this MIME type resolves the intent. Without one, the action
         * reports ERROR.
         */
        const val PASS_MIME_TYPE = "application/vnd.apple.pkpass"
    }
}
