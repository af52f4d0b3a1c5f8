package app.api.call;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

/** Drops a result from its tracker once it completes. */
public final class PendingResultListener implements PendingResult.StatusListener {
    public final PendingResultTracker tracker;
    public final BasePendingResult<?> result;

    public PendingResultListener(PendingResultTracker tracker, BasePendingResult<?> result) {
        this.tracker = tracker;
        this.result = result;
    }

    @Override
    public void onComplete(Status status) {
        // The map is synchronized, so removal may come from any thread; removing an untracked
        // result does nothing.
        tracker.pending.remove(result);
    }
}
