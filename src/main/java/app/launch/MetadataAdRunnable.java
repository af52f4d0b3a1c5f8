package app.launch;

import android.content.Intent;

import com.bratebex.listen.controller.activity.InStreamActivity;

import app.api.ListenUrls;

/**
 * An ad break announced in the stream's metadata: opens the in-stream screen on the break's page
 * for the break's duration.
 */
public class MetadataAdRunnable implements Runnable {

    public final PlayerActivity activity;
    public final String durationMilliseconds;
    public final String insertionType;
    public final String oblenoContext;

    public MetadataAdRunnable(PlayerActivity activity, String durationMilliseconds, String insertionType, String oblenoContext) {
        this.activity = activity;
        this.durationMilliseconds = durationMilliseconds;
        this.insertionType = insertionType;
        this.oblenoContext = oblenoContext;
    }

    @Override
    public void run() {
        // With no app or no current station there is no page to open, so the break is dropped.
        if (activity.listenApp == null || activity.listenApp.currentStation == null) {
            return;
        }
        int duration;
        // A duration that is not a whole number drops the break instead of throwing.
        try {
            duration = Integer.parseInt(durationMilliseconds);
        } catch (NumberFormatException e) {
            return;
        }
        // The URL takes the raw duration string; the extra below takes the parsed number.
        String url = ListenUrls.getInstreamUrl(activity.listenApp.currentStation.getId(), insertionType, "-",
                oblenoContext, "-1", durationMilliseconds, activity.listenApp.currentLocation);
        Intent intent = new Intent(activity, InStreamActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("durationMilliseconds", duration);
        // The result comes back to the activity under INSTREAM_ACTIVITY_ID.
        activity.startActivityForResult(intent, PlayerActivity.INSTREAM_ACTIVITY_ID);
    }
}
