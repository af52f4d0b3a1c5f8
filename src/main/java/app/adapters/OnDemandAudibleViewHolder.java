/*
 * Holds the views of an on-demand audible row and runs a Handler-driven refresh of its play
 * controls and listening progress. The owner sets the item with setAudible and must call
 * startProgressTimer before stopProgressTimer, typically on attach and detach. updateProgress
 * reposts its ticker after each run, so the refresh continues until stopProgressTimer removes the
 * pending posts. The app field is set only while the timer runs.
 */
package app.adapters;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.OnDemandProgressBinder;
import app.res.DrawableRes;
import app.res.IdRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;

public class OnDemandAudibleViewHolder extends RecyclerView.ViewHolder {
    public ImageView artwork;
    public FrameLayout buttonLayout;
    public ProgressBar progressBar;
    public View root;
    public ImageView playButton;
    public View playBackground;
    public ImageView premiumIcon;
    public TextView titleText;
    public TextView infoText;
    public ListenMainApplication app;

    public AudibleOnDemandItem audible;
    public Handler progressHandler;
    public Runnable progressTicker;
    public OnDemandAudibleViewHolder(final View root) {
        super(root);
        app = null;
        audible = null;
        progressHandler = null;
        // The runnable's only job is to call updateProgress, which posts this runnable again after
        // 1000 ms.
        progressTicker = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };
        this.root = root;
        artwork = (ImageView) root.findViewById(IdRes.imgAudible);
        playBackground = root.findViewById(IdRes.imgPlayBackground);
        playButton = (ImageView) root.findViewById(IdRes.imgPlay);
        premiumIcon = (ImageView) root.findViewById(IdRes.imgPremium);
        titleText = (TextView) root.findViewById(IdRes.txtTitle);
        infoText = (TextView) root.findViewById(IdRes.txtInfo);
        progressBar = (ProgressBar) root.findViewById(IdRes.prgListen);
        buttonLayout = (FrameLayout) root.findViewById(IdRes.lytButton);
    }

    public void setAudible(final AudibleOnDemandItem audible) {
        this.audible = audible;
    }

    public void startProgressTimer() {
        // app must be set before the first updateProgress, because updateProgress dereferences it
        // without a null check.
        app = ListenMainApplication.getInstance();
        (progressHandler = new Handler()).postDelayed(progressTicker, 1000L);
        progressBar.setProgressTintList(ColorStateList.valueOf(app.getAppColor()));
        updateProgress();
    }

    public void stopProgressTimer() {
        app = null;
        // removeCallbacks clears every pending post of the ticker. Calling this before
        // startProgressTimer throws, because progressHandler is still null.
        progressHandler.removeCallbacks(progressTicker);
        progressHandler = null;
    }

    public final void updateProgress() {
        // Only audible is null-checked here, so this method must not run while app is null, that
        // is, outside the start/stop window.
        if (audible != null) {
            // Premium-only items for a non-premium user hide the play controls and show the
            // premium icon. Both branches set every visibility, because the holder can be reused
            // for another item.
            if (!app.isUserPremium() && audible.isPremiumOnly) {
                playButton.setVisibility(View.GONE);
                playBackground.setVisibility(View.GONE);
                premiumIcon.setVisibility(View.VISIBLE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
                playBackground.setVisibility(View.VISIBLE);
                premiumIcon.setVisibility(View.GONE);
                if (app.isAudiblePlaying(audible)) {
                    playButton.setImageResource(DrawableRes.pause_small);
                }
                else {
                    playButton.setImageResource(DrawableRes.play_small);
                }
            }
            // Refreshes the info text and progress bar from the stored item on every tick.
            OnDemandProgressBinder.setOnDemandProgress(infoText, progressBar, audible);
        }
        // Refresh again in a second.
        progressHandler.postDelayed(progressTicker, 1000L);
    }
}
