package app.api.call;

import android.os.RemoteException;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/** The status that a failed remote call ends with. */
public final class RemoteErrors {
    private RemoteErrors() {
    }

    public static Status toStatus(RemoteException e) {
        // Keeps the exception type in the message, e.g. "DeadObjectException: null" when there is
        // no message.
        return new Status(CommonStatusCodes.REMOTE_EXCEPTION,
                e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
    }
}
