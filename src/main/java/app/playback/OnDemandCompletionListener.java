/*
 * Ends a pre-roll when its MediaPlayer completes: clears the binder's pre-roll flag, stops the
 * pre-roll, and starts the main stream when stopStreamDuringPreRoll is set.
 */
package app.playback;

import android.media.MediaPlayer;

import com.renvolia.framework.player.OnDemandServiceBinder;

/**
 * Listener to handle when an OnDemand playback has completed.
 *
 */

public class OnDemandCompletionListener implements MediaPlayer.OnCompletionListener {

    public final OnDemandServiceBinder binder;

    public OnDemandCompletionListener(final OnDemandServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        binder.preRollPlaying = false;
        binder.stopPreRoll();
        if (binder.stopStreamDuringPreRoll) {
            binder.startStreaming();
        }
    }
}
