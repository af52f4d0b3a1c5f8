package hk;

import java.util.TimerTask;

import com.renvolia.framework.controller.MainApplication;

/**
 * Runs every 500 ms while the framework initialises with the new notification behaviour: once the
 * framework is initialised and the live binder is bound, the live notification and remote
 * controls are refreshed on the main thread and the timer stops.
 */
public class RefreshTimerTask extends TimerTask {

    public final MainApplication app;

    public RefreshTimerTask(MainApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        // Until both hold, the run does nothing and the timer keeps calling it.
        if (app.frameworkInitialised && app.streamingServiceBinder != null) {
            app.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because the binder can be cleared between
                    // the post and the run.
                    if (app.streamingServiceBinder != null) {
                        app.streamingServiceBinder.remoteControlNeedsUpdate = true;
                        app.streamingServiceBinder.refreshRemoteControls();
                    }
                }
            });
            // Stops later runs only; the refresh already posted still happens.
            cancel();
        }
    }
}
