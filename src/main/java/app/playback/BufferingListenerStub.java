/*
 * Buffering listener that ignores every update; the binder passed to its constructor is neither
 * stored nor used.
 */
package app.playback;

import android.media.MediaPlayer;

import com.renvolia.framework.player.OnDemandServiceBinder;

public class BufferingListenerStub
        implements MediaPlayer.OnBufferingUpdateListener {

    public BufferingListenerStub(final OnDemandServiceBinder binder) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        // Do nothing
    }
}
