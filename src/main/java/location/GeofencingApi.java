/*
 * Declares a deprecated, result-based interface for geofencing. Each call takes a client handle
 * and returns a PendingResult of Status. Geofences are added either from a GeofencingRequest or
 * from a plain list, together with a PendingIntent, and are removed either by that PendingIntent
 * or by a list of strings.
 */
package location;

import android.app.PendingIntent;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;

import java.util.List;

@Deprecated
public interface GeofencingApi {
    @RecentlyNonNull
    PendingResult<Status> addGeofences(@RecentlyNonNull com.google.android.gms.common.api.c_2 apiClient, @RecentlyNonNull GeofencingRequest geofencingRequest, @RecentlyNonNull PendingIntent pendingIntent);

    /**
     * The list overload is deprecated on its own, apart from the interface as a whole.
     */
    @Deprecated
    @RecentlyNonNull
    PendingResult<Status> addGeofences(@RecentlyNonNull com.google.android.gms.common.api.c_2 apiClient, @RecentlyNonNull List<Geofence> list, @RecentlyNonNull PendingIntent pendingIntent);

    @RecentlyNonNull
    PendingResult<Status> removeGeofences(@RecentlyNonNull com.google.android.gms.common.api.c_2 apiClient, @RecentlyNonNull PendingIntent pendingIntent);

    @RecentlyNonNull
    PendingResult<Status> removeGeofences(@RecentlyNonNull com.google.android.gms.common.api.c_2 apiClient, @RecentlyNonNull List<String> list);
}
