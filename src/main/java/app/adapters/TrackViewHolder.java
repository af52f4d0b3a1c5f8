/*
 * Track row holder whose periodic check shows the playing icon while the on-demand playback
 * position lies inside the bound track's start and end. startNowPlayingTimer fetches the
 * application and a Handler on the calling thread's Looper, then schedules updateNowPlayingIcon
 * every two seconds, with each run rescheduling itself. stopNowPlayingTimer removes pending runs
 * and clears both fields. Calls must go start then stop, since updateNowPlayingIcon and
 * stopNowPlayingTimer dereference the handler.
 */
package app.adapters;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.TracklistItem;


public class TrackViewHolder extends RecyclerView.ViewHolder {
    public ListenMainApplication app = null;
    public TracklistItem track = null;

    public ImageView trackImage, playingIcon;
    public TextView titleText, infoText, durationText;
    public FrameLayout playButton;
    public Handler handler = null;
    /**
     * Drives the periodic refresh of this holder.
     */
    public Runnable nowPlayingTimerTask = this::updateNowPlayingIcon;

    public final static int DEFAULT_VALUE = 0;

    public TrackViewHolder(View itemView) {
        super(itemView);

        RelativeLayout lyt = (RelativeLayout)itemView;
        trackImage = itemView.findViewById(IdRes.imgTrack);
        playingIcon = itemView.findViewById(IdRes.imgPlaying);
        titleText = itemView.findViewById(IdRes.txtTitle);
        infoText = itemView.findViewById(IdRes.txtInfo);
        durationText = itemView.findViewById(IdRes.txtDuration);
        playButton = itemView.findViewById(IdRes.lytButton);
    }

    public void setTrack(final TracklistItem track) {this.track = track;}

    public void startNowPlayingTimer() {
        app = ListenMainApplication.getInstance();
        handler = new Handler();
        handler.postDelayed(nowPlayingTimerTask, 2000);
        // Runs one check at once so the icon is right before the first delayed run.
        updateNowPlayingIcon();
    }

    public void stopNowPlayingTimer() {
        app=null;
        // removeCallbacks drops every pending post of the task, not just one.
        handler.removeCallbacks(nowPlayingTimerTask);
        handler = null;
    }

    public final void updateNowPlayingIcon() {
        if(track!=null) {
            long elapsedMs = app.getOnDemandPosition();
            // Both bounds are exclusive: with start 60000 and end 240000, a position of 120000
            // shows the icon and a position of 60000 hides it.
            if (elapsedMs > track.startPositionMs && elapsedMs < track.endPositionMs) {
                if (playingIcon.getVisibility() != View.VISIBLE)
                    playingIcon.setVisibility(View.VISIBLE);
            } else if (playingIcon.getVisibility() != View.INVISIBLE)
                playingIcon.setVisibility(View.INVISIBLE);
        }
        // Reschedules unconditionally, even with no track set, so the loop runs until
        // stopNowPlayingTimer removes it.
        handler.postDelayed(nowPlayingTimerTask, 2000);
    }
}
