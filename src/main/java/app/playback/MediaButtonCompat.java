package app.playback;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers the receiver of hardware media buttons with the audio manager.
 */
public final class MediaButtonCompat {

    private MediaButtonCompat() {
    }

    @SuppressWarnings("deprecation")
    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        // A null manager or receiver makes this a no-op instead of throwing.
        if (audioManager != null && receiver != null) {
            audioManager.registerMediaButtonEventReceiver(receiver);
        }
    }

    @SuppressWarnings("deprecation")
    public static void unregisterMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        // Pass the same ComponentName that was registered.
        if (audioManager != null && receiver != null) {
            audioManager.unregisterMediaButtonEventReceiver(receiver);
        }
    }
}
