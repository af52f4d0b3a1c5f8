/*
 * Starts the binder's current MediaPlayer once it is prepared. It then sends PRE_ROLL_STARTED
 * followed by PLAYING and begins progress polling on the binder.
 */
package com.renvolia.framework.player;

import static com.renvolia.framework.player.StreamingApplication.PlayerState.PLAYING;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.PRE_ROLL_STARTED;

import android.media.MediaPlayer;

public class StreamingPreparedListener implements MediaPlayer.OnPreparedListener {
    public final StreamingServiceBinder binder;

    public StreamingPreparedListener(StreamingServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Callbacks from any other MediaPlayer instance, such as one that has since been replaced,
        // are ignored.
        if (mp == binder.mediaPlayer) {
            binder.mediaPlayer.start();
            binder.fireAudioEvent(PRE_ROLL_STARTED);
            // The pre-roll state is recorded so the completion listener can later check how far
            // playback got.
            binder.preRollState = PRE_ROLL_STARTED;
            if (binder.listener != null) {
                binder.listener.setState(PLAYING);
            }
            binder.fireAudioEvent(PLAYING);
            StreamingServiceBinder.pollProgress(binder);
        }

    }
}
