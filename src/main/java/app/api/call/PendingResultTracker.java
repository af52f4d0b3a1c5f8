package app.api.call;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** The pending results of the calls in flight, each with whether it was already executing. */
public final class PendingResultTracker {
    /**
     * Keys are weak, so a result nobody else holds drops out by itself; iterating needs the map's
     * lock.
     */
    public final Map<BasePendingResult<?>, Boolean> pending = Collections.synchronizedMap(new WeakHashMap<>());

    /** Fails every pending result with the status, e.g. when the connection is lost. */
    public void failAll(Status status) {
        BasePendingResult<?>[] results;
        synchronized (pending) {
            // Copied under the lock, so results failed below can remove themselves from the map.
            results = pending.keySet().toArray(new BasePendingResult<?>[0]);
        }
        for (BasePendingResult<?> result : results) {
            // A result that is already ready keeps its own result.
            result.forceFailureUnlessReady(status);
        }
    }
}
