package app.playback;

import android.media.MediaPlayer;

import com.renvolia.framework.player.StreamingServiceBinder;

/**
 * Buffering listener of the pre-roll player. Buffering of a pre-roll is reported through
 * StreamingInfoListener's BUFFERING and PLAYING states and its progress by ProgressRunnable, so
 * the percent loaded is not passed on.
 */
public class BufferingUpdateListener2 implements MediaPlayer.OnBufferingUpdateListener {

    public final StreamingServiceBinder binder;

    public BufferingUpdateListener2(StreamingServiceBinder binder) {
        this.binder = binder;
    }

    /**
     * Percent is dropped; nothing in this listener reacts to buffering progress.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }
}
