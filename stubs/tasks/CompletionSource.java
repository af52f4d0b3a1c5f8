package tasks;

/**
 * Stand-in name of a client library's task source that no registry serves under this package: the
 * same served task source as TaskCompletionSource.
 */
public class CompletionSource<T> extends TaskCompletionSource<T> {
    public CompletionSource() {
    }
}
