package castmedia;

import java.util.TimerTask;

/**
 * Repeatedly notifies the pending progress listeners of its owner.
 */
public final class PendingTimeoutTask extends TimerTask {

    public final PendingProgressCallback owner;

    /**
     * The client argument is unused; the owner's client is used instead.
     */
    public PendingTimeoutTask(PendingProgressCallback owner, Config client) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Notify the listeners, then post this same task again after the interval.
        owner.client.notifyProgressCallbacks(owner.pendingListeners);
        // Reposts itself, so the task keeps running until something removes it from the handler.
        owner.client.handler.postDelayed(this, owner.delayMs);
    }
}
