/*
 * Adds and removes geofences through the location API as Task-based writes. Each method wraps its
 * work in a TaskApiCall with a method key and passes it to doWrite, and doWrite returns a Task
 * that completes when the call finishes. Geofences can be removed either by the PendingIntent used
 * to add them or by a list of strings.
 */
package location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class GeofencingClient extends GoogleApi<Api.ApiOptions.NoOptions> {
    public static final int DEFAULT_FLAGS = 0;

    public GeofencingClient(@RecentlyNonNull Context context) {
        super(context, LocationServices.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    public GeofencingClient(@RecentlyNonNull Activity activity) {
        super(activity, LocationServices.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @RecentlyNonNull
    public Task<Void> addGeofences(@RecentlyNonNull GeofencingRequest geofencingRequest, @RecentlyNonNull PendingIntent pendingIntent) {
        // The request goes through zza with b first, and the object that comes back, not the
        // caller's, is what gets sent.
        GeofencingRequest taggedRequest = geofencingRequest.zza(b);
        return doWrite(TaskApiCall.builder()
                .run(new mc.h_2(taggedRequest, pendingIntent, 3))
                .setMethodKey(2424)
                .build());
    }

    @RecentlyNonNull
    public Task<Void> removeGeofences(@RecentlyNonNull PendingIntent pendingIntent) {
        // Both removal overloads share method key 2425 and differ only in the runnable they send.
        GeofenceIntentRemover geofenceIntentRemover = new GeofenceIntentRemover(pendingIntent, 0);
        return doWrite(TaskApiCall.builder()
                .run(geofenceIntentRemover)
                .setMethodKey(2425)
                .build());
    }

    @RecentlyNonNull
    public Task<Void> removeGeofences(@RecentlyNonNull List<String> list) {
        return doWrite(TaskApiCall.builder()
                .run(new vb.d0_2(list, 4))
                .setMethodKey(2425)
                .build());
    }
}
