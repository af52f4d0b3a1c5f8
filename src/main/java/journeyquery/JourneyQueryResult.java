package journeyquery;

import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import java.util.List;

/**
 * The journey events read for one visited cluster, with the counts taken while reading.
 */
public class JourneyQueryResult {
    public final List<JourneyEvent> journeyEvents;
    public final boolean success;
    public final long firstTimestamp;
    public final int skipped;
    public final int geospatialPublicCount;
    public final long lastTimestamp;
    public final int errors;

    /**
     * Fields are set once and not checked. The list is stored as passed, so later changes to it by
     * the caller show through.
     */
    public JourneyQueryResult(List<JourneyEvent> journeyEvents, boolean success, long firstTimestamp, int skipped,
                              int geospatialPublicCount, long lastTimestamp, int errors) {
        this.journeyEvents = journeyEvents;
        this.success = success;
        this.firstTimestamp = firstTimestamp;
        this.skipped = skipped;
        this.geospatialPublicCount = geospatialPublicCount;
        this.lastTimestamp = lastTimestamp;
        this.errors = errors;
    }
}
