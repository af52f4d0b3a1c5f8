package app.playback;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.StreamingServiceBinder;

import app.media.MediaSessionController;

/**
 * Posted on the main thread to show the live stream's lines and artwork in the media session
 * (Android O and later), in place of the old remote control client.
 */
public class NotificationUpdateRunnable implements Runnable {

    public final StreamingServiceBinder binder;
    public final String line1;
    public final String line2;
    public final Bitmap artwork;

    public NotificationUpdateRunnable(StreamingServiceBinder binder, String line1, String line2, Bitmap artwork) {
        this.binder = binder;
        this.line1 = line1;
        this.line2 = line2;
        this.artwork = artwork;
    }

    @Override
    public void run() {
        MediaSessionController controller = MediaSessionController.getInstance(MainApplication.getInstance());
        // line1 goes to the album field and line2 to the title.
        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, line1)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, line2);
        // Art is set only when the binder applies images to the remote control and a bitmap was
        // given; otherwise the metadata has no art.
        if (binder.applyImageToRemoteControl && artwork != null) {
            metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork);
        }
        controller.setMetadata(metadata.build());
        // Only play and stop are offered. The position is unknown and the speed is 1, as for a
        // live stream.
        controller.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP)
                .setState(binder.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_STOPPED,
                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
        // Marks the session active so the system shows these values.
        controller.setActive();
    }
}
