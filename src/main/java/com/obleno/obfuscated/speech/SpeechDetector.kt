/*
 * Listens for trigger keywords in speech, both through a local SpeechRecognizer and on a connected
 * watch over Wearable messages, and turns the results into one report for the listener inherited
 * from DetectorBase. start() registers the watch message listener, sends the watch its start
 * message and starts the recognizer on the main dispatcher. Recognizer callbacks (onDetected,
 * onError) and watch messages ("/did-detect", "/on-error") both lead into processSpeechResults or
 * resolveFinalOutcome. The phone's and the watch's results live in two SpeechOutcome fields, and
 * the reporting methods check hasReported before telling the listener anything. onCleanup removes
 * the watch listener again.
 */
package com.obleno.obfuscated.speech

import com.ad.core.AdSDK
import com.ad.core.utils.common.ParcelableUtils
import com.ad.core.utils.common.extension.clampedBetween
import com.ad.core.utils.common.extension.toMillisecondsTimestamp
import com.ad.core.utils.common.extension.toSecondsTimestamp
import com.obleno.interactivead.InteractivityManager
import com.obleno.interactivead.detection.DetectorAlgorithm
import com.obleno.interactivead.helper.messages.WearableMessageSpeechFromWatch
import com.obleno.interactivead.helper.messages.WearableMessageSpeechToWatch
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.SpeechParams
import com.obleno.obfuscated.detection.DetectorBase
import com.obleno.obfuscated.event.ActionEventType
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Wearable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import recognition.SpeechRecognizer

import java.lang.ref.WeakReference

class SpeechDetector(override val methodTypeData: MethodTypeData) : DetectorBase(), DetectorAlgorithm.Listener {

    override var defaultExtendableTime: Double = 0.0

    internal var hasReported: Boolean = false

    private var detectorName: String = "SpeechDetector"

    /**
     * Prefers SpeechParams.silenceStartPosition and falls back to
     * DetectorParams.initialInactivityTimeInMillis, both converted to seconds; it stays null when
     * the params are neither type or the chosen value is null.
     */
    override var initialInactivityTime: Double? =
        (methodTypeData.params as? SpeechParams)?.silenceStartPosition?.toSecondsTimestamp()
            ?: (methodTypeData.params as? DetectorParams)?.initialInactivityTimeInMillis?.toSecondsTimestamp()

    // Handles the detection results and errors sent back by a connected watch
    internal var watchMessageListener: MessageClient.OnMessageReceivedListener =
        MessageClient.OnMessageReceivedListener { messageEvent ->
            val message = ParcelableUtils.unmarshall(messageEvent.data, WearableMessageSpeechFromWatch.CREATOR)
            // Every detector shares the same Wearable message client, so messages carrying another
            // detectorName are ignored.
            if (message.detectorName == detectorName) {
                // Watch detections pass false so that only the watch outcome changes, and they tag
                // tracking with the "aw_0_awz.wsdk" pair. Watch errors 6 and 7 count as no speech
                // and wait in resolveFinalOutcome for the phone; other watch errors are reported
                // at once.
                when (messageEvent.path) {
                    "/did-detect" -> processSpeechResults(message.speechStringList, false, Pair("aw_0_awz.wsdk", "1"))
                    "/on-error" -> if (listOf(6, 7).contains(message.errorMessage)) {
                        hasDetectedAnythingOnWear = SpeechOutcome.NO_SPEECH
                        resolveFinalOutcome()
                    } else {
                        hasDetectedAnythingOnWear = SpeechOutcome.ERROR
                        reportRecognizerError(message.errorMessage, Pair("aw_0_awz.wsdk", "1"))
                    }
                }
            }
        }

    /**
     * A LinkedHashMap keeps insertion order, so the single trigger keyword under id 0 is tried
     * before multipleKeywords. A multiple keyword whose id is 0 replaces it.
     */
    private val keywordsById: MutableMap<Int, List<String>> = LinkedHashMap()

