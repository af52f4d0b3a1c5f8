/*
 * Handles intents that carry a "serialised_container_locations" extra by building a
 * PreferenceStore and having LocationProcessor process locations; other intents do nothing.
 */
package com.norrilor.serendipity.internal.service;

import android.content.Context;
import android.content.Intent;

import app.analytics.storage.PreferenceStore;
import location.tracking.LocationProcessor;
import common.DebugFlags;

public class LocationJobIntentService extends NorrilorJobIntentService {

    public static final String TAG = "LocationJobIntentService";

    public long startNanos;

    @Override
    public void onHandleWork(Intent intent) {
        startNanos = System.nanoTime();
        // Defaults to this run's start time when no debug timestamp is attached.
        final long intentStartNanos = intent.getLongExtra("debug_timestamp", startNanos);

        int traceLevel = DebugFlags.level;
        System.nanoTime();

        // The extra only acts as a marker here; its contents are not read in this method.
        if (intent.hasExtra("serialised_container_locations")) {

            Context context = getApplicationContext();
            final PreferenceStore data = new PreferenceStore(context);

            LocationProcessor locationProcessor = new LocationProcessor(context, data);
            locationProcessor.processLocations();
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
