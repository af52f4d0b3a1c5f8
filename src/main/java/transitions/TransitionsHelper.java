package transitions;

import com.google.android.gms.location.DetectedActivity;

/**
 * Names of the recognised activities as the journey and activity events carry them.
 */
public class TransitionsHelper {

    /**
     * Any other type, including DetectedActivity.UNKNOWN, maps to "unknown".
     */
    public String getActivityName(int activityType) {
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return "in_vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "on_bicycle";
            case DetectedActivity.ON_FOOT:
                return "on_foot";
            case DetectedActivity.STILL:
                return "still";
            case DetectedActivity.TILTING:
                return "tilting";
            case DetectedActivity.WALKING:
                return "walking";
            case DetectedActivity.RUNNING:
                return "running";
            default:
                return "unknown";
        }
    }
}
