package lifecycle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether a lifecycle job is running (set when one is enqueued, cleared when its pass ends), and
 * the lock under which a pass reads and updates the lifecycle timestamp.
 */
public final class LifeCycleState {
    public static final AtomicBoolean running = new AtomicBoolean(false);
    /** The same flag, under the name that the tracking code uses. */
    public static final AtomicBoolean flag = running;
    /**
     * Separate from the flag: holding this lock does not set running, and setting running takes no
     * lock.
     */
    public static final Object lock = new Object();

    private LifeCycleState() {
    }
}
