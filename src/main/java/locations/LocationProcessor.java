package locations;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.norrilor.serendipity.internal.service.LocationJobIntentService;
import com.norrilor.serendipity.internal.service.NorrilorJobIntentService;

import java.util.List;

import actionstore.CacheSync;
import actionstore.LocationStore;
import app.analytics.storage.PreferenceStore;
import common.TimeUtils;

/**
 * Takes the fixes that LocationReceiver got: stores them as unseen rows of the location store and
 * hands the processing of the unseen rows to LocationJobIntentService (job 7674).
 */
public class LocationProcessor {
    public static final int JOB_ID = 7674;

    public long process(Context context, PreferenceStore store, List<Location> locations) {
        // Without consent nothing is stored and no job is queued; 0 is returned as if no new row
        // was added.
        if (!store.isConsentGranted()) {
            return 0L;
        }
        long unseen;
        synchronized (CacheSync.LOCATION_LOCK) {
            unseen = new LocationStore(context).insertLocations(locations, System.currentTimeMillis(),
                    TimeUtils.currentOffset());
        }
        // A job is queued only when rows were added and the job is allowed.
        if (unseen > 0 && NorrilorJobIntentService.isJobAllowed(context, JOB_ID)) {
            NorrilorJobIntentService.enqueueWork(context, LocationJobIntentService.class, JOB_ID,
                    new Intent().putExtra("serialised_container_locations", true)
                            .putExtra("debug_timestamp", System.nanoTime()));
        }
        // The count of unseen rows that insertLocations reported.
        return unseen;
    }
}
