package castmedia;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the progress listeners that share one update interval, and the task that notifies them.
 */
public final class PendingProgressCallback {
    public final Set<Config.ProgressCallback> pendingListeners;

    /**
     * The same instance is used for posting and removing, which lets removeCallbacks find it.
     */
    public final Runnable timeoutTask;

    public final long delayMs;

    public final Config client;

    /**
     * True while the task is posted; the forwarder flips it when the session goes away.
     */
    public boolean scheduled;

    public PendingProgressCallback(Config client, long delayMs) {
        this.client = client;
        pendingListeners = new HashSet<>();
        this.delayMs = delayMs;
        timeoutTask = new PendingTimeoutTask(this, client);
    }

    /**
     * Safe to call repeatedly: at most one run of this task is queued afterwards.
     */
    public final void schedule() {
        // Drop any run that is still queued before posting the task again.
        client.handler.removeCallbacks(timeoutTask);
        scheduled = true;
        client.handler.postDelayed(timeoutTask, delayMs);
    }
}
