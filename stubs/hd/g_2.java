package hd;

/**
 * Stand-in for an obfuscated result type of an older Play services client that no registry serves:
 * it is the served com.google.android.gms.common.api.Result.
 */
public interface g_2 extends com.google.android.gms.common.api.Result {
}
