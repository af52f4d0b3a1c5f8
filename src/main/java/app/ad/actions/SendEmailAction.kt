/*
 * Opens an email composer prefilled with recipient, subject and body. It tracks PRESENTED on
 * success, and ERROR when the context, the params or a handling app is missing.
 */
package app.ad.actions

import android.content.Intent
import android.net.Uri
import com.ad.core.AdSDK
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.SendEmailParams
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference

class SendEmailAction(override val actionTypeData: ActionTypeData) : Action {
    override var listener: WeakReference<Action.ActionListener>? = null

    override fun start() {
        try {
            val context = AdSDK.applicationContext ?: run {
                reportError()
                // This return still runs the finally block, so completion is reported on this path
                // too.
                return
            }
            (actionTypeData.params as? SendEmailParams)?.let { apiParams: SendEmailParams ->
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // A bare mailto: with ACTION_SENDTO limits handlers to email apps. The
                    // recipient goes in EXTRA_EMAIL, which expects an array.
                    data = Uri.parse(MAIL_TO_KEY)
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(apiParams.email))
                    putExtra(Intent.EXTRA_TEXT, apiParams.content)
                    putExtra(Intent.EXTRA_SUBJECT, apiParams.subject)
                }

                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                    // PRESENTED is tracked only after startActivity returns without throwing.
                    listener?.get()?.actionTrackEvent(this, ActionEventType.PRESENTED)
                } else {
                    reportError()
                }
            } ?: reportError()
        } finally {
            listener?.get()?.actionDidFinish(this)
        }
    }

    fun reportError() {
        listener?.get()?.actionTrackEvent(this, ActionEventType.ERROR)
    }

    companion object {
        const val MAIL_TO_KEY = "mailto:"
    }
}
