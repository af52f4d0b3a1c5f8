package tasks;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Stand-in (outside task library, not served under this package): called with a task's result
 * when it succeeds. It is an OnSuccessListener too, so Play services tasks take it as well.
 */
public interface SuccessCallback<TResult> extends OnSuccessListener<TResult> {
}
