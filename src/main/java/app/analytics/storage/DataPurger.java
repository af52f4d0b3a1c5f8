package app.analytics.storage;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import actionstore.AnalyticsSerialisedDatabase;
import actionstore.CacheSync;
import actionstore.EventDatabase;
import actionstore.JourneyCacheDatabase;
import actionstore.JourneyEventDatabase;
import actionstore.PoiCacheDatabase;
import actionstore.PoiDatabase;
import actionstore.VisitedClusterDatabase;

/**
 * Deletes what the SDK no longer needs: events, journeys, visits, POIs and analytics older than
 * {@value #RETENTION_DAYS} days.
 */
public class DataPurger {
    public static final int RETENTION_DAYS = 30;

    public void purgeExpired(Context context, PreferenceStore data, long now) {
        // The cutoff: with now at day 40 and 30 days' retention, rows stamped before day 10 are
        // deleted.
        long before = now - TimeUnit.DAYS.toMillis(RETENTION_DAYS);
        // Each store is purged under the lock its other users hold. Only one lock is held at a
        // time, so no two are nested here.
        synchronized (CacheSync.eventLock) {
            new EventDatabase(context).deleteEventsBefore(before);
        }
        synchronized (CacheSync.journeyLock) {
            new JourneyEventDatabase(context).deleteEventsBefore(before);
            new JourneyCacheDatabase(context).deleteJourneysBefore(before);
        }
        synchronized (CacheSync.VISITED_LOCK) {
            new VisitedClusterDatabase(context).deleteClustersBefore(before);
        }
        synchronized (CacheSync.poiLock) {
            new PoiDatabase(context).deleteOlderThan(before);
        }
        // The POI cache is guarded by its own set lock, not by one from CacheSync.
        synchronized (PoiCacheDatabase.setLock) {
            new PoiCacheDatabase(context).deleteOlderThan(before);
        }
        synchronized (CacheSync.analyticsLock) {
            new AnalyticsSerialisedDatabase(context).deleteOlderThan(before);
        }
    }
}
