/*
 * Holds each WorkSpec back until its next run time, then passes it to the wrapped Scheduler. One
 * pending Runnable per work id is kept in a map, so a later schedule or unschedule call for that
 * id can cancel it.
 */
package scheduler;

import androidx.annotation.NonNull;
import androidx.work.impl.model.WorkSpec;

import java.util.HashMap;
import java.util.Map;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;
import androidx.work.impl.Scheduler;

/** Tracks future work executions. */
public class DelayedWorkTracker {
    @NonNull public static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");
    @NonNull public final Scheduler scheduler;
    @NonNull public final RunnableScheduler delayedExecutor;
    @NonNull public final Map<String, Runnable> runnables;

    public DelayedWorkTracker(@NonNull Scheduler scheduler, @NonNull RunnableScheduler delayedExecutor) {
        this.scheduler = scheduler;
        this.delayedExecutor = delayedExecutor;
        this.runnables = new HashMap<String, Runnable>();
    }

    public void schedule(@NonNull final WorkSpec workSpec) {
        // Cancelling any earlier runnable for the same id first makes rescheduling replace the
        // pending run instead of adding a second one.
        final Runnable oldRunnable = runnables.remove(workSpec.id);
        if (oldRunnable != null) {
            delayedExecutor.cancel(oldRunnable);
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(TAG, String.format("Scheduling work %s", workSpec.id));
                scheduler.schedule(workSpec);
            }
        };
        runnables.put(workSpec.id, runnable);
        long delay = System.currentTimeMillis();
        // The delay is next run time minus now; for example, a next run at 10,000 ms with now at
        // 9,000 gives 1,000 ms, and a run time already past gives a negative delay.
        delay = workSpec.calculateNextRunTime() - delay;
        delayedExecutor.scheduleWithDelay(delay, runnable);
    }

    /**
     * An id with no pending runnable is ignored.
     */
    public void unschedule(@NonNull String workSpecId) {
        final Runnable runnable = runnables.remove(workSpecId);
        if (runnable != null) {
            delayedExecutor.cancel(runnable);
        }
    }
}
