/*
 * Pushes the current Chromecast playback state and the title, subtitle and artwork into the app's
 * shared media session, meant to run whenever the cast state or metadata changes. It marks the
 * session active, builds a PlaybackStateCompat from the AimChromecast singleton and then sets
 * metadata from the fields captured at construction.
 */
package chromecast.player;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.controller.MainApplication;

import pk.AppUtils;
import app.media.MediaSessionController;

public class UpdateMediaSessionRunnable implements Runnable {
    public final AimChromecastService service;
    public final String title;
    public final String subtitle;
    public final Bitmap artwork;

    public UpdateMediaSessionRunnable(AimChromecastService service, String title, String subtitle, Bitmap artwork) {
        this.service = service;
        this.title = title;
        this.subtitle = subtitle;
        this.artwork = artwork;
    }

    @Override
    public void run() {
        try {
            // The session controller is the app-wide instance obtained from MainApplication;
            // setActive runs first so the state and metadata set below land on an active session.
            MediaSessionController msCont = MediaSessionController.getInstance(MainApplication.getInstance());
            msCont.setActive();
            int state;

            // build media session
            final MediaMetadataCompat.Builder mediaMetadataBuilder = new MediaMetadataCompat.Builder();
            // Live streams offer stop but no rewind or fast forward, since a live position cannot
            // be sought; on-demand items offer rewind and fast forward but no stop.
            if(AimChromecast.getInstance().isLive()) {
                // Position -1 equals PLAYBACK_POSITION_UNKNOWN and speed is 1, stamped with
                // elapsedRealtime as the state's update time.
                msCont.setPlaybackState(new PlaybackStateCompat.Builder()
                        .setState(
                                AimChromecast.getInstance().isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_STOPPED,
                                -1, 1f, SystemClock.elapsedRealtime())
                        .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                        .build());
            } else {
                // Paused is checked before playing, so a receiver reporting both shows as paused;
                // anything else maps to stopped.
                state =
                        AimChromecast.getInstance().isPaused() ? PlaybackStateCompat.STATE_PAUSED :
                                AimChromecast.getInstance().isPlaying() ? PlaybackStateCompat.STATE_PLAYING :
                                        PlaybackStateCompat.STATE_STOPPED;
                msCont.setPlaybackState(new PlaybackStateCompat.Builder()
                        .setState(state, -1, 1f, SystemClock.elapsedRealtime())
                        .setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_REWIND
                                | PlaybackStateCompat.ACTION_FAST_FORWARD)
                        .build());
            }

            // set metadata
            mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, AppUtils.isEmpty(title) ? "-" : title);
            // Empty or null text becomes "-", so the display fields and the title and artist keys
            // are never left blank.
            mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, AppUtils.isEmpty(subtitle) ? "-" : subtitle);
            mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, AppUtils.isEmpty(title) ? "-" : title);
            mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, AppUtils.isEmpty(subtitle) ? "-" : subtitle);
            // Artwork is attached only when the service allows images on remote controls and the
            // bitmap is present and not recycled, since a recycled bitmap cannot be drawn.
            if (service.applyImageToRemoteControl && artwork != null && !artwork.isRecycled())
                mediaMetadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork);
            msCont.setMetadata(mediaMetadataBuilder.build());
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
}
