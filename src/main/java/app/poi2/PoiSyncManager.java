/*
 * Keeps locally stored POI data in step with the server for two kinds of request. fetchClusters
 * runs one ClusterFetchTask per cluster in parallel and stores the client POIs they return. It
 * then re-tags every stored vanilla cluster whose core points lie within the cluster radius of one
 * of those POIs. fetchPoisAt asks the POI server about one location's geohash, merges the answer
 * with the stored POIs and then refreshes geofences. The static isRunning flag makes a fetchPoisAt
 * call that sees it set do nothing, and PoiCacheDatabase.setLock and CacheSync.poiLock wrap every
 * database read and write here.
 */
package app.poi2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.Point;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;
import com.norrilor.serendipity.internal.modules.poi.model.ContainerPOI;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponsePOI;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.POI;

import app.analytics.storage.PreferenceStore;
import app.cluster.ClusterTagger;
import common.DebugFlags;
import common.GeoHashDecoder;
import common.TimeUtils;
import app.fetch.ClusterFetchTask;
import app.geo2.GeofenceManager;
import app.geo.GeoConstants;
import com.google.gson.Gson;
import app.analytics.network.ApiClient;
import app.poi.PoiContainer;
import common.StringUtils;

import actionstore.CacheSync;
import actionstore.PoiCacheDatabase;
import actionstore.PoiDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Syncs POI data with the server and the local database.
 */
public class PoiSyncManager {

    /**
     * Shared by all instances: fetchPoisAt sets it on entry and clears it on every exit path,
     * including exceptions.
     */
    public static final AtomicBoolean isRunning = new AtomicBoolean();

    public static String dummyValue = "DUMMY";

