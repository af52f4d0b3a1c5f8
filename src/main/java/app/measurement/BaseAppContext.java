package app.measurement;

/**
 * The measurement service of the app: one instance, with the worker thread that its components
 * run on.
 */
public class BaseAppContext {
    private static volatile BaseAppContext instance;

    private final Scheduler scheduler;

    public BaseAppContext(Thread worker) {
        this.scheduler = new Scheduler(worker);
        // The last service created becomes the instance; volatile makes it visible to other
        // threads.
        instance = this;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /** Fails unless the service has been created. */
    public static BaseAppContext checkInstance() {
        // Read once into a local, so the check and the return see the same value.
        BaseAppContext current = instance;
        if (current == null) {
            throw new IllegalStateException("Measurement service not created");
        }
        return current;
    }

    /** Knows the worker thread and checks that a call runs on it. */
    public static final class Scheduler {
        public final Thread worker;

        public Scheduler(Thread worker) {
            this.worker = worker;
        }

        public void checkOnWorkerThread() {
            // Compares identity: only the exact thread passed in counts.
            if (Thread.currentThread() != worker) {
                throw new IllegalStateException("Call expected from worker thread");
            }
        }
    }
}
