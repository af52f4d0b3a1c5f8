package com.norrilor.serendipity.internal.service;

import static org.junit.Assert.assertEquals;
import static com.norrilor.serendipity.internal.receiver.LocationReceiverTest.fix;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.JsonObject;
import com.norrilor.serendipity.api.Serendipity;
import com.norrilor.serendipity.api.SerendipityTest;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;
import com.norrilor.serendipity.internal.receiver.ActivityTransitionReceiver;

import net.sqlcipher.DatabaseUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import actionstore.ClusterDatabase;
import actionstore.EventDatabase;
import actionstore.HauntDatabase;
import actionstore.LocationStore;
import actionstore.PoiCacheDatabase;
import actionstore.VisitedClusterDatabase;
import app.analytics.storage.PreferenceStore;
import serendipity.server.SerendipityServer;

@RunWith(RobolectricTestRunner.class)
public class LifeCycleTest {

    @After
    public void closeScreens() {
        com.bratebex.listen.controller.activity.AppStart.closeAll();
    }

    /**
     * Runs one pass synchronously, with now as the pass's own time.
     */
    private static void lifeCyclePass(long now) {
        Robolectric.buildService(LifeCycleJobIntentService.class).create().get()
                .onHandleWork(new Intent().putExtra("lifecycle_manager_timestamp", now));
    }

    @Test
    public void theDailyPassClustersTheFixesTagsThemWithNearbyClientPoisAndFindsTheNightsHaunt() throws Exception {
        android.app.Application context = RuntimeEnvironment.getApplication();
        try (SerendipityServer server = new SerendipityServer().start()) {
            SerendipityTest.startApp();
            new Serendipity(context).consentsGranted(true);
            // The profile lists "stations" as a POI dependency, and its expiry is far off, so the
            // pass fetches that client POI set.
            server.addProfile("{\"profile\":{\"metadata\":{\"name\":\"commuter\",\"profile_id\":\"p-1\",\"cvcql_version\":\"1.2.0\","
                    + "\"profile_version\":1,\"expires\":\"2099-01-01T00:00:00\",\"update_every\":1,"
                    + "\"annotations\":{\"sdk@profile_poi_dependencies\":[\"stations\"]}},\"query\":{}}}");
            // The station is 0.0002° (about 22 m) north of the cluster's first fix, close enough
            // to tag the cluster.
            server.addClientPoi("stations", "gcpuv", "{\"geo_point_id\":\"st-1\",\"name\":\"Station\","
                    + "\"coordinates\":{\"latitude\":51.5002,\"longitude\":-0.1201}}");
            long now = System.currentTimeMillis();
            List<Location> fixes = new ArrayList<>();
            // Six fixes a minute apart in the last hour, each 0.00005° (about 5.5 m) north of the
            // last: one tight cluster of 6.
            for (int i = 0; i < 6; i++) {
                fixes.add(fix(51.50000 + i * 0.00005, -0.12000, now - 3600000L + i * 60000L));
            }
            // A lone fix 0.1° (about 11 km) away a minute ago stays out of the cluster, hence a
            // count of 6 of the 7.
            fixes.add(fix(51.60000, -0.12000, now - 60000L));
            new LocationStore(context).insertLocations(fixes, now, 0L);
            // Only the hour is set to 0; minutes, seconds and milliseconds keep the current time,
            // so night falls within the hour after midnight.
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            long night = midnight.getTimeInMillis();
            // The visit runs from night - 2 h to night + 1 h, 10800000 ms = 3 h, across midnight;
            // one haunt row is expected from it.
            VisitedCluster home = new VisitedCluster("v-1", "cluster_0", 51.5, -0.12, night - 7200000L, night + 3600000L, 10800000L, 0L);
            home.setVisitedClusterType(VisitedCluster.VisitedClusterType.VISITED);
            new VisitedClusterDatabase(context).insertClusters(Collections.singletonList(home));

            lifeCyclePass(now);

            List<Cluster> clusters = new ClusterDatabase(context).getAllClusters();
            assertEquals(1, clusters.size());
            assertEquals(6, clusters.get(0).getPointsCount());
            assertTrue(clusters.get(0).getTags().contains("stations"));
            assertTrue(new PoiCacheDatabase(context).hasSet("stations"));
            // The pass stores its time, so a later pass can tell when this one ran.
            assertTrue(new PreferenceStore(context).getLifeCycleTimestamp() > 0);
            assertEquals(1L, DatabaseUtils.longForQuery(new HauntDatabase(context).getReadableDatabase(""),
                    "select count(*) from haunt_cvc_table", null));
        }
    }

