package com.norrilor.serendipity.internal.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.location.Geofence;
import com.norrilor.serendipity.internal.modules.poi.model.ContainerPOI;

import net.sqlcipher.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import actionstore.JourneyEventDatabase;
import actionstore.PoiDatabase;

@RunWith(RobolectricTestRunner.class)
public class GeofenceReceiverTest {

    private static long journeyEvents(Context context) {
        JourneyEventDatabase database = new JourneyEventDatabase(context);
        database.openDatabase();
        try {
            return DatabaseUtils.queryNumEntries(database.database, "journey_event_table");
        } finally {
            database.close();
        }
    }

    @Test
    public void enteringAPoiGeofenceIsRecordedAsAJourneyEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The stored POI's id equals the geofence's request id below; the event is recorded
        // against that POI.
        new PoiDatabase(context).insertPois(Collections.singletonList(new ContainerPOI("poi-1", "gcpvj0d", 0L)));
        Geofence geofence = new Geofence.Builder().setRequestId("poi-1").setCircularRegion(51.5, -0.12, 100f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        // The geofence is written to a Parcel and marshalled to bytes, the form the geofence_list
        // extra carries.
        Parcel parcel = Parcel.obtain();
        ((android.os.Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        // Recycled only after marshall has copied the bytes out.
        parcel.recycle();
        Location location = new Location("fused");
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        location.setTime(System.currentTimeMillis());
        Intent intent = new Intent(context, GeofenceReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);

        // Called directly rather than broadcast; the event is written in the background, hence the
        // poll.
        new GeofenceReceiver().onReceive(context, intent);

        // Polls up to 100 × 50 ms = 5 s, then the assert fails if no row came.
        for (int i = 0; i < 100 && journeyEvents(context) == 0; i++) {
            Thread.sleep(50);
        }
        // Exactly one: a single entering transition on one geofence.
        assertEquals(1L, journeyEvents(context));
    }
}
