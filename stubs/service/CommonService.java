package service;

import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StatusPendingResult;

/**
 * Stand-in for the common sign-in service of a Play services build (a sign-in service is not
 * rebuilt here): the request to clear the default account has no account to clear, so it ends
 * with success at once.
 */
public final class CommonService {
    public static final CommonService api = new CommonService();

    public PendingResult<Status> sendRequest(com.google.android.gms.common.api.c_2 client) {
        StatusPendingResult result = new StatusPendingResult(Looper.getMainLooper());
        result.setResult(Status.RESULT_SUCCESS);
        return result;
    }
}
