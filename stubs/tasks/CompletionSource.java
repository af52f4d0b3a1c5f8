package tasks;

/**
 * Stand-in name of a client library's task source that no registry serves under this package: the
 * served com.google.android.gms.tasks.TaskCompletionSource, which does the work.
 */
public class CompletionSource<T> extends com.google.android.gms.tasks.TaskCompletionSource<T> {
    public CompletionSource() {
    }
}
