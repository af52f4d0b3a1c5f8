package com.ad.core.video.ipc

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.os.RemoteException
import android.view.MotionEvent
import android.view.Surface


import com.ad.core.utils.common.extension.stackTraceString
import com.ad.core.video.AdVideoPlayState
import com.ad.core.video.internal.AdVideoModelInterface
import com.obleno.common.log.DefaultLogger
import com.obleno.common.video.AdVideoState
import com.obleno.obfuscated.messaging.AdVideoMessageType

import ad.video.connector.AdVideoModel

import java.lang.ref.WeakReference

internal class AdVideoService : Service(),
    AdVideoModelInterface.Listener {

    /**
     * Messengers returned from onBind, keyed by video id; each wraps its own ServiceHandler.
     */
    internal var incomingMessengerMap: MutableMap<Int, Messenger> = mutableMapOf()
    /**
     * Client reply Messengers, filled only by MSG_SEND_CLIENT_MESSENGER; without an entry, nothing
     * is sent for that id.
     */
    internal var outgoingMessengerMap: MutableMap<Int, Messenger> = mutableMapOf()
    internal var videoModelMap: MutableMap<Int, AdVideoModel> = mutableMapOf()

    /**
     * Each listener callback turns one model event into one message for the client registered
     * under the same id.
     */
    override fun onInitializationFinished(vid: Int) {
        sendMessageToClient(vid, AdVideoMessageType.MSG_INITIALIZE_RESPONSE)
    }

    override fun onCleanupFinished(vid: Int) {
        sendMessageToClient(vid, AdVideoMessageType.MSG_CLEAN_UP_RESPONSE)
    }

    override fun onVideoClickThroughChanged(vid: Int, videoClickThrough: String?) {
        // The click-through may be null and is stored in the Bundle as is.
        sendMessageToClient(vid, AdVideoMessageType.MSG_ON_VIDEO_CLICK_THROUGH_CHANGED_RESPONSE,
            bundle = Bundle().apply { putString("videoClickThrough", videoClickThrough) })
    }

    /**
     * Play state changes are not forwarded to the client.
     */
    override fun onVideoPlayStateChanged(vid: Int, playState: AdVideoPlayState) {}

    override fun onVideoEnded(vid: Int) {
        sendMessageToClient(vid, AdVideoMessageType.MSG_ON_VIDEO_ENDED)
    }

    override fun onVideoStarted(vid: Int) {
        sendMessageToClient(vid, AdVideoMessageType.MSG_ON_VIDEO_STARTED)
    }

    override fun onVideoBufferingStart(vid: Int) {
        sendMessageToClient(vid, AdVideoMessageType.MSG_ON_VIDEO_BUFFERING_START)
    }

    override fun onVideoBufferingEnd(vid: Int) {
        sendMessageToClient(vid, AdVideoMessageType.MSG_ON_VIDEO_BUFFERING_END)
    }

    override fun onAppStateChanged(vid: Int, isInForeground: Boolean) {
        sendMessageToClient(vid, AdVideoMessageType.MSG_ON_APP_STATE_CHANGED_RESPONSE,
            bundle = Bundle().apply {
                putBoolean("isInForeground", isInForeground)
            })
    }

    override fun onVideoSizeChanged(vid: Int, width: Int, height: Int) {
        sendMessageToClient(vid, AdVideoMessageType.MSG_ON_VIDEO_SIZE_CHANGED_RESPONSE,
            bundle = Bundle().apply {
                putInt("videoWidth", width)
                putInt("videoHeight", height)
            })
    }

    /**
     * The listener is detached first, so callbacks the model raises through it during cleanup are
     * not passed on.
     */
    fun releaseVideoModel(vid: Int) {
        videoModelMap[vid]?.listener = null
        videoModelMap[vid]?.cleanupModel()
        outgoingMessengerMap.remove(vid)
        videoModelMap.remove(vid)
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onBind(intent: Intent): IBinder? {
        // An intent without a parseable id gets null, which refuses the bind.
        val vid = parseVideoId(intent)
        vid?.let { videoId ->
            val incomingMessenger = Messenger(
                ServiceHandler(
                    this
                )
            )
            incomingMessengerMap[videoId] = incomingMessenger
            // The service registers itself as listener, so model events reach sendMessageToClient.
            videoModelMap[videoId] = AdVideoModel(videoId)
            videoModelMap[videoId]?.listener = this
            return incomingMessenger.binder
        }
        return null
    }

    override fun onRebind(intent: Intent) {
        val vid = parseVideoId(intent)
        // A fresh model is made on rebind; the client must register its messenger again, because
        // releaseVideoModel removed it at unbind.
        vid?.let { videoId ->
            videoModelMap[videoId] = AdVideoModel(videoId)
            videoModelMap[videoId]?.listener = this
        }
    }

    override fun onUnbind(intent: Intent): Boolean {
        val vid = parseVideoId(intent)
        vid?.let { videoId ->
            releaseVideoModel(videoId)
        }
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again with this intent.
        return true
    }

    override fun onDestroy() {
        incomingMessengerMap.clear()
        outgoingMessengerMap.clear()
        videoModelMap.clear()
        super.onDestroy()
    }

    // The video id is carried in the intent data as "content://<id>"
    fun parseVideoId(intent: Intent): Int? {
        intent.dataString?.let { dataUriString ->
            if (dataUriString.startsWith("content://")) {
                val vidString = dataUriString.substring("content://".length)
                return vidString.toIntOrNull()
            }
        }
        return null
    }

    internal fun sendMessageToClient(vid: Int, msgType: AdVideoMessageType, argInt: Int = 0,
                                     bundle: Bundle? = null) {
        try {
            // Outgoing messages keep arg2 at 0; the client tells videos apart by which of its
            // messengers receives them.
            val msg = Message.obtain(null, msgType.rawValue, argInt, 0)
            bundle?.let { msg.data = it }
            // If the id has no registered messenger, the message is quietly dropped.
            outgoingMessengerMap[vid]?.send(msg)
        } catch (ex: RemoteException) {
            DefaultLogger.e("AdVideoService", "sendMessageToClient: [$vid]: RemoteException while sending message to view: ${ex.stackTraceString()}")
            // A failed send is treated as the client being gone, so that id's model is released.
            releaseVideoModel(vid)
            ex.printStackTrace()
        }
    }

    /**
     * Runs on the main looper, so requests are handled one at a time on the same thread as the
     * service lifecycle callbacks that also change the maps.
     */
    class ServiceHandler(adVideoService: AdVideoService) : Handler(Looper.getMainLooper()) {

        /**
         * A weak reference keeps a Messenger held by a remote client from keeping the service
         * reachable; once the service is collected, the null-safe calls ignore each request.
         */
        private val serviceRef = WeakReference(adVideoService)

        override fun handleMessage(msg: Message) {
            val adVideoService = serviceRef.get()
            // Every request names its video by arg2. Surfaces and motion events come as
            // Parcelables under "surface" and "event", and a missing or wrongly typed value is
            // ignored.
            if (msg.what == AdVideoMessageType.MSG_SEND_CLIENT_MESSENGER.rawValue) {
                adVideoService?.outgoingMessengerMap?.set(msg.arg2, msg.replyTo)
                return
            } else if (msg.what == AdVideoMessageType.MSG_INITIALIZE_REQUEST.rawValue) {
                adVideoService?.videoModelMap?.get(msg.arg2)?.initializeModel()
                return
            } else if (msg.what == AdVideoMessageType.MSG_SET_SURFACE_REQUEST.rawValue) {
                (msg.data.getParcelable<Parcelable>("surface") as? Surface)?.let { surface ->
                    adVideoService?.videoModelMap?.get(msg.arg2)?.setSurface(surface)
                }
                return
            } else if (msg.what == AdVideoMessageType.MSG_CLEAR_SURFACE_REQUEST.rawValue) {
                adVideoService?.videoModelMap?.get(msg.arg2)?.clearSurface()
                return
            } else if (msg.what == AdVideoMessageType.MSG_FIRE_CLICK_TRACKINGS_REQUEST.rawValue) {
                adVideoService?.videoModelMap?.get(msg.arg2)?.fireClickTrackingUrls()
                return
            } else if (msg.what == AdVideoMessageType.MSG_SET_AD_VIDEO_STATE_REQUEST.rawValue) {
                // arg1 carries the state code; an unknown code maps to null and is ignored.
                AdVideoState.toAdVideoState(msg.arg1)?.let { adVideoState ->
                    adVideoService?.videoModelMap?.get(msg.arg2)?.setAdVideoState(adVideoState)
                }
                return
            } else if (msg.what == AdVideoMessageType.MSG_NOTIFY_MOTION_EVENT_UP_REQUEST.rawValue) {
                (msg.data.getParcelable<Parcelable>("event") as? MotionEvent)?.let { event ->
                    adVideoService?.videoModelMap?.get(msg.arg2)?.notifyMotionEventUp(event)
                }
                return
            }
            // Any other message type goes to the default Handler handling.
            super.handleMessage(msg)
        }
    }

}
