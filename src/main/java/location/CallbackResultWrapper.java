/*
 * Extends VoidResultCallback: the Void task is still settled from the status, and each zzc call
 * also runs the stored LocationRegistrationCallback.
 */
package location;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class CallbackResultWrapper extends VoidResultCallback {

    public final LocationRegistrationCallback completion;

    @Override
    public final void zzc() {
        completion.onComplete();
    }

    public CallbackResultWrapper(TaskCompletionSource<Void> taskSource, LocationRegistrationCallback locationRegistrationCallback) {
        super(taskSource);
        this.completion = locationRegistrationCallback;
    }
}
