package app.playback;

import android.media.MediaPlayer;

import app.media.Logger;

import com.renvolia.framework.player.OnDemandServiceBinder;

/**
 * Listen to playback errors so that we can try and restart the current 
 * playing on demand item.
 *
 */

public class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    public final OnDemandServiceBinder binder;

    public PlayerErrorListener(final OnDemandServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        // Errors from stale players are ignored. For the current one the pre-roll is dropped and
        // the main stream starts.
        if (binder.mediaPlayer == mediaPlayer) {
            String errorInfo = "onError [" + i + "] with extra [" + i2 + "]";
            Logger.e(errorInfo);
            binder.preRollUrl = null;
            binder.stopPreRoll();
            binder.startStreaming();
        }
        // Returning false lets MediaPlayer also call its completion listener after the error.
        return false;
    }
}
