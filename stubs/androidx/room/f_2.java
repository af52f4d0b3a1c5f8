package androidx.room;

/**
 * Stand-in for an obfuscated Room build's query-logging database wrapper that the app's merged
 * task classes name (its query callback in b); the served Room keeps it internal. Nothing in the
 * app creates it.
 */
public class f_2 {
    public RoomDatabase.QueryCallback b;
}
