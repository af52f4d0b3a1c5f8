package common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

/**
 * Whether the SDK may use location, geofences and activity recognition now: the permission is
 * granted and, for location, a provider is enabled.
 */
public class AvailabilityChecker {

    public boolean hasLocationPermission(Context context) {
        // Only fine location is checked; coarse location alone counts as no permission.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isProviderEnabled(Context context, String provider) {
        // Without the permission every provider counts as off, so tracking and geofences are
        // unavailable.
        if (!hasLocationPermission(context)) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(provider);
    }

    public boolean isGpsAvailable(Context context) {
        return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkAvailable(Context context) {
        return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
    }

    public boolean canTrackLocation(Context context) {
        return isGpsAvailable(context) || isNetworkAvailable(context);
    }

    /** Geofences need the location permission and an enabled provider. */
    public boolean isAvailable(Context context) {
        return canTrackLocation(context);
    }

    public boolean canUseGeofences(Context context) {
        return isAvailable(context);
    }

    public boolean isActivityRecognitionAvailable(Context context) {
        // Before Android Q activity recognition needed no runtime permission, so older versions
        // always report it available.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || context.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
    }
}
