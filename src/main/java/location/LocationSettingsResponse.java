/*
 * Wraps a LocationSettingsResult and exposes its settings states.
 */
package location;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;

import result.ResultWrapper;

public class LocationSettingsResponse extends ResultWrapper<LocationSettingsResult> {
    public LocationSettingsResponse() {
    }

    public LocationSettingsResponse(@RecentlyNonNull LocationSettingsResult locationSettingsResult) {
        super(locationSettingsResult);
    }

    /**
     * Delegates to the wrapped LocationSettingsResult, and the annotation allows a null return.
     */
    @RecentlyNullable
    public LocationSettingsStates getLocationSettingsStates() {
        return result.getLocationSettingsStates();
    }
}
