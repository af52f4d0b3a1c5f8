package com.norrilor.serendipity.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.norrilor.serendipity.api.Serendipity;
import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.receiver.ActivityTransitionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import actionstore.ClusterDatabase;
import actionstore.EventDatabase;
import actionstore.LocationStore;
import app.analytics.storage.PreferenceStore;
import serendipity.server.SerendipityServer;

@RunWith(RobolectricTestRunner.class)
public class LifeCycleTest {

    private static Location fix(double lat, double lng, long time) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        return location;
    }

    @Test
    public void theDailyPassClustersTheStoredFixesAndLeavesStrayFixesOut() throws Exception {
        android.app.Application context = RuntimeEnvironment.getApplication();
        try (SerendipityServer server = new SerendipityServer().start()) {
            Serendipity.with(context, new ClientConfiguration("client-1", "secret-1"));
            for (int i = 0; i < 200 && !new PreferenceStore(context).isFrameworkRegistered(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertTrue(new PreferenceStore(context).isFrameworkRegistered());
            runLifeCycle(context);
        }
    }

    private static void runLifeCycle(Context context) {
        long now = System.currentTimeMillis();
        List<Location> fixes = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            fixes.add(fix(51.50000 + i * 0.00005, -0.12000, now - 3600000L + i * 60000L));
        }
        fixes.add(fix(51.60000, -0.12000, now - 60000L));
        new LocationStore(context).insertLocations(fixes, now, 0L);

        Robolectric.buildService(LifeCycleJobIntentService.class).create().get()
                .onHandleWork(new Intent().putExtra("lifecycle_manager_timestamp", now));

        List<Cluster> clusters = new ClusterDatabase(context).getAllClusters();
        assertEquals(1, clusters.size());
        assertEquals(6, clusters.get(0).getPointsCount());
        assertTrue(new PreferenceStore(context).getLifeCycleTimestamp() > 0);
    }

    @Test
    public void activityTransitionsAreStoredAndDrivingMarksTheAdMetadata() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Serendipity sdk = new Serendipity(context);
        sdk.consentsGranted(true);
        Intent intent = new Intent(context, ActivityTransitionReceiver.class);
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Collections.singletonList(
                new ActivityTransitionEvent(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER,
                        android.os.SystemClock.elapsedRealtimeNanos()))), intent,
                "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");

        new ActivityTransitionReceiver().onReceive(context, intent);

        for (int i = 0; i < 100 && new EventDatabase(context).getActivityEvents(0, Long.MAX_VALUE).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("in_vehicle", new EventDatabase(context).getActivityEvents(0, Long.MAX_VALUE).get(0).getSubtype());
        assertEquals("true", sdk.getAdMeta().get("2050"));
    }
}
