package errors;

/**
 * The error that a mediation listener's onAdFailedToLoad receives: the load's error code and a
 * message describing it.
 */
public final class AdLoadError extends ErrorInfo {
    /**
     * Adds nothing to ErrorInfo; the type alone marks load errors.
     */
    public AdLoadError(int errorCode, String message) {
        super(errorCode, message);
    }
}
