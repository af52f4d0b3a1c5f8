package video;

import android.media.MediaPlayer;
import android.view.View;

import com.renvolia.framework.controller.activity.AimAdvertActivity;

import app.media.Logger;
import res.Id;

/**
 * A background video that fails is hidden; the advert still closes on its timer.
 */
public class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final AimAdvertActivity activity;

    public VideoErrorListener(AimAdvertActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e("video onError [" + what + "] with extra [" + extra + "]");
        // The failed video's background is hidden.
        activity.findViewById(Id.lytVideoBackground).setVisibility(View.GONE);
        AimAdvertActivity.finishIfReady(activity);
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
