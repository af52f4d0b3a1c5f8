/*
 * Task-based client for checking location settings. It is built over LocationServices.API with no
 * options and default settings, from either an Activity or a Context.
 */
package location;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.location.LocationSettingsRequest;

import app.api.call.ApiCall;
import app.ui2.CallbackWrapper;
import tasks.Task;

public class LocationSettingsClient extends GoogleApi<Api.ApiOptions.NoOptions> {
    public static final int FLAG_NONE = 0;

    public LocationSettingsClient(@RecentlyNonNull Activity activity) {
        super(activity, LocationServices.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @RecentlyNonNull
    public Task<LocationSettingsResponse> checkLocationSettings(@RecentlyNonNull LocationSettingsRequest locationSettingsRequest) {
        // Sends the request as a read call. The call runs a CallbackWrapper built from the request
        // and the constant 6, carries method key 2426, and returns a task typed to a
        // LocationSettingsResponse.
        return doRead(ApiCall.builder().run(new CallbackWrapper(locationSettingsRequest, 6)).setMethodKey(2426).build());
    }

    public LocationSettingsClient(@RecentlyNonNull Context context) {
        super(context, LocationServices.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }
}
