package app.playback;

import android.media.MediaPlayer;

import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingServiceBinder;

/**
 * Error listener of the pre-roll player: the pre-roll is dropped and the live stream goes on.
 */
public class ErrorListener implements MediaPlayer.OnErrorListener {

    public final StreamingServiceBinder binder;

    public ErrorListener(StreamingServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The pre-roll is marked idle before it is stopped.
        binder.preRollPlaying = false;
        binder.preRollState = StreamingApplication.PlayerState.IDLE;
        binder.stopPreRoll();
        // The live stream restarts only if it was stopped for the pre-roll.
        if (binder.stopStreamDuringPreRoll) {
            binder.startStreaming();
        }
        // true marks the error handled, so MediaPlayer does not call OnCompletionListener.
        return true;
    }
}
