/*
 * Bridges each companion view client to its own CompanionModel through Android Messenger IPC,
 * keyed by an integer companionId taken from the binding intent's data. onBind creates a Messenger
 * backed by ServiceHandler plus a fresh model that reports back to this service as its listener.
 * The client must first send MSG_SEND_CLIENT_MESSENGER with its replyTo messenger, because until
 * that is stored in outgoingMessengerMap every reply from sendMessageToClient is silently dropped.
 * Later requests are routed by arg2 to the matching model on the main looper, and the model's
 * callbacks (onInitializationFinished, onUpdate) travel back as response messages.
 */
package com.ad.core.companion.ipc

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.view.MotionEvent
import app.webview.CompanionModel
import com.ad.core.companion.CompanionResourceType
import com.ad.core.companion.internal.AdCompanionModelInterface
import com.ad.core.utils.common.extension.stackTraceString
import com.obleno.common.log.DefaultLogger
import com.obleno.obfuscated.messages.AdCompanionMessageType
import java.lang.ref.WeakReference

class AdCompanionService : Service(), AdCompanionModelInterface.Listener {

    /**
     * Holds a bidirectional relation between the companionId and its incoming Messenger.
     *
     * Since Messengers are unidirectional channels, a pair of messengers is needed to establish a bidirectional communication channel.
     * AdCompanionService registers the companionId together with its Messenger when an AdCompanionView binds to this service.
     * MSG_SEND_CLIENT_MESSENGER is a direct turn around answer to that.
     *
     * AdCompanionService sends all messages out on outgoingMessengerMap.
     *
     * @see AdCompanionService.ServiceHandler.handleMessage
     */
    internal var incomingMessengerMap: MutableMap<Int, Messenger> = mutableMapOf()

    /**
     * Holds a bidirectional relation between the companionId and its outgoing Messenger.
     *
     * Since Messengers are unidirectional channels, a pair of messengers is needed to establish a bidirectional communication channel.
     *
     * the messenger received in MSG_SEND_CLIENT_MESSENGER is used as outgoingMessenger for bidirectional communication.
     *
     * @see AdCompanionService.ServiceHandler.handleMessage
     * @see AdCompanionService.onBind
     */
    internal var outgoingMessengerMap: MutableMap<Int, Messenger> = mutableMapOf()

    /**
     * Companion models keyed by companionId.
     */
    internal var companionModelMap: MutableMap<Int, CompanionModel> = mutableMapOf()

    fun parseCompanionId(intent: Intent): Int? {
        if (intent.dataString?.startsWith("content://") == true) {
            // strip the "content://" prefix
            return intent.dataString?.substring(10)?.toIntOrNull()
        } else {
            return null
        }
    }

    /**
     * Calls cleanup on the model before dropping it, so the model can release its resources while
     * it is still reachable; the outgoing messenger is removed so later sends for this id become
     * no-ops.
     */
    fun removeCompanion(companionId: Int) {
        companionModelMap[companionId]?.cleanup()
        outgoingMessengerMap.remove(companionId)
        companionModelMap.remove(companionId)
    }

    /**
     * Returns null when the intent carries no parsable id, which leaves the client without a
     * binder. Otherwise each call builds a new Messenger and a new model for that id, replacing
     * whatever the maps held for it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return parseCompanionId(intent)?.let { companionId ->
            val msgr = Messenger(ServiceHandler(this))
            incomingMessengerMap[companionId] = msgr
            companionModelMap[companionId] = CompanionModel(companionId)
            companionModelMap[companionId]?.setListener(this)
            msgr.binder
        }
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Drops every reference the service holds.
     */
    override fun onDestroy() {
        incomingMessengerMap.clear()
        outgoingMessengerMap.clear()
        companionModelMap.clear()

        super.onDestroy()
    }

    /**
     * Sends an initialize response with argInt 0 and no bundle; it reaches the client only if its
     * outgoing messenger is registered.
     */
    override fun onInitializationFinished(companionId: Int) {
        sendMessageToClient(
            companionId = companionId,
            msgType = AdCompanionMessageType.MSG_INITIALIZE_RESPONSE,
            argInt = 0,
            bundle = null
        )
    }

    /**
     * Reached because onUnbind returns true. onUnbind already removed the model, so a new one is
     * created here. Its outgoing messenger was removed as well, so the client has to send
     * MSG_SEND_CLIENT_MESSENGER again before it can receive replies.
     */
    override fun onRebind(intent: Intent) {
        parseCompanionId(intent = intent)?.let { companionId ->
            companionModelMap[companionId] = CompanionModel(companionId)
            companionModelMap[companionId]?.setListener(this)
        }
    }

    // Called when all clients have disconnected from a particular interface
    // published by the service. The default implementation does nothing and
    // returns false.
    //
    // Returning true means that we would like a call to [onRebind] in the future
    // when new clients connect.
    override fun onUnbind(intent: Intent): Boolean {
        parseCompanionId(intent = intent)?.let { companionId ->
            removeCompanion(companionId)
        }
        // Returning true asks the system to call onRebind rather than onBind when a client binds
        // again.
        return true
    }


