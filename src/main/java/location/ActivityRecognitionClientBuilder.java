/*
 * Builds the connected client object for the activity-recognition API. buildClient casts the
 * options to the no-options type and returns a z_2 bound to the service name
 * "activity_recognition".
 */
package location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.z_2;

import com.google.android.gms.common.internal.ClientSettings;

public final class ActivityRecognitionClientBuilder extends Api.AbstractClientBuilder {
    public ActivityRecognitionClientBuilder() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // Only the no-options type is accepted here
        Api.ApiOptions.NoOptions noOptions = (Api.ApiOptions.NoOptions) options;
        // The clientSettings argument is not used here: default settings are built from the
        // context instead. The location-services builder forwards the caller's settings.
        return new z_2(context, looper, connectionCallbacks, connectionFailedListener, "activity_recognition", ClientSettings.createDefault(context));
    }
}