    internal var hasDetectedAnythingOnPhone: SpeechOutcome = SpeechOutcome.NOT_FINISHED

    internal var hasDetectedAnythingOnWear: SpeechOutcome = SpeechOutcome.NOT_FINISHED

    private val language: String
    private val variableListening: Boolean
    private var duration: Long
    private val silenceDuration: Long?
    private val speechRecognizer: SpeechRecognizer

    init {
        val speechParams = methodTypeData.params as? SpeechParams
        // Underscores become hyphens, so "en_GB" turns into "en-GB"; the default is "en-US".
        language = speechParams?.language?.replace("_", "-") ?: "en-US"
        val milliseconds = if (speechParams != null) {
            // A negative extendable time means the maximum of 3600000 ms. Without SpeechParams,
            // defaultExtendableTime is still 0.0 here, which gives 0 ms.
            if (speechParams.extendableTimeInMillis < 0L) 3600000L else speechParams.extendableTimeInMillis
        } else {
            defaultExtendableTime.toMillisecondsTimestamp()
        }
        variableListening = speechParams?.variableListening ?: false
        if (variableListening) {
            // With variable listening, the listening window comes from maxMicOpen, converted with
            // toMillisecondsTimestamp. Silence handling is passed to the recognizer through
            // silenceDuration instead of being added to the duration.
            detectDuration = InteractivityManager.configInteractiveAd.maxMicOpen
            duration = InteractivityManager.configInteractiveAd.maxMicOpen.toMillisecondsTimestamp()
            silenceDuration = speechParams?.silenceDuration
        } else {
            duration = speechParams?.silenceDuration ?: 3600000L
            silenceDuration = null
        }
        // For example, a silenceDuration of 5000 plus an extendable time of 2000 gives 7000 ms. An
        // extendable time of -1 gives 3605000, which is clamped down to 3600000.
        duration = (duration + milliseconds).clampedBetween(DURATION_MIN, DURATION_MAX)
        speechRecognizer = SpeechRecognizer(
            AdSDK.applicationContext,
            language,
            duration,
            silenceDuration,
            variableListening,
            InteractivityManager.configInteractiveAd.ignoreSilenceDuration
        )
        // The recognizer holds this detector only weakly, so its reference does not keep the
        // detector alive.
        speechRecognizer.listener = WeakReference(this)
        speechParams?.triggerKeyword?.let { triggerKeyword ->
            keywordsById[0] = triggerKeyword
        }
        speechParams?.multipleKeywords?.forEach { multipleKeyWordParams ->
            keywordsById[multipleKeyWordParams.id] = multipleKeyWordParams.triggerKeyword
        }
    }

    enum class SpeechOutcome {
        NOT_FINISHED,
        POSITIVE_OUTCOME,
        NEGATIVE_OUTCOME,
        NO_SPEECH,
        ERROR
    }

    companion object {
        const val ACTION_ID = 0
        const val DETECTION_KEYWORD = "aw_0_awz.triggerKeyword"
        const val DURATION_MAX = 3600000L
        const val DURATION_MIN = 0L
    }

