package location;

import com.google.android.gms.internal.location.h_2;
import com.google.android.gms.internal.location.zzaa;

import app.api.call.ApiUtils;
import tasks.TaskSource;

/**
 * Completes a Void task from the remote status.
 */
public class VoidResultCallback extends h_2 {

    public final TaskSource<Void> taskSource;

    @Override
    public final void zzb(zzaa result) {
        ApiUtils.setResultOrApiException(result.getStatus(), taskSource);
    }

    @Override
    public void zzc() {
    }

    public VoidResultCallback(TaskSource<Void> taskSource) {
        this.taskSource = taskSource;
    }
}
