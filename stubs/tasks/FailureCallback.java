package tasks;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Stand-in (outside task library, not served under this package): called with a task's
 * exception when it fails. It is an OnFailureListener too, so Play services tasks take it as well.
 */
public interface FailureCallback extends OnFailureListener {
}
