package app.analytics.database;

import actionstore.CacheSync;

/**
 * The upload code's names for the database locks; each is the lock that CacheSync holds for that
 * store.
 */
public final class DatabaseLocks {
    /**
     * These are aliases, not new locks: code locking these and code locking CacheSync directly
     * exclude each other.
     */
    public static final Object PROFILES = CacheSync.profileLock;
    public static final Object ACTIONS = CacheSync.actionLock;
    public static final Object CONSUMPTIONS = CacheSync.lock;
    public static final Object EVENTS = CacheSync.eventLock;
    public static final Object DEVICE_EVENTS = CacheSync.analyticsLock;
    public static final Object SESSIONS = CacheSync.sessionLock;
    public static final Object VISITS = CacheSync.VISITED_LOCK;
    public static final Object TOKENS = CacheSync.stateLock;
    /**
     * ERROR_LOGS is the same object as ACTIONS, so holding either one blocks users of both.
     */
    public static final Object ERROR_LOGS = CacheSync.actionLock;

    private DatabaseLocks() {
    }
}
