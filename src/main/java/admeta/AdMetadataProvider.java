package admeta;

import android.content.Context;

import com.google.android.gms.location.DetectedActivity;

import app.analytics.storage.PreferenceStore;
import common.PrefsWrapper;

/**
 * Where getAdMeta reads the ad metadata from: the SDK's preferences, and the last activity that
 * activity recognition reported.
 */
public class AdMetadataProvider {
    public final Context context;
    public final PreferenceStore store;

    public AdMetadataProvider(Context context, PreferenceStore store) {
        this.context = context;
        this.store = store;
    }

    /** Whether the last recognised activity is travelling in a vehicle. */
    public static boolean isInVehicle(Context context) {
        // With no stored activity the default is STILL, so the answer is false.
        return new PrefsWrapper(context).getInt("LAST_ACTIVITY_RECOGNITION", DetectedActivity.STILL)
                == DetectedActivity.IN_VEHICLE;
    }
}
