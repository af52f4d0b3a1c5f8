/*
 * Handles the reply to a user-data delete request. On a 2xx reply it clears the app's shared
 * preferences file and removes location updates, activity transition updates and geofences
 * wherever their pending intents exist, then reports success to the UserDataListener. On an error
 * reply or a transport failure it reports NETWORK_ERROR and saves an APIError labelled delete in
 * settings. Unlike DataUploader.postRequest, it never sets the lockdown expiry.
 */
package app.analytics.sync;

import android.content.Context;

import activityupdates.ActivityCallbackHolder;
import activityupdates.ActivityTransitionFailureListener;
import activityupdates.ActivityTransitionSuccessListener;
import app.geo2.GeofenceManager;
import common.StringUtils;
import locationupdates.LocationCallbackHolder;
import locationupdates.LocationUpdateFailureListener;
import locationupdates.LocationUpdateSuccessListener;
import app.analytics.storage.PreferenceStore;
import location.tracking.TrackingScheduler;
import common.AvailabilityChecker;
import common.DebugFlags;
import common.TimeUtils;

import com.norrilor.serendipity.api.userdata.UserDataError;
import com.norrilor.serendipity.api.userdata.UserDataListener;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseDelete;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteUserDataCallback implements Callback<ResponseDelete> {

    public final PreferenceStore settings;

    public final Context context;

    public final long timestamp;

    public final UserDataListener listener;

    public DeleteUserDataCallback(AuthorisationRequester requestDataHandler, long timestamp, PreferenceStore settings,
            Context context, UserDataListener listener) {
        this.timestamp = timestamp;
        this.settings = settings;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<ResponseDelete> call, Response<ResponseDelete> response) {
        int logLevel = DebugFlags.level;
        System.nanoTime();

        // True only for 2xx codes.
        if (response.isSuccessful()) {
            ResponseDelete responseDelete = response.body();
            new Gson().toJson(responseDelete);

            // Mode 0 is private mode; apply writes asynchronously, so the cleared file may not be
            // on disk yet when the listener is called.
            Context context = this.context;
            // Wipe all locally stored settings
            context.getSharedPreferences("norrilor_shared_preferences", 0).edit().clear().apply();

            // Stop location updates
            LocationCallbackHolder callbackHolder = new LocationCallbackHolder();
            // Removal needs tracking to be permitted and a pending intent to be already
            // registered; the holder supplies the same PendingIntent that was used to request
            // updates.
            if (new AvailabilityChecker().canTrackLocation(context))
                if (LocationCallbackHolder.pendingIntent != null) {
                    Task<Void> removeUpdates = LocationServices.getFusedLocationProviderClient(context)
                            .removeLocationUpdates(callbackHolder.getPendingIntent(context));
                    // The paused flag is reset as soon as removal is requested, before the task
                    // completes.
                    TrackingScheduler.setLocationPaused(false);
                    // Each listener gets its own single-thread executor, so the listeners run off
                    // the calling thread.
                    removeUpdates.addOnSuccessListener(Executors.newSingleThreadExecutor(),
                                    new LocationUpdateSuccessListener(callbackHolder))
                            .addOnFailureListener(Executors.newSingleThreadExecutor(),
                                    new LocationUpdateFailureListener(callbackHolder));
                }


            // Remove activity transitions
            ActivityCallbackHolder activityCallbackHolder = new ActivityCallbackHolder();
            // Unlike the location and geofence branches, activity transitions are checked only for
            // a pending intent, not through AvailabilityChecker.
            if (ActivityCallbackHolder.pendingIntent != null) {
                ActivityRecognition.getClient(context)
                        .removeActivityTransitionUpdates(activityCallbackHolder.getPendingIntent(context))
                        .addOnSuccessListener(Executors.newSingleThreadExecutor(),
                                new ActivityTransitionSuccessListener(activityCallbackHolder))
                        .addOnFailureListener(Executors.newSingleThreadExecutor(),
                                new ActivityTransitionFailureListener(activityCallbackHolder));
            }

            // Remove geofences
            GeofenceManager geofenceManager = new GeofenceManager();
            // Geofences are removed only when geofencing is usable and a geofence pending intent
            // exists.
            if (new AvailabilityChecker().canUseGeofences(context))
                if (GeofenceManager.geofencePendingIntent != null) {
                    geofenceManager.removeGeofences2(context);
                }

            // Success is reported once the removals are requested, not after they finish.
            listener.onSuccess("");

        } else {
            response.code();
            StringUtils.readErrorBody(response);

            // Any non-2xx code reaches the listener as NETWORK_ERROR, the same as a transport
            // failure; the HTTP code goes only into the saved APIError.
            listener.onError(UserDataError.NETWORK_ERROR, "Network error");
            settings.saveEntry(context, TimeUtils.formatKey(System.currentTimeMillis()),
                    new Gson().toJson(new APIError("delete", response.code(),
                            TimeUtils.formatTimestamp(System.currentTimeMillis()), 1), APIError.class));
        }
    }

    @Override
    public void onFailure(Call<ResponseDelete> call, Throwable t) {
        int logLevel = DebugFlags.level;
        System.nanoTime();
        t.getMessage();

        // No response exists here, so the saved APIError carries the fixed code 499.
        listener.onError(UserDataError.NETWORK_ERROR, "Network error");

        settings.saveEntry(context, TimeUtils.formatKey(System.currentTimeMillis()),
                new Gson().toJson(new APIError("delete", 499, TimeUtils.formatTimestamp(System.currentTimeMillis()), 1),
                        APIError.class));
    }
}
