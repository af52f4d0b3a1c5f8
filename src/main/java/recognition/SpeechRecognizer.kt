package recognition

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import com.obleno.interactivead.detection.DetectorAlgorithm
import java.lang.ref.WeakReference

/**
 * Listens for speech with Android's SpeechRecognizer in the given language for up to [duration] ms
 * and reports what was heard (or the recognizer's error number) to its listener.
 */
class SpeechRecognizer(
    private val context: Context?,
    private val language: String,
    private val duration: Long,
    private val silenceDuration: Long?,
    private val variableListening: Boolean,
    private val ignoreSilenceDuration: Boolean
) : DetectorAlgorithm, RecognitionListener {
    var listener: WeakReference<DetectorAlgorithm.Listener>? = null
    private var recognizer: android.speech.SpeechRecognizer? = null

    private fun listen() {
        // With no context nothing starts and no error is reported, though start and resume still
        // report onStart or onResume.
        val context = context ?: return
        // With no recognition service, ERROR_CLIENT is reported and no recognizer is made.
        if (!android.speech.SpeechRecognizer.isRecognitionAvailable(context)) {
            listener?.get()?.onError(this, android.speech.SpeechRecognizer.ERROR_CLIENT)
            return
        }
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
            // duration is sent as the minimum input length.
            putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, duration)
            // The silence length is silenceDuration when listening is variable (none if that is
            // null), otherwise duration. It is left out entirely when silence is ignored.
            if (!ignoreSilenceDuration) {
                val silence = if (variableListening) silenceDuration else duration
                silence?.let { putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, it) }
            }
        }
        recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context).also {
            it.setRecognitionListener(this)
            it.startListening(intent)
        }
    }

    private fun release() {
        recognizer?.destroy()
        recognizer = null
    }

    override fun start() {
        listen()
        listener?.get()?.onStart(this)
    }

    override fun stop() {
        // Destroying the recognizer ends listening; resume builds a new one.
        release()
        listener?.get()?.onStop(this)
    }

    override fun pause() {
        release()
        listener?.get()?.onPause(this)
    }

    override fun resume() {
        listen()
        listener?.get()?.onResume(this)
    }

    override fun onResults(results: Bundle?) {
        // With no results bundle the listener gets null.
        val heard = results?.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION)
        listener?.get()?.onDetected(this, heard)
    }

    override fun onError(error: Int) {
        listener?.get()?.onError(this, error)
    }

    /**
     * These callbacks are ignored; only final results and errors reach the listener.
     */
    override fun onReadyForSpeech(params: Bundle?) = Unit
    override fun onBeginningOfSpeech() = Unit
    override fun onRmsChanged(rmsdB: Float) = Unit
    override fun onBufferReceived(buffer: ByteArray?) = Unit
    override fun onEndOfSpeech() = Unit
    override fun onPartialResults(partialResults: Bundle?) = Unit
    override fun onEvent(eventType: Int, params: Bundle?) = Unit
}
