/*
 * Settles a Void task from a zzaa result's status through ApiUtils.setResultOrApiException. zzc is
 * an empty hook that subclasses such as CallbackResultWrapper override.
 */
package location;

import com.google.android.gms.internal.location.h_2;
import com.google.android.gms.internal.location.zzaa;

import app.api.call.ApiUtils;
import com.google.android.gms.tasks.TaskCompletionSource;

public class VoidResultCallback extends h_2 {

    public final TaskCompletionSource<Void> taskSource;

    @Override
    public final void zzb(zzaa result) {
        ApiUtils.setResultOrApiException(result.getStatus(), taskSource);
    }

    @Override
    public void zzc() {
    }

    public VoidResultCallback(TaskCompletionSource<Void> taskSource) {
        this.taskSource = taskSource;
    }
}
