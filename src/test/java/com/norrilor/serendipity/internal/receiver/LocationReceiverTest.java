package com.norrilor.serendipity.internal.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.norrilor.serendipity.api.Serendipity;
import com.norrilor.serendipity.api.SerendipityTest;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.service.PoIJobIntentService;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import actionstore.LocationStore;
import actionstore.PoiDatabase;
import serendipity.server.SerendipityServer;

@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {

    /** A fused location fix, as the location client hands it on. */
    public static Location fix(double lat, double lng, long time) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        return location;
    }

    /**
     * Wraps the fixes in a LocationResult under the extra key the location client uses, with the
     * receiver's processing action.
     */
    private static Intent update(Context context, Location... fixes) {
        return new Intent(context, LocationReceiver.class).setAction("com.norrilor.action.process.location")
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Arrays.asList(fixes)));
    }

    /** Rows stored once the receiver's background writes reach {@code expected}, or after a wait. */
    private static int storedCount(Context context, int expected) throws InterruptedException {
        LocationStore store = new LocationStore(context);
        int count = 0;
        for (int i = 0; i < 300; i++) {
            store.openReadDatabase();
            List<ContainerLocation> rows = store.getLocationsBetween(0, Long.MAX_VALUE);
            store.close();
            count = rows.size();
            // A positive expected returns as soon as that many rows exist; zero waits 40 polls (2
            // s) so a late write would still show. The cap is 300 × 50 ms = 15 s.
            if ((expected > 0 && count >= expected) || (expected == 0 && i >= 40)) {
                return count;
            }
            Thread.sleep(50);
        }
        return count;
    }

    @After
    public void closeScreens() {
        com.bratebex.listen.controller.activity.AppStart.closeAll();
    }

    @Test
    public void withConsentFixesAreStoredAndHandedToProcessingAndThePoisAroundThemFetched() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (SerendipityServer server = new SerendipityServer().start()) {
            // The server's POI is filed under the prefix "gcpvj"; its own geohash, gcpvj11,
            // extends it.
            server.addPoi("gcpvj", "{\"poi_id\":\"poi-1\",\"geohash\":\"gcpvj11\",\"name\":\"Hall\",\"type\":\"venue\"}");
            SerendipityTest.startApp(); // the listener hasn't consented yet
            new LocationReceiver().onReceive(context, update(context, fix(51.50, -0.12, 1000L)));
            // Without consent the fix is dropped: still no rows after 2 s.
            assertEquals(0, storedCount(context, 0));

            new Serendipity(context).consentsGranted(true);
            new LocationReceiver().onReceive(context, update(context, fix(51.50, -0.12, 2000L), fix(51.51, -0.13, 3000L)));
            // Both fixes of the consented update are stored; the earlier refused fix never is.
            assertEquals(2, storedCount(context, 2));
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Processing is handed on as a scheduled job; waits up to 5 s for it.
            for (int i = 0; i < 100 && scheduler.getPendingJob(locations.LocationProcessor.JOB_ID) == null; i++) {
                Thread.sleep(50);
            }
            assertNotNull(scheduler.getPendingJob(locations.LocationProcessor.JOB_ID));
            assertTrue(context.getSharedPreferences("norrilor_shared_preferences", 0).contains("LATEST_LOCATION"));
            // A second job, id 7676, is scheduled; the test runs the POI service by hand below
            // rather than waiting for that job.
            for (int i = 0; i < 100 && scheduler.getPendingJob(7676) == null; i++) {
                Thread.sleep(50);
            }
            assertNotNull(scheduler.getPendingJob(7676));
            // Run directly with the latest fix's coordinates, it fetches the server POI and stores
            // it under its id with its geohash.
            Robolectric.buildService(PoIJobIntentService.class).create().get()
                    .onHandleWork(new Intent().putExtra("poi_update", new LatLng(51.51, -0.13)));
            assertEquals("gcpvj11", new PoiDatabase(context).getAllPois().first.get("poi-1"));
        }
    }
}
