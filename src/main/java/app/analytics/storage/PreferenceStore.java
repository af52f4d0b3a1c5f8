package app.analytics.storage;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.norrilor.serendipity.internal.application.model.ContainerState;
import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.journey.Journey;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

import actionstore.ActionDatabase;
import actionstore.CacheSync;
import actionstore.ClusterDatabase;
import actionstore.JourneyCacheDatabase;
import actionstore.JourneyEventDatabase;
import actionstore.PoiCacheDatabase;
import actionstore.StateDatabase;
import common.PrefsWrapper;

/**
 * The location SDK's settings and state: registration, consent, tokens and lock-down, the
 * last known positions, daily counters and API errors in preferences; clusters, actions,
 * journeys and container states through their databases.
 */
public class PreferenceStore {

    /**
     * These strings are the stored key names, so renaming one loses any value already saved on the
     * device.
     */
    public static final String IS_FRAMEWORK_REGISTERED = "IS_FRAMEWORK_REGISTERED";
    public static final String IS_USER_CONSENT_GRANTED = "IS_USER_CONSENT_GRANTED";
    public static final String INSTALL_TIMESTAMP = "INSTALL_TIMESTAMP";
    public static final String LIFE_CYCLE_TIMESTAMP = "LIFE_CYCLE_TIMESTAMP";
    public static final String FRAMEWORK_DATA = "FRAMEWORK_DATA";
    public static final String TOKEN_EXPIRY = "TOKEN_EXPIRY";
    public static final String LOCK_DOWN_EXPIRY = "LOCK_DOWN_EXPIRY";
    public static final String REGISTRATION_DELAY = "REGISTRATION_DELAY";
    public static final String REAL_TIME = "REAL_TIME";
    public static final String CONFIG_VERSION = "CONFIG_VERSION";
    public static final String CONFIG_REVISION = "CONFIG_REVISION";

    /** The SDK's shared preferences, written through {@code prefs.new Editor()}. */
    public final PrefsWrapper prefs;
    /** The same preferences under the name that other callers use. */
    public final PrefsWrapper preferences;

    public PreferenceStore(Context context) {
        this.prefs = new PrefsWrapper(context);
        this.preferences = prefs;
    }

    // ************************************************************************************************
    // REGISTRATION, CONSENT, TOKENS
    // ************************************************************************************************

    public boolean isFrameworkRegistered() {
        // Defaults to false when the key was never written.
        return prefs.getBoolean(IS_FRAMEWORK_REGISTERED, false);
    }

    public boolean isUserConsentGranted() {
        // No consent is assumed until the flag is stored as true.
        return prefs.getBoolean(IS_USER_CONSENT_GRANTED, false);
    }

    public boolean isConsentGranted() {
        return isUserConsentGranted();
    }

    public FrameworkData getFrameworkData() {
        String json = prefs.getString(FRAMEWORK_DATA, null);
        // Null when nothing is stored. A malformed stored string makes Gson throw.
        return json == null ? null : new Gson().fromJson(json, FrameworkData.class);
    }

    public void setFrameworkData(FrameworkData data) {
        prefs.new Editor().putString(FRAMEWORK_DATA, data == null ? null : new Gson().toJson(data)).apply();
    }

    /** The token is valid for the given number of seconds from now. */
    public void setTokenExpiry(long expiresInSeconds) {
        // Stores an absolute deadline in epoch millis: 3600 seconds at now = 1,000,000 gives
        // 4,600,000.
        prefs.new Editor().putLong(TOKEN_EXPIRY, System.currentTimeMillis() + expiresInSeconds * 1000L).apply();
    }

    public boolean isTokenValid() {
        // An unset deadline (0) counts as expired. The check uses the wall clock, so changing the
        // device time changes the result.
        return System.currentTimeMillis() < prefs.getLong(TOKEN_EXPIRY, 0L);
    }

    /** No data is sent for the given number of seconds from now. */
    public void setLockDownExpiry(long seconds) {
        // An absolute deadline in millis, computed the same way as the token expiry.
        prefs.new Editor().putLong(LOCK_DOWN_EXPIRY, System.currentTimeMillis() + seconds * 1000L).apply();
    }

