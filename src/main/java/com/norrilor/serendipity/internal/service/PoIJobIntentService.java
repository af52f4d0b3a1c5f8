/*
 * Handles point-of-interest updates for an intent whose "poi_update" extra holds a LatLng. When
 * Settings2 reports the feature enabled, it fetches POIs at that position if the stored token is
 * valid or a sync is due. Otherwise it only records the position as the last POI update.
 */
package com.norrilor.serendipity.internal.service;

import android.content.Context;
import android.content.Intent;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import app.poi2.PoiSyncManager;
import app.analytics.storage.PreferenceStore;
import app.analytics.sync.SyncDispatcher;
import common.DebugFlags;
import common.Settings2;

public class PoIJobIntentService extends NorrilorJobIntentService {

    public static final String TAG = "PoIJobIntentService";

    public long startNanos;

    @Override
    public void onHandleWork(Intent intent) {
        startNanos = System.nanoTime();
        final long intentStartNanos = intent.getLongExtra("debug_timestamp", startNanos);

        int traceLevel = DebugFlags.level;
        System.nanoTime();

        if (intent.hasExtra("poi_update")) {

            final Context context = getApplicationContext();
            // The cast throws ClassCastException if the extra is some other Serializable type.
            final LatLng latLng = (LatLng) intent.getSerializableExtra("poi_update");
            final PoiSyncManager poiSync = new PoiSyncManager();
            final PreferenceStore data = new PreferenceStore(context);

            if (Settings2.isEnabled(context)) {
                // Because of short-circuiting, shouldSync is only called when the token is not
                // valid.
                if (data.isTokenValid() || SyncDispatcher.shouldSync(context, data)) {
                    poiSync.fetchPoisAt(context, data, latLng);
                } else {
                    // No fetch happens on this path, but the position is still saved.
                    data.setPoiLastUpdate(latLng);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        int traceLevel = DebugFlags.level;
        System.nanoTime();
    }

    @Override
    public boolean onStopCurrentWork() {
        return false;
    }

}
