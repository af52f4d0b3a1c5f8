package app.playback;

import com.renvolia.framework.player.AudioEvent;

/**
 * Receives the player's audio events (state changes, metadata, progress).
 */
public interface AudioEventListener {

    /**
     * Called once per event; the kind of event travels in audioEvent.
     */
    void audioEventReceived(AudioEvent audioEvent);
}
