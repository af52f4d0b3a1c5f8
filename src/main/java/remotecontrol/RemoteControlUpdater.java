package remotecontrol;

import android.graphics.Bitmap;

import chromecast.player.UpdateMediaSessionRunnable;

import com.renvolia.framework.chromecast.AimChromecastService;

/**
 * Posted on the main thread to show the cast item's title, subtitle and artwork in the media
 * session (Android O and later), in place of the old remote control client: the media session
 * update of UpdateMediaSessionRunnable.
 */
public class RemoteControlUpdater extends UpdateMediaSessionRunnable {

    /**
     * The constructor passes its four arguments straight to UpdateMediaSessionRunnable; running it
     * does only what that class does.
     */
    public RemoteControlUpdater(AimChromecastService service, String title, String subtitle, Bitmap artwork) {
        super(service, title, subtitle, artwork);
    }
}
