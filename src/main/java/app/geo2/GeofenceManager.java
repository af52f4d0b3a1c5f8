/*
 * Rebuilds the device's registered geofences around a location from two sources: the nearest
 * stored POIs, whose geohashes are decoded to cell centres, and cluster centroids for active
 * journey actions matched by tag. updateGeofences gathers both into one id-to-coordinate map,
 * queueGeofences turns it into Geofence objects in the shared static list, removeGeofences2 drops
 * what is registered under the cached PendingIntent, and buildGeofencingRequest packs the list for
 * the Play Services geofencing client. Static state is shared by every instance: the geofence list
 * guarded by geofenceLock, the queued-entry counter, the cached PendingIntent and the in-progress
 * flag.
 */
package app.geo2;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileAction;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.receiver.GeofenceReceiver;
import com.google.android.gms.location.GeofencingRequest;

import app.analytics.storage.PreferenceStore;

import actionstore.ActionDatabase;
import actionstore.CacheSync;
import actionstore.PoiDatabase;

import common.StringUtils;

import common.AvailabilityChecker;
import common.DebugFlags;
import common.GeoHashDecoder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import model.LocationHit;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GeofenceManager {

    public static final String TAG = "b";
    /**
     * Running total of entries queued since the last successful removal; it starts at -1, grows in
     * queueGeofences and is reset to 0 when removeGeofences2 succeeds.
     */
    public static final AtomicInteger updateCount = new AtomicInteger(-1);
    /**
     * Built by queueGeofences and read by buildGeofencingRequest; additions, clearing and copying
     * happen inside geofenceLock.
     */
    public static final List<Geofence> geofences = new ArrayList<>();
    public static final Object geofenceLock = new Object();
    /**
     * Set while an update runs; each early return, both registration callbacks and the
     * RuntimeException handler clear it.
     */
    public static final AtomicBoolean updating = new AtomicBoolean();
    /**
     * Created once by getPendingIntent so that registration and removal both use the same
     * PendingIntent.
     */
    public static PendingIntent geofencePendingIntent;

    /**
     * Update Geofences
     */
    @SuppressLint("MissingPermission")
    public void updateGeofences(final Context context, final PreferenceStore prefStore, final LatLng location) {
        // A call made while the flag is set returns at once without changing anything.
        if (updating.get()) return;
        updating.set(true);
        try {

        AvailabilityChecker checker = new AvailabilityChecker();
        // When the checker reports unavailable, the flag is cleared before returning so that later
        // calls can run.
        if (!checker.isAvailable(context)) {
            updating.set(false);
            return;
        }

        DistanceCalculator distanceCalculator = new DistanceCalculator();
        // A null store throws here; the catch below clears the flag and rethrows.
        Objects.requireNonNull(prefStore);
        // get poi geofences first

        Map<String, String> data;
        // Reads happen under CacheSync.poiLock, the same lock that guards touchPois further down.
        synchronized (CacheSync.poiLock) {
            data = new PoiDatabase(context).getGeohashes();
        }
        data.size();
        HashMap<String, LatLng> geofenceData = new HashMap<>();
        if (StringUtils.isNotEmpty(data)) {
            List<LocationHit> hits = new ArrayList<>();
            for (Map.Entry<String, String> item : data.entrySet()) {
                String geohash = item.getValue();

                // decode the geohash into the centre of its cell
                double[] latInterval = {-90.0, 90.0};
                double[] lonInterval = {-180.0, 180.0};
                boolean isEven = true;
                // Each character's index in the base-32 alphabet supplies five bits, which
                // alternate between the longitude and the latitude interval, starting with
                // longitude, each one narrowing that interval through refineInterval.
                for (int c = 0; c < geohash.length(); c++) {
                    int charIndex = "0123456789bcdefghjkmnpqrstuvwxyz".indexOf(geohash.charAt(c));
                    for (int j = 0; j < 5; j++) {
                        int mask = GeoHashDecoder.BITS[j];
                        if (isEven) {
                            GeoHashDecoder.refineInterval(lonInterval, charIndex, mask);
                        } else {
                            GeoHashDecoder.refineInterval(latInterval, charIndex, mask);
                        }
                        isEven = !isEven;
                    }
                }
                // The centre of the final longitude and latitude intervals becomes the POI's
                // point.
                LatLng geoLocation = new LatLng((latInterval[0] + latInterval[1]) / 2.0, (lonInterval[0] + lonInterval[1]) / 2.0);

                // Straight-line metres from the current location; altitude is ignored by passing
                // zeros.
                double distance = distanceCalculator.distanceBetween(geoLocation, location, 0, 0);
                // Only POIs closer than DebugFlags.maxPoiDistance become candidates.
                if (distance < DebugFlags.maxPoiDistance) {
                    LocationHit hit = new LocationHit(geoLocation, item.getKey(), geohash, distance, DistanceCalculator.transportTypes);
                    hits.add(hit);
                }
            }

            if (!hits.isEmpty()) {
                // The candidates are ordered by LocationHit's natural ordering, and at most the
                // first 40 are kept as POI geofences.
                Collections.sort(hits);
                for (int i = 0; i < Math.min(40, hits.size()); i++) {
                    LocationHit hit = hits.get(i);
                    geofenceData.put(hit.id, hit.location);
                }

                // The stored distance is the rounded distance of the last kept hit, but never
                // below minGeofenceDistance; with a floor of 500 and a last kept hit at 812.4 m,
                // 812 is stored.
                long updateDistance = Math.max(DebugFlags.minGeofenceDistance, Math.round(hits.get(Math.min(40, hits.size()) - 1).distance));
                prefStore.prefs.new Editor().putLong("GEOFENCE_UPDATE_DISTANCE", updateDistance).apply();
            }
        }

        geofenceData.size();

        if (StringUtils.isNotEmpty(geofenceData)) {
            // At this point the map holds only POI ids, so every key is passed to touchPois.
            String[] poiIds = geofenceData.keySet().toArray(new String[geofenceData.size()]);
            synchronized (CacheSync.poiLock) {
                new PoiDatabase(context).touchPois(poiIds);
            }
            int geofenceLimit = DebugFlags.minGeofenceDistance;
        }

        long now = System.currentTimeMillis();
        List<ContainerAction> journeyActions;
        synchronized (CacheSync.actionLock) {
            // Only JOURNEY actions that are active at the current time are read, under
            // CacheSync.actionLock.
            journeyActions = new ActionDatabase(context).getActiveActions(CvcqlAction.Type.JOURNEY, now);
        }
        journeyActions.size();

        if (StringUtils.isNotEmpty(journeyActions)) {
            Gson jsonConverter = new Gson();

            Map<String, String> tagActions = new HashMap<>();

            //go through journey actions, remove duplicate SetIds
            for (ContainerAction action : journeyActions) {
                // Each action is parsed from its serialised JSON with Gson; a parse failure or a
                // missing nested object throws a RuntimeException and reaches the catch below.
                CvcqlProfileAction campaignAction = jsonConverter.fromJson(action.getSerialised(), CvcqlProfileAction.class);
                String setId = campaignAction.getCvcqlNotification().getJourneyAction().getSetId();

                // The first action seen for a setId is kept in list order; any later action with
                // the same setId is removed through the preference store.
                if (!tagActions.containsKey(setId)) {
                    tagActions.put(setId, campaignAction.getActionId());
                } else {
                    prefStore.removeCampaignAction(context, campaignAction.getActionId(), 650);
                }
            }

            tagActions.size();
            // check the clusters for tag
            List<Cluster> clusters = prefStore.loadClusters(context, Cluster.ClusterType.VANILLA);

            // For each setId the first cluster whose tags contain it and whose centroid is
            // non-null supplies the point, keyed "ACTION:" plus the action id; clusters with no
            // centroid are passed over and the search goes on.
            for (Map.Entry<String, String> tagAction : tagActions.entrySet()) {
                for (Cluster cluster : clusters) {
                    List<String> cTags = cluster.getTags();
                    if (StringUtils.isNotEmpty(cTags) && cTags.contains(tagAction.getKey())) {
                        LatLng coords = cluster.getCentroid();
                        if (coords != null) {
                            cluster.getLabel();
                            coords.toString();
                            String rx = tagAction.getKey();
                            String key = "ACTION:" + tagAction.getValue();
                            geofenceData.put(key, coords);
                            break;
                        }
                    }
                }
            }
        }

        geofenceData.size();
        // With neither POIs nor actions, the location is still recorded as the last update and the
        // update distance falls back to the minimum before the flag is cleared.
        if (!StringUtils.isNotEmpty(geofenceData)) {
            prefStore.setGeofenceLastUpdate(location);
            long updateDistance = DebugFlags.minGeofenceDistance;
            prefStore.prefs.new Editor().putLong("GEOFENCE_UPDATE_DISTANCE", updateDistance).apply();
            updating.set(false);
            return;
        }

        geofenceData.size();
        geofences.size();

        //reset the geofence list before we add the next set
        if (StringUtils.isNotEmpty(geofences)) {
            // Clearing first means the next request holds only the entries gathered in this call.
            synchronized (geofenceLock) {
                geofences.clear();
            }
        }

        // This call may itself trigger a removal when the counter was already above its threshold.
        queueGeofences(context, prefStore, geofenceData, location);

        geofences.size();
        // Entries with null coordinates are skipped while queueing, so the list can still be empty
        // here.
        if (!StringUtils.isNotEmpty(geofences)) {
            updating.set(false);
            return;
        }

        // Geofences registered under the shared PendingIntent are removed before the new set is
        // added.
        removeGeofences2(context);

        GeofencingRequest geofencingRequest = buildGeofencingRequest();
        // A null request means building failed, so nothing is registered and the flag is cleared.
        if (geofencingRequest == null){
            updating.set(false);
            return;
        }

        // Registration is asynchronous: on success the location is saved as the last update and
        // the flag is cleared, and on failure only the flag is cleared; each listener runs on its
        // own new single-thread executor.
        LocationServices.getGeofencingClient(context).addGeofences(geofencingRequest, getPendingIntent(context))
                .addOnSuccessListener(Executors.newSingleThreadExecutor(), new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        prefStore.setGeofenceLastUpdate(location);
                        updating.set(false);
                    }
                }).addOnFailureListener(Executors.newSingleThreadExecutor(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.getMessage();
                updating.set(false);
            }
        });
        } catch (RuntimeException e) {
            // The flag is cleared before rethrowing so that an exception cannot leave later
            // updates blocked.
            updating.set(false);
            throw e;
        }
    }

    /**
     * Removes the registered geofences
     */
    public final void removeGeofences2(final Context context) {
        AvailabilityChecker checker = new AvailabilityChecker();

        // When the checker reports unavailable, nothing is removed and the counter is left
        // unchanged.
        if (!checker.isAvailable(context))
            return;

        // Removal is asynchronous; success resets the counter to 0, and on failure the counter
        // keeps its value.
        LocationServices.getGeofencingClient(context).removeGeofences(getPendingIntent(context))
                .addOnSuccessListener(Executors.newSingleThreadExecutor(), new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        GeofenceManager.updateCount.set(0);
                    }
                }).addOnFailureListener(Executors.newSingleThreadExecutor(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Load the geofence pending intent
     */
    public final PendingIntent getPendingIntent(Context context) {
        // After the first call, the cached instance is returned even if a different Context is
        // passed.
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        // Explicit broadcast to GeofenceReceiver, limited to this package and tagged with a fixed
        // action.
        Intent intent = new Intent(context, GeofenceReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.setAction("com.example.action.process.geofence");
        // From Android 12 (S) a PendingIntent must state its mutability, and it must be mutable so
        // that the geofencing service can add its event extras; 83 is the request code.
        geofencePendingIntent = PendingIntent.getBroadcast(context, 83, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        return geofencePendingIntent;
    }

    /**
     * Loads the geofences to send to gps client
     */
    public final GeofencingRequest buildGeofencingRequest() {

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_DWELL, geofences the device is already inside can produce an
        // initial dwell trigger.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
        synchronized (geofenceLock) {
            // The shared list is copied into the builder under the same lock that queueGeofences
            // uses.
            builder.addGeofences(geofences);
        }
        GeofencingRequest geofencingRequest = null;

        try {
            // Building throws when no geofences were added; the exception is swallowed and null is
            // returned so that the caller stops.
            geofencingRequest = builder.build();
        } catch (Exception e) {
            int error = DebugFlags.minGeofenceDistance;
        }
        return geofencingRequest;
    }


    /**
     * Adds the given geofences to the in-memory list, removing the registered ones once too many were queued
     */
    public final void queueGeofences(Context context, PreferenceStore prefStore, HashMap<String, LatLng> tagGeofences, LatLng location) {
        tagGeofences.size();

        // getAndAdd compares the total from before this call: with the counter at 80 and 10
        // entries it passes and becomes 90, and a later call sees 90 > 85 and triggers
        // removeGeofences2.
        if (updateCount.getAndAdd(tagGeofences.size()) > 85) {
            removeGeofences2(context);
        }

        int error = DebugFlags.minGeofenceDistance;

        synchronized (geofenceLock) {
            for (Map.Entry<String, LatLng> tagGeofence : tagGeofences.entrySet()) {

                // Entries without coordinates produce no geofence.
                if (tagGeofence.getValue() == null) {
                    continue;
                }
                // A 150 m circle that never expires and reports entry and exit; its request id is
                // the map key, either a POI id or "ACTION:" plus an action id.
                Geofence geofence = new Geofence.Builder()
                        .setRequestId(tagGeofence.getKey())
                        .setCircularRegion(
                                tagGeofence.getValue().latitude,
                                tagGeofence.getValue().longitude,
                                150f)
                        .setExpirationDuration(-1L) // never expire
                        .setTransitionTypes(3) // enter | exit
                        .build();
                geofences.add(geofence);

            }
        }
    }

}
