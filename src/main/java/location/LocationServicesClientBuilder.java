/*
 * Builds the connected client for the location-services API. The options must be the no-options
 * type, and the returned z_2 is bound to the service name "locationServices".
 */
package location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.z_2;

import com.google.android.gms.common.internal.ClientSettings;

public final class LocationServicesClientBuilder extends Api.AbstractClientBuilder {
    public LocationServicesClientBuilder() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // Only the no-options type is accepted here
        Api.ApiOptions.NoOptions noOptions = (Api.ApiOptions.NoOptions) options;
        // The caller's clientSettings are forwarded as given, whereas the activity-recognition
        // builder creates default settings from the context.
        return new z_2(context, looper, connectionCallbacks, connectionFailedListener, "locationServices", clientSettings);
    }
}
