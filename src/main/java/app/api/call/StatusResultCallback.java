/*
 * Binder status callback that passes each Status it receives to the held result holder, completing
 * it.
 */
package app.api.call;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.IStatusCallback;

public class StatusResultCallback extends IStatusCallback.Stub {
    public final BaseImplementation.ResultHolder<Status> callback;

    public StatusResultCallback(BaseImplementation.ResultHolder<Status> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Status status) {
        // The status is passed on as received; the holder decides how a repeated result is
        // handled.
        this.callback.setResult(status);
    }
}
