package common;

import android.os.DeadObjectException;

/** A client bound to a remote service: calls go to the service it returns. */
public interface ServiceClient {
    /**
     * DeadObjectException means the remote process has died, and callers must handle it.
     */
    Object getService() throws DeadObjectException;
}
