package result;

/**
 * Stand-in name of a client library's pending result that no registry serves under this package:
 * it is the served com.google.android.gms.common.api.PendingResult.
 */
public abstract class PendingResult<R extends com.google.android.gms.common.api.Result>
        extends com.google.android.gms.common.api.PendingResult<R> {
}
