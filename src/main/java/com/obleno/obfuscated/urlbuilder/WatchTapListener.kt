/*
 * Decides the watch query parameters of an ad URL from the outcome of a connected-nodes lookup,
 * then finishes the URL through completeUriBuild. With nodes, it sets the watch opportunity to 1,
 * registers a message listener, asks the first node for its tap-tap capability and races the reply
 * against a main-looper timeout. The AtomicBoolean replied lets only one of those two finish the
 * URL. If registration is cancelled or fails, the URL is finished directly; without nodes, the
 * opportunity is set to 0 and the URL completes at once.
 */
package com.obleno.obfuscated.urlbuilder

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ad.core.wear.communication.WatchMessageSender
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Wearable
import app.coroutines.CoroutineScope
import app.coroutines.launch
import app.coroutines.q0_2
import re.c_2
import re.d_2
import re.e_2
import re.i_2
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Completes the ad URL exactly once per outcome: with no connected nodes at once, otherwise after
 * a watch reply, a cancelled or failed listener registration, or no reply within
 * [WATCH_REPLY_TIMEOUT_MS].
 */
class WatchTapListener<TResult>(
        private val context: Context,
        private val uriBuilderHolder: AdUrlBuilder.AdvertisingCallback,
        private val sendFlag: Boolean,
        private val uriSuffix: String
) : d_2<se.a_2> {
    override fun onComplete(task: i_2<se.a_2>) {
        // A failed lookup counts as zero nodes, so it takes the else branch and reports
        // opportunity 0.
        val nodes = if (task.isSuccessful) task.result?.nodes else null
        if ((nodes?.size ?: 0) > 0) {
            uriBuilderHolder.uriBuilder.appendQueryParameter(
                    AdUrlBuilder.QueryParam.WATCH_OPPORTUNITY.rawValue,
                    "1"
            )

            val messageClient = Wearable.getMessageClient(context)
            // Set by whichever of the reply and the reply timeout comes first.
            val replied = AtomicBoolean(false)

            val listener = object : MessageClient.OnMessageReceivedListener {
                override fun onMessageReceived(messageEvent: se.g_2) {
                    // Detaches on any incoming message, even one arriving after the timeout,
                    // before the flag is checked.
                    messageClient.removeListener(this)
                    // Losing the race to the timeout returns here, so completeUriBuild is not
                    // called a second time.
                    if (!replied.compareAndSet(false, true)) return

                    // Any other path adds no capability parameter but still completes the URL.
                    when (messageEvent.path) {
                        "/watch-tap-tap_capability_true" -> {
                            uriBuilderHolder.uriBuilder.appendQueryParameter(
                                    AdUrlBuilder.QueryParam.TAP_TAP_CAPABILITY_WATCH.rawValue,
                                    "true"
                            )
                        }

                        "/watch-tap-tap_capability_false" -> {
                            uriBuilderHolder.uriBuilder.appendQueryParameter(
                                    AdUrlBuilder.QueryParam.TAP_TAP_CAPABILITY_WATCH.rawValue,
                                    "false"
                            )
                        }
                    }

                    uriBuilderHolder.adUrlBuilder.completeUriBuild(
                            uriBuilderHolder.uriBuilder,
                            sendFlag,
                            uriSuffix,
                            uriBuilderHolder.callback
                    )
                }
            }

            // The cancel, failure and success listeners follow the listener registration task, not
            // the watch message.
            messageClient
                    .addListener(listener)
                    .addOnCanceledListener(
                            object : c_2 {
                                // The replied flag is not needed here because the timer is posted
                                // only from the success listener, and the message listener is
                                // removed before completing.
                                override fun onCanceled() {
                                    messageClient.removeListener(listener)
                                    uriBuilderHolder.adUrlBuilder.completeUriBuild(
                                            uriBuilderHolder.uriBuilder,
                                            sendFlag,
                                            uriSuffix,
                                            uriBuilderHolder.callback
                                    )
                                }
                            }
                    )
                    .addOnFailureListener(object : e_2 {
                        // Same as cancellation: the listener is removed and the URL completes
                        // without a capability parameter.
                        override fun onFailure(it: java.lang.Exception) {
                            messageClient.removeListener(listener)
                            uriBuilderHolder.adUrlBuilder.completeUriBuild(
                                    uriBuilderHolder.uriBuilder,
                                    sendFlag,
                                    uriSuffix,
                                    uriBuilderHolder.callback
                            )
                        }
                    })
                    .addOnSuccessListener {
                        // Sending runs on an IO coroutine; nodes is non-empty on this branch, so
                        // the message goes only to its first element.
                        CoroutineScope(q0_2.IO).launch {
                            nodes?.let {
                                val node: se.h_2? = it.firstOrNull()

                                if (node != null) {
                                    // Ask the first connected node for its tap-tap capability
                                    WatchMessageSender(context).sendMessage(
                                            "/get_watch-tap-tap_capability",
                                            node.id
                                    )
                                }
                            }
                        }
                        // A watch that never answers, or a send that failed (the sender drops its
                        // errors), finishes the URL without the capability parameter.
                        Handler(Looper.getMainLooper()).postDelayed({
                            // The timeout is posted as soon as registration succeeds, not after
                            // the send finishes, so the 2-second window includes the send itself.
                            if (replied.compareAndSet(false, true)) {
                                messageClient.removeListener(listener)
                                uriBuilderHolder.adUrlBuilder.completeUriBuild(
                                        uriBuilderHolder.uriBuilder,
                                        sendFlag,
                                        uriSuffix,
                                        uriBuilderHolder.callback
                                )
                            }
                        }, WATCH_REPLY_TIMEOUT_MS)
                    }
        } else {
            // Without nodes, no listener or timer is set up, so the URL is finished synchronously
            // within this call.
            uriBuilderHolder.uriBuilder.appendQueryParameter(
                    AdUrlBuilder.QueryParam.WATCH_OPPORTUNITY.rawValue,
                    "0"
            )
            uriBuilderHolder.adUrlBuilder.completeUriBuild(
                    uriBuilderHolder.uriBuilder,
                    sendFlag,
                    uriSuffix,
                    uriBuilderHolder.callback
            )
        }
    }

    private companion object {
        /**
         * Milliseconds for postDelayed; a reply after 2_000 ms finds replied already set and is
         * ignored.
         */
        const val WATCH_REPLY_TIMEOUT_MS = 2_000L
    }
}
