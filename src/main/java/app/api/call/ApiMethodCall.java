/*
 * Wraps a pending API method so a client session can run it and feed failures into its result.
 * execute runs the wrapped method against the session's client. A runtime exception there goes to
 * onException, which turns it into a failure status, while onStatusFailure passes a given status
 * through unchanged. setListenerRegistration records the method in the tracker's pending map and
 * adds a status listener that ties its completion back to that tracker.
 */
package app.api.call;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.api.Result;

public final class ApiMethodCall<A extends com.google.android.gms.common.api.internal.a_2<? extends Result, com.google.android.gms.common.api.a_2.b_2>> extends ApiCall {
    public final A apiCall;
    public ApiMethodCall(int flags, A apiCall) {
        super(flags);
        // The cast is unchecked; a null method fails here with the given message rather than later
        // in execute.
        this.apiCall = (A) Preconditions.checkNotNull(apiCall, "Null methods are not runnable.");
    }

    @Override
    public final void onStatusFailure(Status error) {
        // An IllegalStateException from setFailedResult is swallowed, so the failure is dropped
        // instead of reaching the caller.
        try {
            A m = apiCall;
            m.setFailedResult(error);
        } catch (IllegalStateException unused) {
        }
    }

    @Override
    public final void onException(Exception error) {
        String name = error.getClass().getSimpleName();
        String localizedMessage = error.getLocalizedMessage();
        // Capacity is the class name length, plus two for the separator, plus the message length;
        // String.valueOf turns a null message into "null", so a NullPointerException without a
        // message sizes to 20 + 2 + 4 = 26.
        int capacity = name.length() + 2 + String.valueOf(localizedMessage).length();
        // Builds "<exception class>: <message>"
        String message = androidx.appcompat.widget.c_2.i(new StringBuilder(capacity), name, ": ", localizedMessage);
        // The failure status carries code 10 and the text above, and is delivered the same way as
        // in onStatusFailure.
        Status status = new Status(10, message);
        try {
            A m = apiCall;
            m.setFailedResult(status);
        } catch (IllegalStateException unused) {
        }
    }

    @Override
    public final void execute(ClientSession<?> clientSession) throws DeadObjectException {
        try {
            A m = apiCall;
            m.run(clientSession.getClient());
        } catch (RuntimeException e) {
            onException(e);
        }
    }

    @Override
    public final void setListenerRegistration(PendingResultTracker callback, boolean executingKey) {
        BasePendingResult m = apiCall;
        // The map entry is keyed by the method and holds the caller's flag; the listener added
        // next receives the tracker and this same method.
        callback.pending.put(m, executingKey);
        m.addStatusListener(new PendingResultListener(callback, m));
    }
}
