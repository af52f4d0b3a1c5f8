/*
 * Completes a Void task from a status the wearable client reports: a successful status sets the
 * task's result to null, and any other status, or a direct failure report, fails the task with an
 * ApiException wrapping that status.
 */
package wearable.impl;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

import com.google.android.gms.tasks.TaskCompletionSource;

/** Ends a listener registration's task with the status the wearable client gives. */
public final class ChannelListenerCallback implements BaseImplementation.ResultHolder<Status> {
    public final TaskCompletionSource<Void> source;

    public ChannelListenerCallback(TaskCompletionSource<Void> source) {
        this.source = source;
    }

    @Override
    public void setResult(Status status) {
        if (status.isSuccess()) {
            source.setResult(null);
        } else {
            // Routing through setFailedResult keeps a single failure path for both entry points.
            setFailedResult(status);
        }
    }

    @Override
    public void setFailedResult(Status status) {
        source.setException(new ApiException(status));
    }
}
