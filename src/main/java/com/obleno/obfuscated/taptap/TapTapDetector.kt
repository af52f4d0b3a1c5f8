/*
 * Runs an on-device tap-tap algorithm alongside a paired watch reached through the Wearable
 * message API, and turns a detection or error from either source into listener callbacks and
 * tracking events. start, resume, pause and stop each add or remove the watch message listener,
 * send the matching command path to the watch tagged with detectorName, then drive the local
 * algorithm the same way. Lifecycle callbacks from the algorithm are passed on to the weakly held
 * listener. A detection reports, stops both sources and resets start state, so the detector stays
 * idle until it is started again.
 */
package com.obleno.obfuscated.taptap

import com.ad.core.AdSDK
import com.ad.core.utils.common.ParcelableUtils
import com.ad.core.utils.common.extension.toSecondsTimestamp
import com.obleno.interactivead.detection.DetectorAlgorithm
import com.obleno.interactivead.detection.taptap.TapTapAlgorithm
import com.obleno.interactivead.helper.messages.WearableMessageTapTapFromWatch
import com.obleno.interactivead.helper.messages.WearableMessageTapTapToWatch
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.TapTapParams
import com.obleno.obfuscated.detection.DetectorBase
import com.obleno.obfuscated.event.ActionEventType
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Tap-tap detector that runs the [TapTapAlgorithm] on the device and also
 * listens for detections and errors reported by a paired watch.
 */
internal class TapTapDetector(override val methodTypeData: MethodTypeData) : DetectorBase(), DetectorAlgorithm.Listener {

    companion object {
        /**
         * Tracking key whose value is the time from start to detection, in milliseconds.
         */
        const val DETECTION_TIME_OFFSET_IN_MILLIS = "tapTapTimeOffset"
        /**
         * The same action id is reported for every detection, whether it comes from the watch or
         * from the local algorithm.
         */
        const val ACTION_ID = 0
    }
    override var initialInactivityTime: Double?
    override var defaultExtendableTime = 10.0
    private val algorithm = TapTapAlgorithm(AdSDK.applicationContext)
    private var detectorName = "TapTapDetector"
    internal var watchMessageListener = object : MessageClient.OnMessageReceivedListener {
        override fun onMessageReceived(messageEvent: MessageEvent) {
            val watchMessage = ParcelableUtils.unmarshall(
                messageEvent.data,
                WearableMessageTapTapFromWatch.CREATOR
            )
            // Only messages carrying this detector's name are handled, and unknown paths are
            // ignored. Watch-sourced events add an extra tracking pair so they can be told apart
            // from local ones.
            if (watchMessage.detectorName != detectorName) return
            when (messageEvent.path) {
                "/did-detect" -> notifyDetected(ACTION_ID, "aw_0_awz.wsdk" to "1")
                "/on-error" -> notifyError(watchMessage.errorMessage ?: "Unknown Error", "aw_0_awz.wsdk" to "1")
            }
        }
    }

    init {
        // Null unless params are DetectorParams with an inactivity time set, and the millisecond
        // value is converted to seconds.
        initialInactivityTime = (methodTypeData.params as? DetectorParams)?.initialInactivityTimeInMillis?.toSecondsTimestamp()?.toDouble()

        // Held weakly so the algorithm does not keep this detector alive.
        algorithm.setListener(WeakReference(this))
    }

    /**
     * The watch listener is unregistered before the base cleanup so that no later watch message
     * can reach a cleaned-up detector.
     */
    override fun onCleanup(detectorAlgorithm: DetectorAlgorithm) {
        AdSDK.applicationContext?.let {
            Wearable.getMessageClient(it)
                .removeListener(watchMessageListener)
        }
        super.cleanUp()
    }

    override fun onDetected(detectorAlgorithm: DetectorAlgorithm, matches: List<String>?) {
        notifyDetected(ACTION_ID)
    }

    /**
     * Errors that are not Strings are dropped without any report.
     */
    override fun onError(detectorAlgorithm: DetectorAlgorithm, e: Any) {
        (e as? String)?.let { notifyError(it) }
    }

    override fun onPause(detectorAlgorithm: DetectorAlgorithm) {
        listener?.get()?.didPause(this)
    }

    override fun onResume(detectorAlgorithm: DetectorAlgorithm) {
        listener?.get()?.didResume(this)
    }

    override fun onStart(detectorAlgorithm: DetectorAlgorithm) {
        listener?.get()?.didStart(this)
    }

    override fun onStop(detectorAlgorithm: DetectorAlgorithm) {
        listener?.get()?.didStop(this)
    }

    override fun pause() {
        AdSDK.applicationContext?.let {
            Wearable.getMessageClient(it)
                .removeListener(watchMessageListener)
        }
        // Sent on GlobalScope so the call does not block, and skipped when no sender is set. The
        // message can therefore arrive after the local algorithm has already paused.
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/pause-detector",
                null,
                WearableMessageTapTapToWatch(detectorName)
            )
        }
        algorithm.pause()
    }

    /**
     * Re-registers the watch listener removed by pause so that watch detections are received
     * again.
     */
    override fun resume() {
        AdSDK.applicationContext?.let {
            Wearable.getMessageClient(it)
                .addListener(watchMessageListener)
        }
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/resume-detector",
                null,
                WearableMessageTapTapToWatch(detectorName)
            )
        }
        algorithm.resume()
    }

    override fun start() {
        AdSDK.applicationContext?.let {
            Wearable.getMessageClient(it)
                .addListener(watchMessageListener)
        }
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/start-detector",
                null,
                WearableMessageTapTapToWatch(detectorName)
            )
        }
        algorithm.start()
    }

    override fun stop() {
        AdSDK.applicationContext?.let {
            Wearable.getMessageClient(it)
                .removeListener(watchMessageListener)
        }
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/stop-detector",
                null,
                WearableMessageTapTapToWatch(detectorName)
            )
        }
        algorithm.stop()
    }

    private fun notifyDetected(action: Int, trackingProperties: Pair<String, String>? = null) {
        (methodTypeData.params as? TapTapParams)?.vibrate?.let {
            if (it) {
                vibrateOnce()
            }
        } ?: run {
            vibrateOnce()
        }
        listener?.get()?.didDetect(this, action)
        val detectionTime =
            (startTimeLogic.elapsedTime * 1000).toLong()
        val trackingMap = mutableMapOf<String, String>().apply {
            this[DETECTION_TIME_OFFSET_IN_MILLIS] = detectionTime.toString()
        }
        trackingProperties?.let {
            trackingMap[it.first] = it.second
        }
        listener?.get()?.detectionTrackingEvents(this, ActionEventType.DETECTED, trackingMap)
        // A detection ends the run: both the watch and the algorithm are stopped, so later taps
        // are not reported.
        stop()
        resetStartState()
    }

    private fun notifyError(error: String, trackingProperties: Pair<String, String>? = null) {
        // Stays null when no pair is given, so errors from the local algorithm send null tracking
        // properties.
        val trackingMap = trackingProperties?.let { mutableMapOf(it) }
        listener?.get()?.didFail(this, Error(error))
        listener?.get()?.detectionTrackingEvents(this, ActionEventType.ERROR, trackingMap)
        // Unlike notifyDetected, this does not call stop, so the watch and the algorithm keep
        // running after an error.
        resetStartState()
    }
}
