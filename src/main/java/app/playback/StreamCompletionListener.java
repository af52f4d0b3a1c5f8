/*
 * Reconnects a native stream whose MediaPlayer completes before playback has started, and ignores
 * completions from any MediaPlayer other than the binder's current one.
 */
package app.playback;

import android.media.MediaPlayer;

import app.media.Logger;

import com.renvolia.framework.player.NativeStreamingBinder;

/**
 * Listener to handle when a stream has completed and try and re-start it.
 *
 */

public class StreamCompletionListener implements MediaPlayer.OnCompletionListener {

    public final NativeStreamingBinder binder;

    public StreamCompletionListener(NativeStreamingBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A completion after playbackStarted is left alone, so a stream that has finished is not
        // restarted.
        if (binder.mediaPlayer == mediaPlayer && !binder.playbackStarted) {
            Logger.e("Trying to restart the stream...");
            binder.connectToStream();
        }
    }
}
