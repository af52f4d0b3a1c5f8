/*
 * Fills one on-demand row's progress bar and subtitle from the item and the listening progress
 * held by ListeningManager. The numbers are computed on the calling thread, and a Runnable posted
 * to the progress bar applies them on the UI thread. The subtitle is the publication date, a
 * bullet and a rounded time: the full length before listening starts, or the time left once
 * progress exists. Unit words come from the app's language strings.
 */
package app.api;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ListeningManager;

public class OnDemandProgressBinder {

    public static void setOnDemandProgress(TextView dateTextView, ProgressBar progressBar, AudibleOnDemandItem item) {
        int progressMs = ListeningManager.getInstance().getProgressMs(item.id);
        int durationMs = item.getDurationMs();
        // Integer percent, rounded down: 90,000 ms played of 360,000 gives 25.
        int percent = progressMs * 100 / durationMs;
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                // Each setter runs only on a change, so rebinding an unchanged row leaves the
                // views as they are.
                if (progressBar.getProgress() != percent) { progressBar.setProgress(percent); }
                StringBuilder sb = new StringBuilder();
                sb.append(item.getPubDate());
                sb.append(" • ");
                // Zero progress shows the full length; getDuration is treated as seconds here,
                // while the other branch works from milliseconds.
                if (progressMs == 0) {
                    // not started
                    int seconds = item.getDuration();
                    ListenMainApplication app = ListenMainApplication.getInstance();
                    // Hours are taken before minutes are reduced modulo 60, so 3,900 s gives 65
                    // minutes, then 1 hour and 5 minutes.
                    int minutes = seconds / 60;
                    int hours = minutes / 60;
                    minutes = minutes % 60;
                    // Anything under a minute, including zero, still reads as 1 minute.
                    if (seconds < 60) { sb.append(String.format("1 %s", app.getLanguageString("time_minute"))); }
                    else if (minutes == 0) {
                        if (hours == 1) { sb.append(String.format("%d %s", hours, app.getLanguageString("time_hour"))); }
                        else { sb.append(String.format("%d %s", hours, app.getLanguageString("time_hours"))); }
                    }
                    else if (hours == 0) {
                        if (minutes == 1) { sb.append(String.format("1 %s", app.getLanguageString("time_minute"))); }
                        else { sb.append(String.format("%d %s", minutes, app.getLanguageString("time_minutes"))); }
                    }
                    else if (hours == 1) {
                        if (minutes == 1) { sb.append(String.format("1 %s 1 %s", app.getLanguageString("time_hour"), app.getLanguageString("time_minute"))); }
                        else { sb.append(String.format("%d %s %d %s", hours, app.getLanguageString("time_hour"), minutes, app.getLanguageString("time_minutes"))); }
                    }
                    else { sb.append(String.format("%d %s %d %s", hours, app.getLanguageString("time_hours"), minutes, app.getLanguageString("time_minutes"))); }
                } else {
                    // in progress
                    int seconds = (durationMs - progressMs) / 1000;
                    ListenMainApplication app = ListenMainApplication.getInstance();
                    int minutes = seconds / 60;
                    int hours = minutes / 60;
                    minutes = minutes % 60;
                    if (seconds < 60) { sb.append(String.format("1 %s %s", app.getLanguageString("time_minute"), app.getLanguageString("time_left"))); }
                    else if (minutes == 0) {
                        if (hours == 1) { sb.append(String.format("%d %s %s", hours, app.getLanguageString("time_hour"), app.getLanguageString("time_left"))); }
                        else { sb.append(String.format("%d %s %s", hours, app.getLanguageString("time_hours"), app.getLanguageString("time_left"))); }
                    }
                    else if (hours == 0) {
                        if (minutes == 1) { sb.append(String.format("1 %s %s", app.getLanguageString("time_minute"), app.getLanguageString("time_left"))); }
                        else { sb.append(String.format("%d %s %s", minutes, app.getLanguageString("time_minutes"), app.getLanguageString("time_left"))); }
                    }
                    else if (hours == 1) {
                        if (minutes == 1) { sb.append(String.format("1 %s %s %s", app.getLanguageString("time_hour"), app.getLanguageString("time_minute"), app.getLanguageString("time_left"))); }
                        else { sb.append(String.format("%d %s %d %s %s", hours, app.getLanguageString("time_hour"), minutes, app.getLanguageString("time_minutes"), app.getLanguageString("time_left"))); }
                    }
                    else { sb.append(String.format("%d %s %d %s %s", hours, app.getLanguageString("time_hours"), minutes, app.getLanguageString("time_minutes"), app.getLanguageString("time_left"))); }
                }
                String newText = sb.toString();
                if (!newText.equals(dateTextView.getText().toString())) { dateTextView.setText(newText); }
                // Expired items hide the bar with GONE, so it takes no space; all other items show
                // it.
                progressBar.setVisibility(item.isExpired() ? View.GONE : View.VISIBLE);
            }
        });
    }

}
