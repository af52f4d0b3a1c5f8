package actionstore;

import android.content.Context;

import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;
import com.norrilor.serendipity.internal.storage.model.Event;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import security.KeyProvider;

/**
 * The locks that guard the SDK's databases (each database is used under its own lock, whatever
 * name the caller gives it) and the few store calls that several parts make under them.
 */
public class CacheSync {
    /**
     * Any of the three profile names gives the same monitor, so code using different names still
     * excludes each other.
     */
    public static final Object profileLock = new Object();
    public static final Object PROFILE_LOCK = profileLock;
    public static final Object PROFILES_LOCK = profileLock;

    /**
     * ACTIONS_LOCK and LOCK are this same object.
     */
    public static final Object actionLock = new Object();
    public static final Object ACTIONS_LOCK = actionLock;
    public static final Object LOCK = actionLock;

    /**
     * POI_LOCK and POIS_LOCK are this same object.
     */
    public static final Object poiLock = new Object();
    public static final Object POI_LOCK = poiLock;
    public static final Object POIS_LOCK = poiLock;

    /**
     * consumptionLock is this same object, so consumption work and anything else locking on lock
     * exclude each other.
     */
    public static final Object lock = new Object();
    public static final Object consumptionLock = lock;

    /**
     * Each of these is a monitor of its own, shared by no other name.
     */
    public static final Object CLUSTER_LOCK = new Object();
    public static final Object journeyLock = new Object();
    public static final Object JOURNEY_LOCK = journeyLock;
    public static final Object PROCESS_LOCK = new Object();
    public static final Object VISITED_LOCK = new Object();
    public static final Object LOCATION_LOCK = new Object();
    public static final Object stateLock = new Object();
    public static final Object sessionLock = new Object();
    public static final Object analyticsLock = new Object();
    public static final Object eventLock = new Object();

    public final Context context;

    public CacheSync(Context context) {
        this.context = context;
    }

    /** Readies the encrypted stores: loads the database library and makes the database key. */
    public static void init(Context context) {
        // SQLCipher's native libraries must be loaded before any encrypted database is opened.
        SQLiteDatabase.loadLibs(context);
        KeyProvider.getKeyPair(context);
    }

    public static void storeEvents(Context context, List<? extends Event> events) {
        synchronized (eventLock) {
            // A List<? extends Event> cannot be passed where a List<Event> is taken, so the events
            // are put in a new list.
            new EventDatabase(context).insertEvents(new ArrayList<Event>(events));
        }
    }

    public static void saveConnectivityEvents(Context context, List<? extends Event> events) {
        // Connectivity events go to the same event database under the same lock as other events.
        storeEvents(context, events);
    }

    public long insertClientPois(List<ContainerClientPoi> pois) {
        return new PoiCacheDatabase(context).insertPois(pois);
    }

    public List<ContainerClientPoi> getClientPois(String setId, List<String> tileIds) {
        return new PoiCacheDatabase(context).getPoisBySetAndTiles(setId, tileIds);
    }

    public int markDismiss(String actionId, boolean dismissed) {
        synchronized (actionLock) {
            return new ActionDatabase(context).markDismissed(actionId, dismissed);
        }
    }
}
