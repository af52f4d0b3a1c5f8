/*
 * Reacts to a MediaPlayer reaching the end of its media by asking the held application to stop the
 * audio preview; the finished player argument is not consulted.
 */
package app.player;

import android.media.MediaPlayer;

import com.bratebex.listen.controller.ListenMainApplication;

public class PreviewCompletionListener implements MediaPlayer.OnCompletionListener {

    public final ListenMainApplication app;

    public PreviewCompletionListener(ListenMainApplication app) {
        this.app = app;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        app.stopAudioPreviewAudioMessage();
    }
}
