package video;

import android.media.MediaPlayer;

import com.renvolia.framework.controller.activity.AimAdvertActivity;

/**
 * A background video that ends closes the advert if its timer has expired too.
 */
public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AimAdvertActivity activity;

    public VideoCompletionListener(AimAdvertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ending the video alone does not close the advert; finishIfReady also waits for the
        // timer.
        AimAdvertActivity.finishIfReady(activity);
    }
}