    /**
     * z is true for phone results and false for watch results. Each transcript is checked, in
     * order, against every keyword of every id as a case-insensitive substring. The first match
     * sets that side's outcome, reports once if nothing has been reported yet, and returns in both
     * cases. For example, "Tell me more" matched with keyword "more" under id 2 calls
     * didDetect(this, 2) and sends a tracking map that holds "more". A null list or no match marks
     * that side NEGATIVE_OUTCOME and hands over to resolveFinalOutcome.
     */
    fun processSpeechResults(list: List<String>?, z: Boolean, pair: Pair<String, String>?) {
        if (list != null) {
            for (str in list) {
                for (entry in keywordsById.entries) {
                    for (str2 in entry.value) {
                        if (str.contains(str2, true)) {
                            if (z) {
                                hasDetectedAnythingOnPhone = SpeechOutcome.POSITIVE_OUTCOME
                            } else {
                                hasDetectedAnythingOnWear = SpeechOutcome.POSITIVE_OUTCOME
                            }
                            val intValue = entry.key
                            if (!hasReported) {
                                hasReported = true
                                val speechParams = methodTypeData.params as? SpeechParams
                                // Vibration is on unless SpeechParams explicitly sets vibrate to
                                // false.
                                if (speechParams?.vibrate ?: true) {
                                    DetectorBase.vibrateOnce()
                                }
                                listener?.get()?.didDetect(this, intValue)
                                val mutableMapOf = mutableMapOf(Pair(DETECTION_KEYWORD, str2))
                                if (pair != null) {
                                    mutableMapOf[pair.first] = pair.second
                                }
                                listener?.get()?.detectionTrackingEvents(this, ActionEventType.DETECTED, mutableMapOf)
                                finishDetection()
                            }
                            return
                        }
                    }
                }
            }
        }
        if (z) {
            hasDetectedAnythingOnPhone = SpeechOutcome.NEGATIVE_OUTCOME
        } else {
            hasDetectedAnythingOnWear = SpeechOutcome.NEGATIVE_OUTCOME
        }
        resolveFinalOutcome()
    }

    override fun onCleanup(detectorAlgorithm: DetectorAlgorithm) {
        val applicationContext = AdSDK.applicationContext
        if (applicationContext != null) {
            Wearable.getMessageClient(applicationContext).removeListener(watchMessageListener)
        }
        super.cleanUp()
    }

    fun reportNotDetected(pair: Pair<String, String>?) {
        if (!hasReported) {
            hasReported = true
            listener?.get()?.didNotDetect(this)
            val mutableMapOf = if (pair != null) mutableMapOf(pair) else null
            listener?.get()?.detectionTrackingEvents(this, ActionEventType.NOT_DETECTED, mutableMapOf)
            finishDetection()
        }
    }

    /**
     * Errors 6 and 7 are tracked as NO_SPEECH and every other code as ERROR. A code of -1, which
     * onError uses for non-Int errors, gets the message "Unknown error". This method checks
     * hasReported but never sets it; resolveFinalOutcome sets it after calling.
     */
    fun reportRecognizerError(i: Int, pair: Pair<String, String>?) {
        if (!hasReported) {
            // 6 and 7 are the recognizer's speech-timeout and no-match errors
            val actionEventType = if (listOf(6, 7).contains(i)) ActionEventType.NO_SPEECH else ActionEventType.ERROR
            val mapOf = if (pair != null) mutableMapOf(pair) else null
            val error = Error(if (i == -1) "Unknown error" else "SpeechRecognizer error number $i")
            listener?.get()?.didFail(this, error)
            listener?.get()?.detectionTrackingEvents(this, actionEventType, mapOf)
            finishDetection()
        }
    }

