/*
 * Declares the GoogleApiClient-based location settings check, which returns a PendingResult rather
 * than a Task. The interface is marked deprecated.
 */
package location;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

@Deprecated
public interface LocationSettingsApi {
    @RecentlyNonNull
    PendingResult<LocationSettingsResult> checkLocationSettings(@RecentlyNonNull GoogleApiClient googleApiClient, @RecentlyNonNull LocationSettingsRequest locationSettingsRequest);
}