    public boolean isLockedDown() {
        return System.currentTimeMillis() < prefs.getLong(LOCK_DOWN_EXPIRY, 0L);
    }

    /** The next registration waits the given number of seconds. */
    public void setRegistrationDelay(long seconds) {
        // Stored as plain seconds, unlike the two expiries above, which are absolute millis.
        prefs.new Editor().putLong(REGISTRATION_DELAY, seconds).apply();
    }

    public boolean isRealTime() {
        return prefs.getBoolean(REAL_TIME, false);
    }

    /**
     * 0 until a configuration version has been stored.
     */
    public long getConfigVersion() {
        return prefs.getLong(CONFIG_VERSION, 0L);
    }

    public long getConfigRevision() {
        return prefs.getLong(CONFIG_REVISION, 0L);
    }

    public long getInstallTimestamp() {
        return prefs.getLong(INSTALL_TIMESTAMP, 0L);
    }

    public long getLifeCycleTimestamp() {
        return prefs.getLong(LIFE_CYCLE_TIMESTAMP, 0L);
    }

    /** Where processing starts before anything has run: the install time, else now. */
    public long getInitialTimestamp() {
        long installed = getInstallTimestamp();
        // 0 means no install time was stored; the fallback is then the current time, which differs
        // on every call.
        return installed > 0 ? installed : System.currentTimeMillis();
    }

    // ************************************************************************************************
    // TRACKING SETTINGS (with the SDK's defaults until a configuration sets them)
    // ************************************************************************************************

    public int getErrorThreshold() {
        // Getters and keys in this section have different names. Values are found by key, so
        // change a key only together with whatever writes it.
        return prefs.getInt("VISIT_MIN_DURATION", 300);
    }

    public int getSpeedThreshold() {
        return prefs.getInt("JOURNEY_GAP_SECONDS", 600);
    }

    public int getAccuracyMin() {
        return prefs.getInt("CLUSTER_MIN_POINTS", 5);
    }

    public int getAccuracyMax() {
        return prefs.getInt("CLUSTER_RADIUS", 100);
    }

    public double getSpeedGrowthThreshold() {
        // Doubles are kept as their raw long bits, so a writer must use doubleToLongBits to read
        // back correctly. The default is 50.0 encoded the same way.
        return Double.longBitsToDouble(prefs.getLong("MAX_SPEED", Double.doubleToLongBits(50.0)));
    }

    public double getCurvingLevel() {
        // Uses the same bit encoding, with a default of 100.0.
        return Double.longBitsToDouble(prefs.getLong("MIN_ACCURACY", Double.doubleToLongBits(100.0)));
    }

    public int getClusterEps() {
        return prefs.getInt("CLUSTER_EPS", 50);
    }

    public int getClusterRadius() {
        return prefs.getInt("POI_CLUSTER_RADIUS", 200);
    }

    // ************************************************************************************************
    // POSITIONS
    // ************************************************************************************************

    public void setPreviousLocation(LatLng position, long timestamp) {
        // Latitude, longitude and timestamp go into one editor and are applied together.
        putPosition("LOCATION_PREVIOUS", position).putLong("LOCATION_PREVIOUS_TIMESTAMP", timestamp).apply();
    }

    public void setLocationEnter(LatLng position, long timestamp) {
        putPosition("LOCATION_ENTER", position).putLong("LOCATION_ENTER_TIMESTAMP", timestamp).apply();
    }

    public LatLng getLocationEnter() {
        return position("LOCATION_ENTER");
    }

    public void setGeofenceLastUpdate(LatLng position) {
        // Stores only the position, with no timestamp.
        putPosition("GEOFENCE_LAST_UPDATE", position).apply();
    }

    public void setPoiLastUpdate(LatLng position) {
        putPosition("POI_LAST_UPDATE", position).apply();
    }

    /**
     * The position must not be null, since its getters are called. Nothing is written until the
     * caller applies the returned editor.
     */
    private PrefsWrapper.Editor putPosition(String prefix, LatLng position) {
        return prefs.new Editor()
                .putString(prefix + "_LAT", String.valueOf(position.getLatitude()))
                .putString(prefix + "_LNG", String.valueOf(position.getLongitude()));
    }