    // Combines the phone's and the watch's outcomes into a single report
    fun resolveFinalOutcome() {
        // With wearables connected, nothing is reported while either side is still NOT_FINISHED.
        // For example, phone NEGATIVE with watch NOT_FINISHED waits, and a later watch NEGATIVE
        // reports not detected. Phone NO_SPEECH with watch NEGATIVE reports not detected with the
        // watch pair. Both NO_SPEECH sends two error reports, one plain and one tagged for the
        // watch, and only then sets hasReported.
        val size = connectedWearables?.size ?: 0
        if (size > 0) {
            if (hasDetectedAnythingOnPhone == SpeechOutcome.NEGATIVE_OUTCOME && hasDetectedAnythingOnWear == SpeechOutcome.NEGATIVE_OUTCOME) {
                reportNotDetected(null)
            }
            if (hasDetectedAnythingOnPhone == SpeechOutcome.NEGATIVE_OUTCOME && hasDetectedAnythingOnWear == SpeechOutcome.NO_SPEECH) {
                reportNotDetected(null)
            }
            if (hasDetectedAnythingOnPhone == SpeechOutcome.NO_SPEECH && hasDetectedAnythingOnWear == SpeechOutcome.NEGATIVE_OUTCOME) {
                reportNotDetected(Pair("aw_0_awz.wsdk", "1"))
            }
            if (hasDetectedAnythingOnPhone == SpeechOutcome.NO_SPEECH && hasDetectedAnythingOnWear == SpeechOutcome.NO_SPEECH && !hasReported) {
                reportRecognizerError(6, null)
                reportRecognizerError(6, Pair("aw_0_awz.wsdk", "1"))
            } else {
                return
            }
        } else {
            // Without wearables, only the phone outcome counts: NEGATIVE reports not detected, and
            // NO_SPEECH, if nothing has been reported yet, reports error 6.
            if (hasDetectedAnythingOnPhone == SpeechOutcome.NEGATIVE_OUTCOME) {
                reportNotDetected(null)
            }
            if (hasDetectedAnythingOnPhone != SpeechOutcome.NO_SPEECH || hasReported) {
                return
            }
            reportRecognizerError(6, null)
        }
        hasReported = true
    }

    override fun onDetected(detectorAlgorithm: DetectorAlgorithm, list: List<String>?) {
        processSpeechResults(list, true, null)
    }

    override fun onError(detectorAlgorithm: DetectorAlgorithm, e: Any) {
        // A non-Int error becomes -1.
        val intValue = (e as? Int) ?: -1
        if (listOf(6, 7).contains(intValue)) {
            hasDetectedAnythingOnPhone = SpeechOutcome.NO_SPEECH
            resolveFinalOutcome()
            return
        }
        hasDetectedAnythingOnPhone = SpeechOutcome.ERROR
        reportRecognizerError(intValue, null)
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

    /**
     * The watch message and the recognizer call run in separate coroutines, so their order is not
     * fixed. With no watchMessageSender, the message is skipped and the recognizer is still
     * paused.
     */
    override fun pause() {
        GlobalScope.launch {
            watchMessageSender?.sendMessage("/pause-detector", null, WearableMessageSpeechToWatch(detectorName))
        }
        CoroutineScope(Dispatchers.Main).launch {
            speechRecognizer.pause()
        }
    }

    override fun resume() {
        GlobalScope.launch {
            watchMessageSender?.sendMessage("/resume-detector", null, WearableMessageSpeechToWatch(detectorName))
        }
        CoroutineScope(Dispatchers.Main).launch {
            speechRecognizer.resume()
        }
    }

    /**
     * The listener is registered synchronously, before the coroutine that sends the start message
     * is launched, so the watch's replies reach watchMessageListener. Without an application
     * context, the watch is still told to start, but its results are never received. A null
     * silenceDuration is sent as -1, and the two flags are sent as 1 or 0.
     */
    override fun start() {
        val applicationContext = AdSDK.applicationContext
        if (applicationContext != null) {
            Wearable.getMessageClient(applicationContext).addListener(watchMessageListener)
        }
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/start-detector",
                null,
                WearableMessageSpeechToWatch(
                    detectorName,
                    language,
                    duration,
                    silenceDuration ?: -1L,
                    if (variableListening) 1L else 0L,
                    if (InteractivityManager.configInteractiveAd.ignoreSilenceDuration) 1L else 0L
                )
            )
        }
        CoroutineScope(Dispatchers.Main).launch {
            speechRecognizer.start()
        }
    }

    /**
     * Like pause and resume, this stops the watch and the phone recognizer independently.
     */
    override fun stop() {
        GlobalScope.launch {
            watchMessageSender?.sendMessage("/stop-detector", null, WearableMessageSpeechToWatch(detectorName))
        }
        CoroutineScope(Dispatchers.Main).launch {
            speechRecognizer.stop()
        }
    }
}
