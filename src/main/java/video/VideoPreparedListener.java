package video;

import android.media.MediaPlayer;

import com.renvolia.framework.controller.activity.AimAdvertActivity;

/**
 * The advert's background video: it loops for as long as the advert shows, since only the display
 * timer closes a video advert.
 */
public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final AimAdvertActivity activity;

    public VideoPreparedListener(AimAdvertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // While looping, MediaPlayer does not report completion, so only the timer ends the
        // advert.
        mp.setLooping(true);
    }
}