    @Test
    public void fixesLeavingTwoClustersBecomeVisitsAndAnUploadedJourney() throws Exception {
        android.app.Application context = RuntimeEnvironment.getApplication();
        try (SerendipityServer server = new SerendipityServer().start()) {
            SerendipityTest.startApp();
            new Serendipity(context).consentsGranted(true);
            long now = System.currentTimeMillis();
            List<Location> days = new ArrayList<>();
            // Two groups of six fixes 1440000 ms (24 min) apart: one from 30 h ago, one from 26 h
            // ago 0.01° (about 1.1 km) north, plus an outlier 23 h ago.
            for (int i = 0; i < 6; i++) {
                days.add(fix(51.50000 + i * 0.00005, -0.12, now - 30 * 3600000L + i * 1440000L));
                days.add(fix(51.51000 + i * 0.00005, -0.12, now - 26 * 3600000L + i * 1440000L));
            }
            days.add(fix(51.6, -0.12, now - 23 * 3600000L));
            new LocationStore(context).insertLocations(days, now, 0L);
            lifeCyclePass(now);
            assertEquals(2, new ClusterDatabase(context).getAllClusters().size());

            // Newer fixes: at cluster_0 5 h and 3 h ago, midway 2 h 50 min ago, at cluster_1 from
            // 2 h 40 min to 40 min ago, then away 20 min ago; one leg from cluster_0 to cluster_1.
            new LocationStore(context).insertLocations(java.util.Arrays.asList(fix(51.5, -0.12, now - 5 * 3600000L),
                    fix(51.5001, -0.12, now - 3 * 3600000L), fix(51.505, -0.12, now - 10200000L),
                    fix(51.51, -0.12, now - 9600000L), fix(51.5101, -0.12, now - 2400000L),
                    fix(51.6, -0.12, now - 1200000L)), now, 0L);
            Robolectric.buildService(LocationJobIntentService.class).create().get()
                    .onHandleWork(new Intent().putExtra("serialised_container_locations", true));

            List<VisitedCluster> visits = new VisitedClusterDatabase(context).getVisitedClusters();
            assertEquals("cluster_1", visits.get(0).getClusterLabel());
            assertEquals(VisitedCluster.VisitedClusterType.VISITED, visits.get(0).getVisitedClusterType());
            String frameworkId = server.frameworkIds().get(0);
            JsonObject journeys = null;
            // Up to 100 polls of 50 ms; if no journeys upload arrives, journeys stays null and the
            // next line throws.
            for (int i = 0; i < 100 && journeys == null; i++) {
                for (JsonObject upload : server.uploads(frameworkId)) {
                    if ("core/contextual_journeys".equals(upload.get("path").getAsString())) {
                        journeys = upload.getAsJsonObject("body");
                    }
                }
                Thread.sleep(50);
            }
            JsonObject leg = journeys.getAsJsonArray("bimbles").get(0).getAsJsonObject()
                    .getAsJsonArray("legs").get(0).getAsJsonObject();
            assertEquals("cluster_0", leg.get("cluster_label_source").getAsString());
            assertEquals("cluster_1", leg.get("cluster_label_destination").getAsString());
        }
    }

    @Test
    public void activityTransitionsAreStoredAndDrivingMarksTheAdMetadata() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Serendipity sdk = new Serendipity(context);
        sdk.consentsGranted(true);
        Intent intent = new Intent(context, ActivityTransitionReceiver.class);
        // Serialised under the extra key the receiver reads, as the platform delivers transitions;
        // event times are on the elapsed-realtime clock.
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Collections.singletonList(
                new ActivityTransitionEvent(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER,
                        android.os.SystemClock.elapsedRealtimeNanos()))), intent,
                "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");

        new ActivityTransitionReceiver().onReceive(context, intent);

        // Stored in the background; polls up to 5 s.
        for (int i = 0; i < 100 && new EventDatabase(context).getActivityEvents(0, Long.MAX_VALUE).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("in_vehicle", new EventDatabase(context).getActivityEvents(0, Long.MAX_VALUE).get(0).getSubtype());
        // With consent granted above, entering IN_VEHICLE sets ad metadata key 2050 to "true".
        assertEquals("true", sdk.getAdMeta().get("2050"));
    }
}
