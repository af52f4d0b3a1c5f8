package app.playback;

import android.media.MediaPlayer;

import com.renvolia.framework.player.NativeStreamingBinder;

/**
 * Buffering listener of the live stream's MediaPlayer. A live stream has no length, so the percent
 * loaded means nothing; stalls are reported by PlayerInfoListener.
 */
public class PlayerBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    public final NativeStreamingBinder binder;

    public PlayerBufferingListener(NativeStreamingBinder binder) {
        this.binder = binder;
    }

    /**
     * Percent is ignored; a live stream has no total to measure it against.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }
}
