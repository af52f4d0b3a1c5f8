/*
 * Restarts the init feed for a SplashActivity on a background thread after a two-second pause, and
 * does nothing if the activity's listenApp has been cleared in the meantime.
 */
package app.launch;

import com.bratebex.listen.controller.ListenMainApplication;

public class InitFeedRunnable implements Runnable {
    public final SplashActivity activity;

    public InitFeedRunnable(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public void run() {
        // Short pause before retrying the init feed
        try {
            Thread.sleep(2000L);
        } catch (Exception unused) {
        }
        // listenApp is read only after the sleep, so a splash screen destroyed during the pause
        // (onDestroy nulls it) gets no new feed run.
        SplashActivity activity = this.activity;
        ListenMainApplication listenMainApplication = activity.listenApp;
        if (listenMainApplication != null) {
            listenMainApplication.startInitFeed(activity);
        }
    }
}
