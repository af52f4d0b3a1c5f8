/*
 * Detects a shake on the phone through ShakeAlgorithm and on a paired watch through Wearable
 * messages, and reports whichever result arrives to the base-class listener. Each lifecycle call
 * registers or removes the watch message listener, sends a matching command to the watch
 * asynchronously, and then forwards the call to the algorithm. A detection from either source
 * vibrates, reports didDetect and tracking events, and then stops the detector. Errors report
 * didFail and an ERROR event, but stop is not called.
 */
package com.obleno.obfuscated.shake

import androidx.annotation.VisibleForTesting
import com.ad.core.AdSDK
import com.ad.core.utils.common.ParcelableUtils
import com.ad.core.utils.common.extension.toSecondsTimestamp
import com.obleno.interactivead.detection.DetectorAlgorithm
import com.obleno.interactivead.detection.shake.ShakeAlgorithm
import com.obleno.interactivead.detection.shake.ShakeDetectorSettings
import com.obleno.interactivead.helper.messages.WearableMessageShakeFromWatch
import com.obleno.interactivead.helper.messages.WearableMessageShakeToWatch
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.ShakeParams
import com.obleno.obfuscated.detection.DetectorBase
import com.obleno.obfuscated.event.ActionEventType
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class ShakeDetector(
    override val methodTypeData: MethodTypeData,
    shakeDetectorSettings: ShakeDetectorSettings
) : DetectorBase(), DetectorAlgorithm.Listener {

    override var initialInactivityTime: Double?
    override var defaultExtendableTime: Double = 10.0
    private val shakeAlgorithm: ShakeAlgorithm

    /**
     * Sent with every watch command and compared with each incoming watch message.
     */
    private var detectorName: String = "ShakeDetector"

    // Handles detection results and errors reported by a paired watch
    @VisibleForTesting
    internal var watchMessageListener: MessageClient.OnMessageReceivedListener =
        MessageClient.OnMessageReceivedListener { messageEvent ->
            val shakeFromWatch = ParcelableUtils.unmarshall(messageEvent.data, WearableMessageShakeFromWatch.CREATOR)
            // Messages carrying another detector name are dropped, and unknown paths are ignored.
            // The extra pair is added only here, which separates watch events from phone events.
            if (shakeFromWatch.detectorName == detectorName) {
                when (messageEvent.path) {
                    "/did-detect" -> notifyDetected(ACTION_ID, Pair("aw_0_awz.wsdk", "1"))
                    "/on-error" -> notifyError(shakeFromWatch.errorMessage ?: "Unknown Error", Pair("aw_0_awz.wsdk", "1"))
                }
            }
        }

    init {
        // If params are not DetectorParams, or the field is null, initialInactivityTime stays
        // null.
        val init = this.methodTypeData.params as? DetectorParams
        this.initialInactivityTime = init?.initialInactivityTimeInMillis?.toSecondsTimestamp()
        this.shakeAlgorithm = ShakeAlgorithm(shakeDetectorSettings, AdSDK.applicationContext)
        // Held weakly, so the algorithm does not keep this detector alive.
        this.shakeAlgorithm.listener = WeakReference<DetectorAlgorithm.Listener>(this)
    }

    /**
     * The watch listener is removed before base cleanup, so no watch message reaches a cleaned-up
     * detector.
     */
    override fun onCleanup(detectorAlgorithm: DetectorAlgorithm) {
        removeMessageListener()
        super.cleanUp()
    }

    override fun onDetected(detectorAlgorithm: DetectorAlgorithm, tags: List<String>?) {
        notifyDetected(ACTION_ID, null)
    }

    /**
     * Only String errors are forwarded; any other error object is ignored.
     */
    override fun onError(detectorAlgorithm: DetectorAlgorithm, e: Any) {
        (e as? String)
            ?.let {
                notifyError(it, null)
            }
    }

    override fun onPause(detectorAlgorithm: DetectorAlgorithm) {
        (this.listener)
            ?.get()
            ?.didPause(this)
    }

    override fun onResume(detectorAlgorithm: DetectorAlgorithm) {
        (this.listener)
            ?.get()
            ?.didResume(this)
    }

    override fun onStart(detectorAlgorithm: DetectorAlgorithm) {
        (this.listener)
            ?.get()
            ?.didStart(this)
    }

    override fun onStop(detectorAlgorithm: DetectorAlgorithm) {
        (this.listener)
            ?.get()
            ?.didStop(this)
    }

    override fun resume() {
        (AdSDK.applicationContext)
            ?.let {
                // The listener is registered before the watch is told to resume, so its replies
                // can be received.
                Wearable.getMessageClient(it)
                    .addListener((this.watchMessageListener as MessageClient.OnMessageReceivedListener))

                Unit
            }
        // Sent on GlobalScope, so the algorithm resumes without waiting for the send. A null
        // watchMessageSender skips it.
        GlobalScope.launch {
            this@ShakeDetector.watchMessageSender?.sendMessage("/resume-detector", null, WearableMessageShakeToWatch(detectorName))
        }
        this.shakeAlgorithm.resume()
    }

    override fun start() {
        (AdSDK.applicationContext)
            ?.let {
                Wearable.getMessageClient(it)
                    .addListener((this.watchMessageListener as MessageClient.OnMessageReceivedListener))

                Unit
            }
        GlobalScope.launch {
            this@ShakeDetector.watchMessageSender?.sendMessage("/start-detector", null, WearableMessageShakeToWatch(detectorName))
        }
        this.shakeAlgorithm.start()
    }

    override fun pause() {
        // Removed first, so watch results stop arriving once paused.
        removeMessageListener()
        GlobalScope.launch {
            this@ShakeDetector.watchMessageSender?.sendMessage("/pause-detector", null, WearableMessageShakeToWatch(detectorName))
        }
        this.shakeAlgorithm.pause()
    }

    override fun stop() {
        removeMessageListener()
        GlobalScope.launch {
            this@ShakeDetector.watchMessageSender?.sendMessage("/stop-detector", null, WearableMessageShakeToWatch(detectorName))
        }
        this.shakeAlgorithm.stop()
    }

    /**
     * Reports the failure and an ERROR tracking event, then resets the start state.
     */
    fun notifyError(error: String, extra: Pair<String, String>?) {
        // A null extra gives a null event map rather than an empty one.
        val eventDictionary = extra?.let { mutableMapOf(it) }

        (this.listener)
            ?.get()
            ?.didFail(this, Error(error))

        (this.listener)
            ?.get()
            ?.detectionTrackingEvents(this, ActionEventType.ERROR, eventDictionary)

        resetStartState()
    }

    fun removeMessageListener() {
        (AdSDK.applicationContext)
            ?.let {
                Wearable.getMessageClient(it)
                    .removeListener((this.watchMessageListener as MessageClient.OnMessageReceivedListener))

                Unit
            }
    }

    fun notifyDetected(actionId: Int, extra: Pair<String, String>?) {
        // Vibrates unless params are ShakeParams with vibrate false. When vibrate is true, the
        // vibration happens inside let. When vibrate is null, or params are some other type, the
        // chain yields null and the vibration below runs instead.
        if ((this.methodTypeData.params as? ShakeParams)
                ?.vibrate?.let<Boolean, Unit> {
                    if (it) {
                        DetectorBase.Companion.vibrateOnce()
                    }

                    Unit
                } == null) {
            DetectorBase.Companion.vibrateOnce()
        }
        (this.listener)
            ?.get()
            ?.didDetect(this, actionId)

        // elapsedTime is scaled by 1000 and truncated, so 2.5 becomes "2500".
        val eventDictionary = mutableMapOf(Pair(DETECTION_TIME_OFFSET_IN_MILLIS, (startTimeLogic.elapsedTime * 1000).toLong().toString()))
        extra?.let {
            eventDictionary[it.first] = it.second
        }
        (this.listener)
            ?.get()
            ?.detectionTrackingEvents(this, ActionEventType.DETECTED, eventDictionary)

        // stop removes the watch listener, tells the watch to stop and stops the algorithm, so one
        // detection ends the session.
        stop()
        resetStartState()
    }

    companion object {
        /**
         * One action id is passed with every detection, whether it comes from the phone or the
         * watch.
         */
        const val ACTION_ID = 0
        const val DETECTION_TIME_OFFSET_IN_MILLIS = "shakeTimeOffset"
    }

}
