package app.api.call;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Completes a task from a call's status: a result on success, an ApiException otherwise. */
public final class ApiUtils {
    private ApiUtils() {
    }

    public static <T> void setResultOrApiException(Status status, TaskCompletionSource<T> source) {
        // With a null result, a successful status completes the task with null; any other status
        // fails it with an ApiException.
        TaskUtil.setResultOrApiException(status, null, source);
    }
}
