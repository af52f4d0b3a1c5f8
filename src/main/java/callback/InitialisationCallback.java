package callback;

/**
 * Result of the framework's registration and authorisation. A success is only noted; a failure
 * hands its error to {@link #onResult}.
 *
 * @param <E> the error type
 */
public abstract class InitialisationCallback<E> {
    public abstract void onResult(E error);

    /**
     * Does nothing unless overridden. onResult is called only on failure.
     */
    public void notifySuccess() {
    }

    public void notifyFailure(E error) {
        onResult(error);
    }
}