    /**
     * Fetch the client POIs of the given clusters, store them and re-tag the stored clusters.
     */
    public final void fetchClusters(Context context, PreferenceStore store, List<Pair<String, List<String>>> clusterIds) {
        // One context object is shared by all fetch tasks, so every task reads the same context
        // and store.
        PoiRequestContext poiRequestContext = new PoiRequestContext(context, store);
        long startTime = System.nanoTime();
        List<Callable<PoiContainer>> tasks = new ArrayList<>();
        // Each pair gives one task: pair.first is the cluster name and pair.second its list of
        // tiles.
        for (Pair<String, List<String>> pair : clusterIds) {
            String clusterName = pair.first;
            String tiles = TextUtils.join(",", pair.second);
            tasks.add(new ClusterFetchTask(pair, poiRequestContext));
        }

        List<PoiContainer> results = new ArrayList<>();

        // The pool has exactly one thread per task, so all fetches run at once. An empty
        // clusterIds list gives a size of zero, which Executors rejects with
        // IllegalArgumentException, so callers must pass at least one pair.
        ExecutorService execService = Executors.newFixedThreadPool(tasks.size());
        // invokeAll waits at most 45 seconds in total. Tasks still unfinished then are cancelled,
        // and their get() throws CancellationException, so only those clusters are dropped while
        // the finished ones are kept.
        try {
            // Results are returned in the same order as the passed in tasks.
            for (Future<PoiContainer> result : execService.invokeAll(tasks, 45, TimeUnit.SECONDS)) {
                try {
                    // invokeAll only returns completed futures, so get() does not block here; a
                    // task that threw surfaces as ExecutionException and is skipped.
                    results.add(result.get());
                } catch (ExecutionException | CancellationException e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException e) {
            // On interruption the method carries on with whatever results were gathered, possibly
            // none.
            e.printStackTrace();
        } finally {
            // shutdown lets the pool's threads end once idle; it does not wait for cancelled
            // tasks.
            execService.shutdown();
        }

        int logLevel = DebugFlags.level;
        long stopTime = System.nanoTime();
        results.size();

        // Nothing is stored and no cluster is re-tagged unless at least one task produced a
        // container.
        if (StringUtils.hasItems(results)) {
            List<ContainerClientPoi> pois = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (PoiContainer result : results) {
                // Make sure we only store the cluster names that actually got results.
                if (StringUtils.hasItems(result.pois)) {
                    pois.addAll(result.pois);
                    names.add(result.name);
                }
            }
            pois.size();
            if (StringUtils.hasItems(pois)) {
                // Writes take the same setLock as the per-name reads below, so a reader never sees
                // a half-written batch from this path.
                synchronized (PoiCacheDatabase.setLock) {
                    new CacheSync(poiRequestContext.context).insertClientPois(pois);
                }
            }
            if (StringUtils.hasItems(names)) {
                ClusterTagger tagger = new ClusterTagger(poiRequestContext.context, poiRequestContext.store);
                names.size();
                // Only vanilla clusters are loaded, so other cluster types keep their tags
                // unchanged.
                List<Cluster> clusters = tagger.store.getClusters(tagger.context, Cluster.ClusterType.VANILLA);
                clusters.size();
                if (StringUtils.hasItems(clusters)) {
                    // The geohashes covering the clusters limit the POI lookup at the read below
                    // to the area the clusters occupy.
                    List<String> geohashes = tagger.getCoveringGeohashes(clusters);
                    if (StringUtils.hasItems(geohashes)) {
                        geohashes.size();
                        GeoConstants projection = new GeoConstants();
                        // The radius is compared directly with distances in the projected axis
                        // space of the cluster points.
                        int radius = tagger.store.getClusterRadius();
                        // Only names whose task returned POIs are processed, so tags for clusters
                        // of failed fetches are left as they were.
                        for (String name : names) {
                            List<ContainerClientPoi> clientPois;
                            synchronized (PoiCacheDatabase.setLock) {
                                clientPois = new CacheSync(tagger.context).getClientPois(name, geohashes);
                            }
                            clientPois.size();
                            // When no stored POI of this name falls in the covering geohashes, the
                            // loop below is skipped, and existing tags for the name stay on their
                            // clusters.
                            if (!StringUtils.hasItems(clientPois)) {
                                continue;
                            }
                            // Tag each cluster that has a POI of this set within the radius of one of its core points.
                            clusterLoop:
                            for (Cluster cluster : clusters) {
                                // The tag is removed first and re-added only on a match, so after
                                // this loop a cluster carries the name exactly when it currently
                                // has a nearby POI.
                                cluster.getTags().remove(name);
                                for (Point point : cluster.getPoints()) {
                                    // Border and noise points are ignored; only core points can
                                    // earn a tag.
                                    if (!point.getStatus().equals(Point.PointStatus.CORE_POINT)) {
                                        continue;
                                    }
                                    for (ContainerClientPoi poi : clientPois) {
                                        // A latitude of exactly 0.0 is treated as a POI without a
                                        // location and never matches.
                                        if (poi.getLatitude() == 0.0) {
                                            continue;
                                        }
                                        // Axis 0 of a point is compared with latitudeScale of the
                                        // POI latitude and axis 1 with arcLength of its longitude,
                                        // and the plain Euclidean distance is tested. For example,
                                        // deltas of 30 and 40 give sqrt(900 + 1600) = 50, which
                                        // matches a radius of 50 (the test is <=) but not 49.
                                        double latitudeDelta = Math.pow(
                                                projection.latitudeScale(poi.getLatitude()) - point.getPointsAxis()[0], 2.0);
                                        if (Math.sqrt(Math.pow(
                                                projection.arcLength(poi.getLongitude()) - point.getPointsAxis()[1], 2.0)
                                                + latitudeDelta) <= radius) {
                                            poi.getSetId();
                                            cluster.getTags().add(name);
                                            // The first match is enough: the labelled continue
                                            // moves straight to the next cluster, skipping its
                                            // remaining points and POIs.
                                            continue clusterLoop;
                                        }
                                    }
                                }
                            }
                        }
                        // Every loaded cluster is saved, including those with no tags, so the
                        // saved tags reflect this run's removals as well as its additions.
                        List<Pair> clusterTags = new ArrayList<>();
                        for (Cluster cluster : clusters) {
                            clusterTags.add(new Pair<>(cluster.getLabel(), cluster.getTags()));
                        }
                        // Tags are saved once, after all names have been processed against the
                        // same cluster list.
                        tagger.store.saveClusterTags(tagger.context, clusterTags);
                    }
                }
            }
        }
    }

    /**
     * Update the poi stuff for the specific location. Tell the geofence manager about any updates.
     */
    public final void fetchPoisAt(final Context context, final PreferenceStore store, final LatLng latLng) {

        // A call made while the flag is set returns at once without querying the server.
        if (!isRunning.get()) {
            isRunning.set(true);
            try {
            // The location is encoded as a geohash of 10 characters, and only that one hash is
            // sent to the server.
            String geoHash = GeoHashDecoder.fromLatLng(latLng, 10).getHashString();

            if (StringUtils.hasText(geoHash)) {
                List<String> geoHashes = new ArrayList<>();
                geoHashes.add(geoHash);
                Pair<Boolean, ResponsePOI> response = queryForPOI(context, store, geoHashes);

                // The last-update location is stored both when the request succeeds and when it
                // fails, so a failed query still counts as an update at this location.
                if (response.first) {
                    store.setPoiLastUpdate(latLng);
                    ResponsePOI rPoi = response.second;
                    // A successful response can still have a null body or an empty POI list; then
                    // the database and geofences are left untouched.
                    if (rPoi != null) {
                        List<POI> pois = rPoi.getPois();
                        if (StringUtils.hasItems(pois)) {
                            // Maps POI id to geohash; when an id appears twice, the later entry
                            // wins.
                            Map<String, String> newPois = new HashMap<>();
                            for (POI poi : pois) {
                                newPois.put(poi.getPoiId(), poi.getGeohash());
                            }
                            if (StringUtils.hasEntries(newPois)) {
                                onPoiResponse(context, store, latLng, newPois);
                            }
                        }
                    }
                } else {
                    store.setPoiLastUpdate(latLng);
                }

                // Reset on both branches; the finally block below also resets it if an exception
                // is thrown above.
                isRunning.set(false);
            } else {
                isRunning.set(false);
            }
            } finally {
                isRunning.set(false);
            }
        }
    }

    /**
     * Query the POI server.
     *
     * @param geoHashes The geohash identifiers.
     * @return True and the response body if the request was successful, false and null otherwise.
     */
    private Pair<Boolean, ResponsePOI> queryForPOI(final Context context, final PreferenceStore store,
            final List<String> geoHashes) {

        // An empty geohash list returns false and null without a request or any recorded event.
        if (StringUtils.hasItems(geoHashes)) {
            // Each attempted request is counted in the store under the current formatted date,
            // whether it later succeeds or fails.
            store.recordEvent(context, TimeUtils.formatDate(System.currentTimeMillis()),
                    "count_poi");

            FrameworkData frameworkData = store.getFrameworkData();
            // The request carries the authentication token, client id and framework id from the
            // stored framework data.
            Call<ResponsePOI> call = ApiClient.getInstance(store).service.getGeoPoints(frameworkData.getAuthenticationToken(),
                    frameworkData.getClientId(),
                    frameworkData.getFrameworkId(), geoHashes);

            long startTime = System.nanoTime();
            Response<ResponsePOI> response;
            try {
                // execute() runs synchronously on the calling thread. A network-level IOException
                // is recorded as an API error with code 499 and reported as failure.
                response = call.execute();
            } catch (IOException ex) {
                int verbosity = DebugFlags.verbosity;
                store.recordApiError(context, TimeUtils.formatDate(System.currentTimeMillis()),
                        new Gson()
                                .toJson(new APIError(
                                        "poi", 499, TimeUtils.formatTimestamp(System.currentTimeMillis()), 1
                                ), APIError.class));
                return new Pair<>(false, null);
            }

            int logLevel = DebugFlags.level;
            long stopTime = System.nanoTime();

            // isSuccessful covers HTTP 2xx codes; any other status goes to the error branch.
            if (response.isSuccessful()) {
                ResponsePOI body = response.body();
                new Gson().toJson(body);
                return new Pair<>(true, body);
            } else {
                response.code();
                StringUtils.describeError(response);
                // Any non-2xx status sets the lock-down expiry, and the error is then recorded
                // with the real HTTP code rather than 499.
                store.setLockDownExpiry(21600L);

                store.recordApiError(context, TimeUtils.formatDate(System.currentTimeMillis()),
                        new Gson()
                                .toJson(new APIError(
                                        "poi", response.code(),
                                        TimeUtils.formatTimestamp(System.currentTimeMillis()), 1
                                ), APIError.class));
            }
        }

        // Reached for an empty geohash list and after a non-2xx response; the caller treats both
        // as failure.
        return new Pair<>(false, null);
    }

    /**
     * Update the data.
     *
     * @param context The current context.
     * @param newPois Newly downloaded POIs.
     */
    private void onPoiResponse(Context context, PreferenceStore store, LatLng latLng, Map<String, String> newPois) {
        // Extract previous POIs
        // Remove all
        // Update with the newly retrieved ones.
        // We do this to ensure we keep the last_update times for non fetched POIs.
        Pair<Map<String, String>, Map<String, Long>> oldPois;
        // Reading all POIs and deleting them happen under one hold of poiLock, so no other poiLock
        // holder sees the table between the two steps.
        synchronized (CacheSync.poiLock) {
            PoiDatabase poiDb = new PoiDatabase(context);
            oldPois = poiDb.getAllPois();
            poiDb.deleteAll();
        }

        Map<String, String> oldLocations = oldPois.first;
        oldLocations.size();
        Map<String, Long> oldTimes = oldPois.second;
        oldTimes.size();

        // A newly fetched POI replaces the stored geohash for the same id, and ids that only exist
        // in the old data are kept.
        for (Map.Entry<String, String> entry : newPois.entrySet()) {
            oldLocations.put(entry.getKey(), entry.getValue());
        }

        oldLocations.size();

        List<ContainerPOI> updatedPOIs = new ArrayList<>(oldLocations.size());
        for (
                Map.Entry<String, String> entry : oldLocations.entrySet()) {
            String key = entry.getKey();

            // POIs without a stored time start with a last-update value of 0. For example, old {A:
            // g1 at 500} and new {A: g2, B: g3} give A(g2, 500) and B(g3, 0).
            long lastUpdated = 0;
            if (oldTimes.containsKey(key)) {
                lastUpdated = oldTimes.get(key);
            }
            updatedPOIs.add(new ContainerPOI(key, entry.getValue(), lastUpdated));
        }

        updatedPOIs.size();
        // Now insert all
        synchronized (CacheSync.poiLock) {
            // The full merged set is inserted back, not just the new POIs, because the block above
            // deleted everything.
            new PoiDatabase(context).insertPois(updatedPOIs);
        }
        int verbosity = DebugFlags.verbosity;

        // The geofence update runs after the insert, once the database holds the merged set.
        new GeofenceManager().updateGeofences(context, store, latLng);
    }
}
