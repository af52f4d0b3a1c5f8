package tasks;

/**
 * Stand-in (outside task library, not served under this package): turns a finished task into the
 * result of the task that {@link Task#continueWith} returns.
 */
public interface Continuation<TResult, TContinuationResult> {

    TContinuationResult then(Task<TResult> task) throws Exception;
}
