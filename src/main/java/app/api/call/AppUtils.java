package app.api.call;

import android.os.Looper;

import com.google.android.gms.common.api.internal.StatusPendingResult;

/** The pending status of a sign-out that callers wait on; set once the request ends. */
public class AppUtils extends StatusPendingResult {
    /**
     * Results are delivered on this looper.
     */
    public AppUtils(Looper looper) {
        super(looper);
    }
}
