/*
 * Maps MediaPlayer info codes onto player states. Android's buffering-start code 701 becomes
 * BUFFERING and buffering-end code 702 becomes PLAYING. Each is passed to the listener if one
 * exists, and then sent as an audio event.
 */
package com.renvolia.framework.player;

import static com.renvolia.framework.player.StreamingApplication.PlayerState.BUFFERING;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.PLAYING;

import android.media.MediaPlayer;

public class StreamingInfoListener implements MediaPlayer.OnInfoListener {

    public final StreamingServiceBinder binder;

    public StreamingInfoListener(StreamingServiceBinder binder) {

        this.binder = binder;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int arg2) {
        if (what == 701) {
            if (binder.listener != null) {
                binder.listener.setState(BUFFERING);
            }
            binder.fireAudioEvent(BUFFERING);
        } else if (what == 702) {
            if (binder.listener != null) {
                binder.listener.setState(PLAYING);
            }
            binder.fireAudioEvent(PLAYING);
        }
        // Returns false for every code, including the two handled ones; any other code is ignored.
        return false;
    }

}
