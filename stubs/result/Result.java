package result;

/**
 * Stand-in name of a client library's result type that no registry serves under this package: it
 * is the served com.google.android.gms.common.api.Result.
 */
public interface Result extends com.google.android.gms.common.api.Result {
}
