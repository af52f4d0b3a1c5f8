/*
 * Receives batched location updates and fans them out to worker threads. onReceive accepts only
 * intents with the process-location action and a LocationResult holding at least one location. It
 * then starts four threads: one hands a copy of the list to LocationProcessor, one saves the
 * newest fix and decides whether to refresh geofences or queue a POI update, and two run the
 * notification and profile triggers, with no ordering among them. shouldUpdateGeofences and
 * shouldUpdatePois each compare the newest fix with a last-update position from preferences.
 */
package com.norrilor.serendipity.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Pair;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.service.NorrilorJobIntentService;
import com.norrilor.serendipity.internal.service.PoIJobIntentService;
import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;

import app.analytics.storage.PreferenceStore;

import actionstore.CacheSync;
import actionstore.PoiDatabase;

import app.geo2.DistanceCalculator;
import app.geo2.GeofenceManager;

import common.PrefsWrapper;
import common.StringUtils;

import common.DebugFlags;

import locations.LocationProcessor;

import profiling.ProfileTrigger;

import triggers.NotificationTrigger;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Location Receiver.
 */
public class LocationReceiver extends BroadcastReceiver {

    public static final String TAG = "LocationReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {

        Pair<Boolean, List<Location>> result;
        String action;
        LocationResult locationResult;
        // The assignments inside the condition rely on short-circuit evaluation: the action is
        // read only for a non-null intent, and extractResult runs only when the action matches.
        if (intent != null && StringUtils.hasText(action = intent.getAction())
                && "com.norrilor.action.process.location".equals(action)
                && (locationResult = LocationResult.extractResult(intent)) != null) {
            List<Location> locations = locationResult.getLocations();
            // Simulation and import builds only keep locations tagged with the marker altitude.
            if ("obfuscationBuild".matches("simulationBuild")
                    || "obfuscationBuild".matches("obfuscationSimulationBuild")
                    || "obfuscationBuild".matches("importBuild")) {
                // Removing through the iterator lets the list shrink while it is walked. A list
                // emptied here makes the pair's flag false below, so no thread starts.
                ListIterator<Location> iterator = locations.listIterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getAltitude() != 7676.0) {
                        iterator.remove();
                    }
                }
            }
            // The flag is true only for a non-empty list, which is what lets the worker below take
            // the last element without a size check.
            result = new Pair<>(StringUtils.isNotEmpty(locations), locations);
        } else {
            result = new Pair<>(false, null);
        }

        if (result.first) {

            final PreferenceStore store = new PreferenceStore(context.getApplicationContext());
            final List<Location> locationList = result.second;
            Thread locationThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // LocationProcessor gets its own list, so adding or removing entries there
                    // cannot affect the list the other thread reads concurrently.
                    new LocationProcessor().process(context.getApplicationContext(), store,
                            new ArrayList<>(locationList));
                }
            });
            locationThread.start();

            Thread ltLocationThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // The last element is taken as the newest fix, and only its latitude and
                    // longitude are kept.
                    Location locLatestLocation = locationList.get(locationList.size() - 1);
                    LatLng latestLocation = new LatLng(locLatestLocation.getLatitude(), locLatestLocation.getLongitude());

                    PrefsWrapper prefs = store.prefs;
                    // The newest position is saved as Gson JSON under LATEST_LOCATION before
                    // either update check runs.
                    prefs.new Editor().putString("LATEST_LOCATION",
                            new Gson().toJson(latestLocation, LatLng.class)).apply();
                    DistanceCalculator geoTools = new DistanceCalculator();
                    if (shouldUpdateGeofences(context.getApplicationContext(), store, geoTools, latestLocation)) {
                        GeofenceManager gm = new GeofenceManager();
                        gm.updateGeofences(context.getApplicationContext(), store, latestLocation);
                    }

                    if (shouldUpdatePois(context.getApplicationContext(), store, geoTools, latestLocation)) {
                        Context appContext = context.getApplicationContext();
                        Intent poiIntent = new Intent().putExtra("poi_update", latestLocation);

                        // The job must still be allowed at enqueue time. The work item carries the
                        // newest position under poi_update and a nanoTime value under
                        // debug_timestamp.
                        if (NorrilorJobIntentService.isJobAllowed(appContext, 7676)) {
                            NorrilorJobIntentService.enqueueWork(appContext, PoIJobIntentService.class,
                                    7676, poiIntent.putExtra("debug_timestamp", System.nanoTime()));
                        }
                    }
                }
            });
            ltLocationThread.start();

            Thread geofenceNotificationRecognitionThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    NotificationTrigger localReceiver = new NotificationTrigger();
                    localReceiver.evaluate(context.getApplicationContext(), store);
                }
            });
            geofenceNotificationRecognitionThread.start();


            Thread activityProfileRecognitionThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    ProfileTrigger localReceiver = new ProfileTrigger();
                    localReceiver.evaluate(context.getApplicationContext(), store);
                }
            });
            activityProfileRecognitionThread.start();
        }
    }

    /**
     * Returns false when the POI store is empty and true when no last geofence position is stored.
     * Otherwise it returns true only if the newest fix lies strictly farther than the threshold
     * from that position. Example: with a stored threshold of 500 and a distance of 620 it returns
     * true, and at exactly 500 it returns false. This method reads the last position but never
     * writes it.
     */
    public final boolean shouldUpdateGeofences(Context context, PreferenceStore store, DistanceCalculator geoTools,
                                               LatLng latestLocation) {

        long clientPoiCount;
        synchronized (CacheSync.POIS_LOCK) {
            // With no POIs there is nothing to fence, so the distance is never checked in that
            // case.
            clientPoiCount = new PoiDatabase(context).count();
        }
        if (clientPoiCount == 0) {
            return false;
        }

        String previousLatString = store.prefs.getString("GEOFENCE_LAST_UPDATE_LAT", null);
        String previousLngString = store.prefs.getString("GEOFENCE_LAST_UPDATE_LNG", null);

        LatLng previousLocation = null;
        // Both coordinates must be present and non-blank; one missing value counts the same as
        // none stored. Double.parseDouble throws on text that is not a number.
        if (StringUtils.hasText(previousLatString) && StringUtils.hasText(previousLngString)) {
            previousLocation = new LatLng(Double.parseDouble(previousLatString), Double.parseDouble
                    (previousLngString));
        }

        if (previousLocation != null) {
            // The threshold is read from preferences as a long, falling back to the DebugFlags
            // default, and is narrowed to float for the comparison.
            float distanceThreshold = store.prefs.getLong("GEOFENCE_UPDATE_DISTANCE",
                    DebugFlags.GEOFENCE_UPDATE_DISTANCE);
            double distance = geoTools.distanceBetween(previousLocation, latestLocation, 0, 0);
            if (distance > distanceThreshold) {
                return true;
            }
        } else {
            // Previous location is null, update geofences with given location so we have  a
            // "previous" to act as the comparison.
            return true;
        }

        return false;
    }

    /**
     * Checks that POI update is enabled and then check if location has moved more than POI_UPDATE_DISTANCE.
     *
     * @param context       - Context.
     * @param store         - Preference store.
     * @param geoTools      - Distance calculator.
     * @param latestLocation - Latest location.
     * @return Boolean indicating whether the POI's should be updated.
     */
    public final boolean shouldUpdatePois(Context context, PreferenceStore store, DistanceCalculator geoTools,
                                          LatLng latestLocation) {
        // Checking job permission first means a disallowed job never reads preferences or computes
        // a distance.
        if (!NorrilorJobIntentService.isJobAllowed(context, 7676)) {
            return false;
        }

        String previousLatString = store.prefs.getString("POI_LAST_UPDATE_LAT", null);
        String previousLngString = store.prefs.getString("POI_LAST_UPDATE_LNG", null);

        LatLng previousLocation = null;
        if (StringUtils.hasText(previousLatString) && StringUtils.hasText(previousLngString)) {
            previousLocation = new LatLng(Double.parseDouble(previousLatString), Double.parseDouble
                    (previousLngString));
        }

        if (previousLocation != null) {
            // Unlike the geofence check, this threshold comes only from DebugFlags and cannot be
            // changed through preferences; the comparison is likewise strict.
            float distanceThreshold = DebugFlags.POI_UPDATE_DISTANCE;
            double distance = geoTools.distanceBetween(previousLocation, latestLocation, 0, 0);
            if (distance > distanceThreshold) {
                return true;
            }
        } else {
            // Previous location is null, update pois with given location so we have  a
            // "previous" to act as the comparison.
            return true;
        }

        return false;
    }
}
