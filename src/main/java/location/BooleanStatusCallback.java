/*
 * Turns a zzaa result from the location service into a Boolean task outcome. Status code 0 gives
 * true, and any other status, or no status at all, gives an ApiException.
 */
package location;

import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.h_2;
import com.google.android.gms.internal.location.zzaa;

import common.StatusConverter;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class BooleanStatusCallback extends h_2 {

    public final TaskCompletionSource taskSource;

    @Override
    public final void zzb(zzaa result) throws RemoteException {
        Status status = result.getStatus();
        // A null status fails the task with a status-8 ApiException rather than throwing, so the
        // caller still sees the task complete.
        if (status == null) {
            taskSource.trySetException(new ApiException(new Status(8, "Got null status from location service")));
        } else if (status.getStatusCode() == 0) {
            // setResult throws if the task is already complete, unlike trySetException in the
            // other two branches.
            taskSource.setResult(true);
        } else {
            taskSource.trySetException(StatusConverter.fromStatus(status));
        }
    }

    /**
     * Left empty, so only zzb settles the task.
     */
    @Override
    public final void zzc() {
    }

    public BooleanStatusCallback(TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }
}
