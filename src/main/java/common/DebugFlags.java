package common;

/**
 * Log levels and distance limits of the SDK. The levels are read into locals before logging;
 * 0 logs nothing.
 */
public class DebugFlags {
    /**
     * Not volatile: a level set on one thread may not be seen on another without other
     * synchronization.
     */
    public static int logLevel = 0;
    public static int level = 0;
    public static int verboseLevel = 0;
    public static int verbosity = 0;
    public static int logMode = 0;
    public static int value = 0;

    /** Smallest distance in metres that the geofences are refreshed after. */
    public static int minGeofenceDistance = 500;
    /** POIs farther than this many metres are not geofenced. */
    public static double maxPoiDistance = 10000d;
    /** Number of sessions below which no session upload is made. */
    public static int lowAccuracyLimit = 1;
    /** Metres moved since the last POI fetch after which POIs are fetched again. */
    public static float POI_UPDATE_DISTANCE = 1000f;
    /** Default metres moved since the last geofence update after which geofences are updated. */
    public static long GEOFENCE_UPDATE_DISTANCE = 500L;
}
