package app.playback;

import com.renvolia.framework.player.OnDemandServiceBinder;

/**
 * Simple runnable to ask the binder to update the progress.
 *
 */
public class OnDemandBinderRunnable implements Runnable {

    public final OnDemandServiceBinder binder;

    public OnDemandBinderRunnable(final OnDemandServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public void run() {
        // Delegates to the binder's static progress update, so this can be posted to a handler.
        OnDemandServiceBinder.updateProgress(binder);
    }
}
