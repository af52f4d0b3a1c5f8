package hd;

/**
 * Stand-in for an obfuscated pending result of an older Play services client that no registry
 * serves: it is the served com.google.android.gms.common.api.PendingResult.
 */
public abstract class c_2<R extends com.google.android.gms.common.api.Result>
        extends com.google.android.gms.common.api.PendingResult<R> {
}
