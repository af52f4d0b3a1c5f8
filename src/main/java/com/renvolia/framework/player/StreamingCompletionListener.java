/*
 * Handles the end of pre-roll playback on a streaming binder. It clears preRollPlaying and stops
 * the pre-roll, and when the main stream was held back it starts that stream.
 */
package com.renvolia.framework.player;

import static com.renvolia.framework.player.StreamingApplication.PlayerState.IDLE;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.PRE_ROLL_3RD_QUARTILE;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.PRE_ROLL_COMPLETE;

import android.media.MediaPlayer;

public class StreamingCompletionListener implements MediaPlayer.OnCompletionListener {
    public final StreamingServiceBinder binder;

    public StreamingCompletionListener(StreamingServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        binder.preRollPlaying = false;
        // PRE_ROLL_COMPLETE is sent only if the third-quartile state was reached; an earlier end
        // skips it.
        if (binder.preRollState == PRE_ROLL_3RD_QUARTILE) {
            binder.fireAudioEvent(PRE_ROLL_COMPLETE);
            binder.preRollState = IDLE;
        }

        binder.stopPreRoll();


        // This flag means startStreaming returned early for the pre-roll, so the main stream is
        // started only now.
        if (binder.stopStreamDuringPreRoll) {
            binder.startStreaming();
        }
    }
}