    private LatLng position(String prefix) {
        String lat = prefs.getString(prefix + "_LAT", null);
        String lng = prefs.getString(prefix + "_LNG", null);
        if (lat == null || lng == null) {
            // Null unless both halves are stored.
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (NumberFormatException e) {
            // An unparsable stored value reads as no position rather than throwing.
            return null;
        }
    }

    // ************************************************************************************************
    // DAILY COUNTERS AND API ERRORS
    // ************************************************************************************************

    /** Adds count to the day's counter under label. */
    public void saveCounter(Context context, int day, int count, String label) {
        // One key per label and day: label "X" on day 12 gives "X_12".
        String key = label + "_" + day;
        // Adds to the stored value rather than replacing it: a count of 3 saved twice leaves 6.
        prefs.new Editor().putInt(key, prefs.getInt(key, 0) + count).apply();
    }

    public void incrementCount(Context context, int day, String label) {
        saveCounter(context, day, 1, label);
    }

    /**
     * Adds one to the day's counter, the same as incrementCount.
     */
    public void saveLabel(Context context, int day, String label) {
        saveCounter(context, day, 1, label);
    }

    public void recordEvent(Context context, int day, String label) {
        saveCounter(context, day, 1, label);
    }

    /** Adds the API error (as JSON) to the day's list of errors. */
    public void saveEntry(Context context, int day, String errorJson) {
        String key = "API_ERRORS_" + day;
        JSONArray errors;
        try {
            // Starts from an empty array when the day has no errors yet.
            errors = new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            // Unreadable stored JSON is replaced, which drops that day's earlier entries.
            errors = new JSONArray();
        }
        // Each error is stored as a string element, not a nested object, so readers must parse
        // each entry again.
        errors.put(errorJson);
        prefs.new Editor().putString(key, errors.toString()).apply();
    }

    public void saveApiError(Context context, int day, String errorJson) {
        saveEntry(context, day, errorJson);
    }

    public void recordApiError(Context context, int day, String errorJson) {
        saveEntry(context, day, errorJson);
    }

    // ************************************************************************************************
    // DATABASES
    // ************************************************************************************************

    public List<Cluster> loadClusters(Context context, Cluster.ClusterType type) {
        return new ClusterDatabase(context).getClustersByType(type);
    }

    public List<Cluster> getClusters(Context context, Cluster.ClusterType type) {
        return loadClusters(context, type);
    }

    @SuppressWarnings("unchecked")
    public void saveClusterTags(Context context, List<Pair> clusterTags) {
        // The raw cast passes the list unchecked, so its Pair contents must be what updateTags
        // expects.
        new ClusterDatabase(context).updateTags((List) clusterTags);
    }

    /** Under the action store's lock, as every other user of ActionDatabase. */
    public void saveContainerAction(Context context, ContainerAction action) {
        synchronized (CacheSync.actionLock) {
            new ActionDatabase(context).insertIfAbsent(action);
        }
    }

    /** Records the error code against the action. */
    public void getContainerCount(Context context, String actionId, int errorCode) {
        // Uses the same lock as saveContainerAction, so marking an error cannot interleave with an
        // insert.
        synchronized (CacheSync.actionLock) {
            new ActionDatabase(context).markActionError(actionId, errorCode);
        }
    }

    public void removeCampaignAction(Context context, String actionId, int errorCode) {
        // Delegates to getContainerCount, under the same action lock.
        getContainerCount(context, actionId, errorCode);
    }

    public void saveContainerStates(Context context, List<ContainerState> states) {
        new StateDatabase(context).insertStates(states);
    }

    public void storeContainerStates(Context context, List<ContainerState> states) {
        saveContainerStates(context, states);
    }

    public void saveJourneyEvents(Context context, List<JourneyEvent> events) {
        new JourneyEventDatabase(context).insertEvents(events);
    }

    public void saveJourneys(Context context, List<Journey> journeys) {
        new JourneyCacheDatabase(context).insertJourneys(journeys);
    }

    /** Whether points of interest of the set are held. */
    public boolean isDataPresent(Context context, String setId) {
        return new PoiCacheDatabase(context).hasSet(setId);
    }
}
