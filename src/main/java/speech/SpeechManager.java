package speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;
import java.util.UUID;

/**
 * Speaks short texts (for Android Auto) with the platform's text-to-speech engine.
 */
public class SpeechManager {

    public interface InitListener {
        void onInit(int status);
    }

    public interface UtteranceListener {
        void onStart(String utteranceId);

        void onDone(String utteranceId);

        void onError(String utteranceId);
    }

    public static SpeechManager instance;

    public TextToSpeech tts;
    public boolean ready;

    /**
     * One shared instance; only its creation is synchronized.
     */
    public static synchronized SpeechManager getInstance() {
        if (instance == null) {
            instance = new SpeechManager();
        }
        return instance;
    }

    public void init(Context context, final InitListener listener, final Locale locale) {
        // A second init is ignored, even with another locale or listener, and only the first
        // listener hears onInit.
        if (tts != null) {
            return;
        }
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // speak fails at once until this reports SUCCESS.
                ready = status == TextToSpeech.SUCCESS;
                if (ready && locale != null) {
                    tts.setLanguage(locale);
                }
                if (listener != null) {
                    listener.onInit(status);
                }
            }
        });
    }

    /**
     * When the engine is not ready the listener hears onError at once, so callers that muted the
     * player for the speech unmute it.
     */
    public void speak(String text, final UtteranceListener listener, Locale locale) {
        // A fresh id for each call; when the engine is not ready, onError gets this id.
        String id = UUID.randomUUID().toString();
        if (tts == null || !ready) {
            if (listener != null) {
                listener.onError(id);
            }
            return;
        }
        if (locale != null) {
            // The locale stays set for later calls too.
            tts.setLanguage(locale);
        }
        // Replaces the previous progress listener, so only the latest caller's listener hears
        // callbacks.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (listener != null) listener.onStart(utteranceId);
            }

            @Override
            public void onDone(String utteranceId) {
                if (listener != null) listener.onDone(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                if (listener != null) listener.onError(utteranceId);
            }
        });
        // QUEUE_FLUSH drops any utterance still queued or speaking.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id);
    }
}
