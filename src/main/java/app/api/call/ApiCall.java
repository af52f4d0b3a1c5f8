package app.api.call;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;

/**
 * A call queued on a client session: it runs against the session's client, and a failure of the
 * connection or of the call ends it with a failed status.
 */
public abstract class ApiCall {
    /** What kind of call this is (a method, a task, a listener registration or removal). */
    public final int type;

    public ApiCall(int type) {
        this.type = type;
    }

    /**
     * Ends the call with the given failed status.
     */
    public abstract void onStatusFailure(Status status);

    /**
     * Ends the call when running it threw.
     */
    public abstract void onException(Exception error);

    /**
     * Runs the call against the session's client; a DeadObjectException means the remote side of
     * the connection has died.
     */
    public abstract void execute(ClientSession<?> clientSession) throws DeadObjectException;

    /** Registers the call's pending result with the tracker, when it has one. */
    public abstract void setListenerRegistration(PendingResultTracker tracker, boolean executing);

    /** A builder of task calls that a GoogleApi reads or writes; the served library runs them. */
    public static <A extends Api.AnyClient, R> TaskApiCall.Builder<A, R> builder() {
        return TaskApiCall.builder();
    }
}
