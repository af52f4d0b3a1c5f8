package remotecontrol;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.controller.MainApplication;

import app.media.MediaSessionController;

/**
 * Posted on the main thread to show the cast item's title, subtitle and artwork in the media
 * session (Android O and later), in place of the old remote control client.
 */
public class RemoteControlUpdater implements Runnable {

    public final AimChromecastService service;
    public final String title;
    public final String subtitle;
    public final Bitmap artwork;

    public RemoteControlUpdater(AimChromecastService service, String title, String subtitle, Bitmap artwork) {
        this.service = service;
        this.title = title;
        this.subtitle = subtitle;
        this.artwork = artwork;
    }

    @Override
    public void run() {
        MediaSessionController controller = MediaSessionController.getInstance(MainApplication.getInstance());
        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, title)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, subtitle);
        if (service.applyImageToRemoteControl && artwork != null) {
            metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork);
        }
        controller.setMetadata(metadata.build());
        boolean playing = AimChromecast.getInstance().isPlaying() && !AimChromecast.getInstance().isPaused();
        controller.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP)
                .setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
    }
}
