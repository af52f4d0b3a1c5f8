/*
 * Binds this process to ProcessIpcService over Messenger IPC and mirrors the foreground flag the
 * service reports into a StateFlow and into weakly held listeners. initialize starts the bind.
 * Once connected, the client first sends its own Messenger as replyTo and then an initialize
 * request. Replies arrive on a main-looper handler, which updates the flag, the flow and the
 * listeners. If the service disconnects while initialized, a rebind is posted after a delay;
 * cleanup drops the listeners and unbinds.
 */
package app.ipc.client

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

import com.ad.core.multiprocess.ProcessIpcModelInterface
import com.ad.core.multiprocess.ipc.ProcessIpcService
import com.ad.core.utils.common.extension.stackTraceString
import com.obleno.common.log.DefaultLogger
import com.obleno.obfuscated.ipc.IpcMessageType

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ProcessIpcClient(private val appContext: Context): ProcessIpcModelInterface {


    companion object {
        /**
         * Milliseconds, as passed to postDelayed, so a rebind is retried 10 seconds after a
         * disconnect.
         */
        const val TIME_UNTIL_RETRY_TO_CONNECT: Long = 10000
    }
    /**
     * Makes repeated initialize or cleanup calls no-ops and decides whether a disconnect schedules
     * a rebind.
     */
    private var initialized = false
    private var sendingMessenger: Messenger? = null
    private var foreground = false
    private var boundToService = false
    /**
     * Listeners are held weakly, so unreferenced ones can be collected. The copy-on-write list
     * lets loops remove entries while iterating, because each loop walks a snapshot.
     */
    internal var listenerList = CopyOnWriteArrayList<WeakReference<ProcessIpcModelInterface.Listener>>()

    /**
     * The handler holds the client only through a WeakReference, so it does not keep the client
     * alive.
     */
    private val clientMessenger: Messenger = Messenger(ClientIncomingHandler(WeakReference(this)))

    /**
     * foreground is already false when this runs, so the flow starts at false until the service
     * answers.
     */
    private val stateMut = MutableStateFlow(isInForeground)
    override val state: StateFlow<Boolean> = stateMut

    internal val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, binder: IBinder?) {
            DefaultLogger.d("ProcessIpcClient", "ServiceConnection:onServiceConnected")
            // A null binder leaves the client unbound, and nothing is sent.
            binder?.let {
                sendingMessenger = Messenger(binder)
                boundToService = true
                // Sent before the initialize request, so any reply to it can be addressed to
                // clientMessenger.
                sendMessageToProcessIpcService(IpcMessageType.MSG_SEND_CLIENT_MESSENGER, replyTo = true)

                sendMessageToProcessIpcService(IpcMessageType.MSG_INITIALIZE_REQUEST)
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            DefaultLogger.d("ProcessIpcClient", "ServiceConnection:onServiceDisconnected")
            sendingMessenger = null
            boundToService = false
            // After cleanup, initialized is false and no retry is posted.
            if (initialized) {
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        bindToService()
                    }
                }, TIME_UNTIL_RETRY_TO_CONNECT)
            }
        }
    }

    override fun initialize() {
        if (initialized) {
            return
        }
        initialized = true
        bindToService()
    }

    override fun cleanup() {
        if (initialized.not()) {
            return
        }
        initialized = false
        listenerList.clear()
        // The binding stays registered while a bind is pending or after the service process
        // died, so unbinding is attempted even when not currently connected.
        try {
            appContext.unbindService(serviceConnection)
        } catch (e: IllegalArgumentException) {
            DefaultLogger.d("ProcessIpcClient", "cleanup: service connection was not registered")
        }
        sendingMessenger = null
        boundToService = false
    }

    override val isInForeground: Boolean
        get() = foreground

    /**
     * Pruning first drops dead references. A listener that is equal to a live entry is not added
     * twice.
     */
    override fun addListener(listener: ProcessIpcModelInterface.Listener) {
        pruneListeners()
        for (listenerWr in listenerList) {
            if (listenerWr.get() == listener) {
                return // already in list
            }
        }
        listenerList.add(WeakReference<ProcessIpcModelInterface.Listener>(listener))
    }

    override fun removeListener(listener: ProcessIpcModelInterface.Listener) {
        pruneListeners()
        for (listenerWr in listenerList) {
            if (listenerWr.get() == listener) {
                // Every matching entry is removed, not just the first one.
                listenerList.remove(listenerWr)
            }
        }
    }

    private fun pruneListeners() {
        for (listenerWr in listenerList) {
            if (listenerWr.get() == null) {
                listenerList.remove(listenerWr) // dead weak reference
            }
        }
    }

    internal fun sendMessageToProcessIpcService(msgType: IpcMessageType, argInt: Int = 0, bundle: Bundle? = null, replyTo: Boolean = false) {
        DefaultLogger.d(
            "ProcessIpcClient",
            "sendMessageToProcessIpcService: sending msgType = $msgType, argInt = $argInt, bundle = $bundle, addReplyTo = $replyTo"
        )
        // While unbound, messages are silently dropped; only the debug log above records them.
        if (boundToService.not()) {
            return
        }
        try {
            // The type goes into what, argInt into arg1, and arg2 is always 0.
            val msg = Message.obtain(null, msgType.rawValue, argInt, 0)
            bundle?.let {
                msg.data = bundle
            }
            if (replyTo) {
                msg.replyTo = clientMessenger
            }
            sendingMessenger?.send(msg)
        } catch (e: RemoteException) {
            DefaultLogger.e("ProcessIpcClient", "sendMessageToProcessIpcService: sending message to ProcessIpcService failed! Exception = ${e.stackTraceString()}")
            // A failed send tears down the binding here, and no rebind is scheduled from this
            // path.
            if (boundToService) {
                appContext.unbindService(serviceConnection)
                sendingMessenger = null
                boundToService = false
            }
        }

    }



    private fun bindToService() {
        val intent = Intent(appContext, ProcessIpcService::class.java)
        try {
            // BIND_AUTO_CREATE starts the service if it is not running. A thrown exception is only
            // logged, and no retry follows.
            appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            DefaultLogger.d("ProcessIpcClient", "Unable to bind to ProcessIpcService: exception = ${e.stackTraceString()}")
        }
    }

    class ClientIncomingHandler(val weakPic: WeakReference<ProcessIpcClient>) : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            DefaultLogger.d("ProcessIpcClient", "ClientIncomingHandler:handleMessage: receiving msg what = ${msg.what} - ${IpcMessageType.toProcessIpcMessageTypeEnum(msg.what)}, arg1 = ${msg.arg1}, arg2 = ${msg.arg2}, data = ${msg.data}, replyTo = ${msg.replyTo}")
            when (msg.what) {
                IpcMessageType.MSG_FOREGROUND_STATUS_RESPONSE.rawValue -> {
                    weakPic.get()?.let { client ->
                        client.foreground = msg.arg1 != 0
                        client.stateMut.value = client.isInForeground
                        for (listenerWr in client.listenerList) {
                            listenerWr.get()?.onUpdateProcessState(client.isInForeground)
                        }
                    }
                }
                else -> {
                    // All other message types go to the base Handler.
                    super.handleMessage(msg)
                }
            }
        }
    }

}