    override fun onUpdate(
        companionId: Int,
        shouldUpdate: Boolean,
        companionResource: String?,
        companionResourceType: CompanionResourceType?,
        companionClickThrough: String?,
        companionWidth: Int?,
        companionHeight: Int?
    ) {
        // Null optional ints are encoded as -1 (for example a null companionWidth becomes -1), so
        // the client must read -1 as "absent". Null strings are stored as null values.
        val bundle = Bundle().apply {
            putBoolean("shouldUpdate", shouldUpdate)
            putString("companionResource", companionResource)
            putInt("companionResourceType", companionResourceType?.rawValue ?: -1)
            putString("companionClickThrough", companionClickThrough)
            putInt("companionWidth", companionWidth ?: -1)
            putInt("companionHeight", companionHeight ?: -1)
        }

        sendMessageToClient(
            companionId = companionId,
            msgType = AdCompanionMessageType.MSG_CHECK_FOR_NEW_DATA_RESPONSE,
            argInt = 0,
            bundle = bundle
        )
    }

    /**
     * The message carries what = msgType.rawValue, arg1 = argInt and arg2 = 0. An unknown
     * companionId means no messenger, so nothing is sent and no error is raised.
     */
    internal fun sendMessageToClient(
        companionId: Int,
        msgType: AdCompanionMessageType,
        argInt: Int,
        bundle: Bundle?
    ) {
        try {
            val msg = Message.obtain(
                null,
                msgType.rawValue,
                argInt,
                0
            )
            bundle?.let {
                msg.data = it
            }

            outgoingMessengerMap[companionId]?.send(msg)
        } catch (e: RemoteException) {
            DefaultLogger.e("AdCompanionService", "sendMessageToClient: [$companionId]: RemoteException while sending message to view: ${e.stackTraceString()}")
            removeCompanion(companionId)
            e.printStackTrace()
        }
    }

    // Nested Classes ------------------------------------------------------------------------------

    class ServiceHandler(service: AdCompanionService) :
        Handler(Looper.getMainLooper()) {

        /**
         * A weak reference keeps a queued message or a client-held binder from keeping the service
         * alive. Once the service is collected, every branch below does nothing because of the
         * service?. chains.
         */
        private val serviceRef = WeakReference<AdCompanionService>(service)

        override fun handleMessage(msg: Message) {
            val service = serviceRef.get()
            // Clients must put the companionId in arg2. A message for an id with no model is
            // ignored by the ?. lookups below.
            val companionId = msg.arg2

            when (msg.what) {
                AdCompanionMessageType.MSG_SEND_CLIENT_MESSENGER.rawValue -> {
                    // The client's replyTo becomes the channel all responses for this id use, and
                    // a repeated message overwrites it.
                    service?.outgoingMessengerMap?.put(msg.arg2, msg.replyTo)
                }

                AdCompanionMessageType.MSG_INITIALIZE_REQUEST.rawValue -> {
                    service?.companionModelMap?.get(companionId)?.initialize()
                }

                AdCompanionMessageType.MSG_REGISTER_REQUEST.rawValue -> {
                    service?.companionModelMap?.get(companionId)?.register()
                }

                AdCompanionMessageType.MSG_UNREGISTER_REQUEST.rawValue -> {
                    service?.companionModelMap?.get(companionId)?.unregister()
                }

                AdCompanionMessageType.MSG_FIRE_CREATED_VIEW_TRACKINGS_REQUEST.rawValue -> {
                    service?.companionModelMap?.get(companionId)?.fireCreatedViewTrackingUrls()
                }

                AdCompanionMessageType.MSG_FIRE_CLICK_TRACKINGS_REQUEST.rawValue -> {
                    service?.companionModelMap?.get(companionId)?.fireCompanionClickTrackingUrls()
                }

                AdCompanionMessageType.MSG_NOTIFY_MOTION_EVENT_UP_REQUEST.rawValue -> {
                        // The MotionEvent is expected under the "event" key. A missing value or
                        // one of another type is ignored without an error.
                        val event = msg.data.getParcelable("event") as? MotionEvent
                        if (event != null) {
                            service?.companionModelMap?.get(companionId)?.notifyMotionEventUp(event)
                        }
                }

                AdCompanionMessageType.MSG_ON_CONTENT_FAILURE_TO_LOAD_REQUEST.rawValue -> {
                    // -1 is the "absent" sentinel and is turned into null, so a real error code of
                    // -1 cannot be passed through.
                    val errorCode = msg.data.getInt("errorCode", -1).let {
                        if (it != -1) {
                            it
                        } else {
                            null
                        }
                    }
                    val errorDescription = msg.data.getString("errorDescription")
                    service?.companionModelMap?.get(companionId)
                        ?.onContentFailedToLoad(errorCode, errorDescription)
                }

                // The result arrives asynchronously through onUpdate as
                // MSG_CHECK_FOR_NEW_DATA_RESPONSE.
                AdCompanionMessageType.MSG_CHECK_FOR_NEW_DATA_REQUEST.rawValue -> {
                    service?.companionModelMap?.get(companionId)
                        ?.checkForNewData()
                }

                else -> super.handleMessage(msg)
            }
        }
    }

}
