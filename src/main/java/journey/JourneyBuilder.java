package journey;

import android.content.Context;

import com.norrilor.serendipity.internal.journey.Journey;
import com.norrilor.serendipity.internal.journey.JourneyLeg;
import com.norrilor.serendipity.internal.journey.JourneySegment;
import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import app.analytics.storage.PreferenceStore;
import common.TimeUtils;

/**
 * Builds journeys from visited clusters: each move from one visited place to the next visited
 * place is a journey of one leg, whose segments are the activities recorded on the way.
 */
public class JourneyBuilder {
    public final Context context;
    public final PreferenceStore config;

    public JourneyBuilder(Context context, PreferenceStore config) {
        this.context = context;
        this.config = config;
    }

    public List<Journey> build(List<VisitedCluster> visitedClusters) {
        // Works on a copy, so the caller's list is neither filtered nor reordered.
        List<VisitedCluster> visits = new ArrayList<>();
        for (VisitedCluster cluster : visitedClusters) {
            if (cluster.getVisitedClusterType() == VisitedCluster.VisitedClusterType.VISITED) {
                visits.add(cluster);
            }
        }
        // Sorted by start so that neighbours in the list are consecutive visits.
        Collections.sort(visits, new Comparator<VisitedCluster>() {
            @Override
            public int compare(VisitedCluster a, VisitedCluster b) {
                return Long.compare(a.getStartTime(), b.getStartTime());
            }
        });
        List<Journey> journeys = new ArrayList<>();
        // Fewer than two visits gives no journeys.
        for (int i = 1; i < visits.size(); i++) {
            VisitedCluster from = visits.get(i - 1);
            VisitedCluster to = visits.get(i);
            // Overlapping or touching visits make no journey; the gap between them must be
            // positive.
            if (to.getStartTime() <= from.getEndTime()) {
                continue;
            }
            JourneyLeg leg = new JourneyLeg();
            // Each end is formatted with its own cluster's offset, so the two ends of a leg can
            // carry different offsets.
            leg.setStartTime(TimeUtils.formatWithOffset(from.getEndTime(), from.getOffset()));
            leg.setEndTime(TimeUtils.formatWithOffset(to.getStartTime(), to.getOffset()));
            leg.setClusterLabelSource(from.getClusterLabel());
            leg.setClusterLabelDestination(to.getClusterLabel());
            leg.setClusterTagsSource(from.getClusterTags());
            leg.setClusterTagsDestination(to.getClusterTags());
            // Activities come only from the destination cluster's events.
            leg.setSegments(segments(to, from.getEndTime(), to.getStartTime()));

            Journey journey = new Journey();
            // The id is random, so building again gives new ids for the same journeys.
            journey.setJourneyId(UUID.randomUUID().toString());
            journey.setJourneyType("visit");
            journey.setStartTime(leg.getStartTime());
            journey.setEndTime(leg.getEndTime());
            List<JourneyLeg> legs = new ArrayList<>();
            legs.add(leg);
            journey.setLegs(legs);
            journeys.add(journey);
        }
        return journeys;
    }

    /** One segment per activity that started between the two visits, each lasting until the next. */
    private List<JourneySegment> segments(VisitedCluster to, long start, long end) {
        List<JourneyEvent> activities = new ArrayList<>();
        if (to.getJourneyEvents() != null) {
            for (JourneyEvent event : to.getJourneyEvents()) {
                // The window is half-open: an activity exactly at arrival is left out.
                if ("activity".equals(event.getType()) && event.getTimestamp() >= start && event.getTimestamp() < end) {
                    activities.add(event);
                }
            }
        }
        // Uses JourneyEvent's own ordering; the segment ends below assume that this ordering
        // follows timestamps.
        Collections.sort(activities);
        List<JourneySegment> segments = new ArrayList<>();
        for (int i = 0; i < activities.size(); i++) {
            JourneyEvent event = activities.get(i);
            // Example: activities at 10:00 and 10:20 with arrival at 10:45 give segments
            // 10:00–10:20 and 10:20–10:45.
            long segmentEnd = i + 1 < activities.size() ? activities.get(i + 1).getTimestamp() : end;
            JourneySegment segment = new JourneySegment();
            segment.setActivity(event.getSubtype());
            segment.setStartTime(TimeUtils.formatWithOffset(event.getTimestamp(), event.getOffset()));
            // The end uses this event's offset, not that of the next event.
            segment.setEndTime(TimeUtils.formatWithOffset(segmentEnd, event.getOffset()));
            segments.add(segment);
        }
        return segments;
    }
}
