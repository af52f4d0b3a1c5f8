/*
 * Base class for receiving location results and availability updates; both methods do nothing, so
 * a subclass overrides only what it needs.
 */
package location;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public abstract class LocationCallback {
    public void onLocationAvailability(@RecentlyNonNull LocationAvailability locationAvailability) {
    }

    public void onLocationResult(@RecentlyNonNull LocationResult locationResult) {
    }
}
