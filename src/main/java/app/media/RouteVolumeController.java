/*
 * Maps a session volume scale of 0 to 10 onto a media route's own range and sends each change to
 * the route.
 */
package app.media;

import androidx.media.VolumeProviderCompat;
import androidx.mediarouter.media.MediaRouter;

public class RouteVolumeController extends VolumeProviderCompat {

    public MediaRouter.RouteInfo route;
    public int volumeStep;

    public RouteVolumeController(MediaRouter.RouteInfo route) {
        super(VOLUME_CONTROL_ABSOLUTE, 10, 0);
        // Integer division: a route maximum of 100 gives a step of 10, so level 7 requests 70; a
        // maximum below 10 gives a step of 0.
        this.volumeStep = route.getVolumeMax() / 10;
        this.route = route;
    }

    @Override
    public void onAdjustVolume(int direction) {
        // The new volume is clamped to the range 0 to 10.
        int volume = Math.max(0, Math.min(getMaxVolume(), getCurrentVolume() + direction));
        route.requestSetVolume(volume * volumeStep);
        setCurrentVolume(volume);
    }

    @Override
    public void onSetVolumeTo(int volume) {
        route.requestSetVolume(volume * volumeStep);
        setCurrentVolume(volume);
    }

}
