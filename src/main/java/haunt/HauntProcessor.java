package haunt;

import android.content.Context;

import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;
import com.norrilor.serendipity.internal.lifecycle.haunt.HauntManager;
import com.norrilor.serendipity.internal.lifecycle.haunt.model.Haunt;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import actionstore.CacheSync;
import actionstore.HauntDatabase;
import actionstore.VisitedClusterDatabase;
import app.analytics.storage.PreferenceStore;

/**
 * Finds the user's haunts of the last day: a HOME haunt is a visit that covers the night
 * ({@value #NIGHT_START}:00 to {@value #NIGHT_END}:00 local time). The haunts found replace the
 * stored ones.
 */
public class HauntProcessor {
    public static final int NIGHT_START = 0;
    public static final int NIGHT_END = 6;

    public final Context context;
    public final PreferenceStore data;

    public HauntProcessor(Context context, PreferenceStore data) {
        this.context = context;
        this.data = data;
    }

    public List<Haunt> process(long now, HauntManager.HauntType type) {
        List<VisitedCluster> visits;
        synchronized (CacheSync.VISITED_LOCK) {
            visits = new VisitedClusterDatabase(context).getVisitedClusters();
        }
        Calendar night = Calendar.getInstance();
        night.setTimeInMillis(now);
        night.set(Calendar.HOUR_OF_DAY, NIGHT_START);
        night.set(Calendar.MINUTE, 0);
        night.set(Calendar.SECOND, 0);
        night.set(Calendar.MILLISECOND, 0);
        long nightStart = night.getTimeInMillis();
        // Keeps the window start at the latest night start not after now; with NIGHT_START 0 this
        // is today's local midnight.
        if (nightStart > now) {
            nightStart -= TimeUnit.DAYS.toMillis(1);
        }
        // With now at 14:00, the window runs from 00:00 to 06:00 local time that day.
        long nightEnd = nightStart + TimeUnit.HOURS.toMillis(NIGHT_END - NIGHT_START);

        List<Haunt> haunts = new ArrayList<>();
        for (VisitedCluster visit : visits) {
            if (visit.getVisitedClusterType() != VisitedCluster.VisitedClusterType.VISITED) {
                continue;
            }
            // A visit is clipped to the window, and only a positive overlap makes a haunt.
            // Example: a visit from 22:00 to 08:00 gives 00:00–06:00, a duration of 21,600,000 ms.
            long start = Math.max(visit.getStartTime(), nightStart);
            long end = Math.min(visit.getEndTime(), nightEnd);
            if (end > start) {
                Calendar day = Calendar.getInstance();
                // The day of year is taken from the clipped start, in local time.
                day.setTimeInMillis(start);
                Haunt haunt = new Haunt(start, end, end - start, day.get(Calendar.DAY_OF_YEAR), type);
                haunt.setLatLng(new LatLng(visit.getLatitude(), visit.getLongitude()));
                haunts.add(haunt);
            }
        }
        // Clear and insert share one locked block, so code holding the same lock never sees the
        // table emptied but not refilled. An empty result still removes the stored haunts.
        synchronized (CacheSync.VISITED_LOCK) {
            HauntDatabase database = new HauntDatabase(context);
            database.clearHaunts();
            database.insertHaunts(haunts);
        }
        return haunts;
    }
}
