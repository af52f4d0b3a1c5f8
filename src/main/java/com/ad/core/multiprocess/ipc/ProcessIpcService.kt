/*
 * Bound service that reports this process's foreground state to a client over Messenger. Binding
 * creates a fresh ProcessIpcModel with the service as its listener and initializes IpcManager. The
 * client then sends its own Messenger and an initialize request, which starts lifecycle
 * observation. After that, each foreground change reaches the client as
 * MSG_FOREGROUND_STATUS_RESPONSE with arg1 set to 1 or 0. Unbinding, destruction or a failed send
 * tears down the model, the client messenger and IpcManager.
 */
package com.ad.core.multiprocess.ipc

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.ad.core.multiprocess.ProcessIpcModelInterface
import com.ad.core.multiprocess.internal.ProcessIpcModel
import com.ad.core.utils.common.extension.stackTraceString
import com.obleno.common.log.DefaultLogger
import com.obleno.obfuscated.ipc.IpcMessageType
import java.lang.ref.WeakReference
import com.ad.core.AdSDKSecondProcess as IpcManager

internal class ProcessIpcService: Service(), ProcessIpcModelInterface.Listener {
    internal var processIpcModel: ProcessIpcModel? = null
    /**
     * onBind returns this messenger's binder, so client messages arrive in IncomingHandler on the
     * main looper.
     */
    internal var incomingMessenger: Messenger = Messenger(IncomingHandler(this))
    /**
     * Null until the client sends MSG_SEND_CLIENT_MESSENGER; messages sent before then are skipped
     * without error.
     */
    internal var outgoingMessenger: Messenger? = null

    /* Service Overrides */
    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        clearState()
        super.onDestroy()
    }

    /**
     * Shared by onUnbind, onDestroy and send failures; the null-safe call lets the model step run
     * again after the model is already gone.
     */
    private fun clearState() {
        processIpcModel?.cleanup()
        processIpcModel = null
        outgoingMessenger = null

        IpcManager.cleanup()
    }

    override fun onBind(intent: Intent): IBinder {
        processIpcModel = ProcessIpcModel().also { it.addListener(this) }
        IpcManager.initialize(this.applicationContext)
        return incomingMessenger.binder
    }

    override fun onRebind(intent: Intent) {
        processIpcModel = ProcessIpcModel().also { it.addListener(this) }
        IpcManager.initialize(this.applicationContext)
    }

    override fun onUnbind(intent: Intent): Boolean {
        clearState()
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again, which is why onRebind rebuilds the same state.
        return true
    }

    /* ProcessIpcModelInterface.Listener Overrides */
    override fun onUpdateProcessState(newForegroundState: Boolean) {
        sendMessageToClient(
            IpcMessageType.MSG_FOREGROUND_STATUS_RESPONSE,
            if (newForegroundState) 1 else 0,
            null
        )
    }

    /* IncomingHandler */
    class IncomingHandler(processIpcService: ProcessIpcService): Handler(Looper.getMainLooper()) {
        /**
         * Held weakly so a queued message does not keep a destroyed service alive. Once the
         * service is collected, messages are still logged but change nothing.
         */
        private val service = WeakReference(processIpcService)

        override fun handleMessage(msg: Message) {
            DefaultLogger.d(
                "ProcessIpcService",
                "ServiceIncomingHandler:handleMessage: receiving msg what = " + msg.what + " - " +
                        IpcMessageType.toProcessIpcMessageTypeEnum(msg.what) + ", arg1 = " + msg.arg1 + ", " +
                        "arg2 = " + msg.arg2 + ", data = " + msg.data + ", replyTo = " + msg.replyTo)
            val service = service.get()
            when (msg.what) {
                IpcMessageType.MSG_SEND_CLIENT_MESSENGER.rawValue -> {
                    service?.outgoingMessenger = msg.replyTo
                }
                IpcMessageType.MSG_INITIALIZE_REQUEST.rawValue -> {
                    // Does nothing if no bind has created the model yet, or if an unbind has
                    // cleared it.
                    service?.processIpcModel?.initialize()
                }
                else -> {
                    super.handleMessage(msg)
                }
            }
        }
    }

    /* Helpers */
    internal fun sendMessageToClient(msgType: IpcMessageType, argInt: Int, bundle: Bundle?) {
        DefaultLogger.d(
            "ProcessIpcService",
            "sendMessageToClient: sending msgType = $msgType, argInt = $argInt, bundle = $bundle"
        )
        try {
            // arg1 carries argInt, which is the 1/0 foreground flag for status updates; arg2 is
            // always 0.
            val msg: Message = Message.obtain(null, msgType.rawValue, argInt, 0)
            if (bundle != null) {
                msg.data = bundle
            }
            this@ProcessIpcService.outgoingMessenger?.send(msg)
        } catch (e: RemoteException) {
            DefaultLogger.e(
                "ProcessIpcService",
                "sendMessageToClient: RemoteException while sending message to view: ${e.stackTraceString()}"
            )
            // A RemoteException usually means the client's messenger is dead, so state is dropped.
            // Foreground updates then stop until the next bind or rebind.
            clearState()
            e.printStackTrace()
        }
    }
}
