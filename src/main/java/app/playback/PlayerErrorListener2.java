package app.playback;

import android.media.MediaPlayer;

import com.renvolia.framework.player.NativeStreamingBinder;

/**
 * Error listener of the live stream's MediaPlayer: an error on the current player starts a new
 * connection, which retries within the binder's retry limits and then reports STOPPED and ERROR.
 */
public class PlayerErrorListener2 implements MediaPlayer.OnErrorListener {

    public final NativeStreamingBinder binder;

    public PlayerErrorListener2(NativeStreamingBinder binder) {
        this.binder = binder;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Errors from a player that was already replaced are ignored, so one failure starts one
        // reconnect.
        if (mp == binder.mediaPlayer) {
            binder.connectToStream();
        }
        // true keeps MediaPlayer from calling OnCompletionListener.
        return true;
    }
}
