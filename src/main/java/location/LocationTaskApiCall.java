/*
 * Base for calls on the location API: the constructor hands a_2 the com.google
 * LocationServices.API and the given GoogleApiClient, with z_2 as client type.
 */
package location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.internal.location.z_2;
import com.google.android.gms.location.LocationServices;

public abstract class LocationTaskApiCall<R extends Result> extends com.google.android.gms.common.api.internal.a_2<R, z_2> {
    public LocationTaskApiCall(GoogleApiClient googleApiClient) {
        super(LocationServices.API, googleApiClient);
    }
}
