package analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvolia.framework.analytics.AudioMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

    /** The config's event types decide what is queued; stream events carry the stream, duration and audio mode. */
    @Test
    public void queuesOnlyEnabledEventTypesAndStreamEventsCarryTheirDetails() {
        AnalyticsEvents events = new AnalyticsEvents("http://127.0.0.1/queue", RuntimeEnvironment.getApplication());
        // Only these four types are enabled; advert events are dropped.
        events.initEnabledEventTypes("app.start,app.stop,stream.start,stream.stop");

        events.appStart("1.0", "The Wave");
        events.advertAppear("ad-1");
        // stream.stop is enabled, but without an earlier stream.start nothing is queued.
        events.streamStop("5", AudioMode.DEFAULT_MODE);
        // Events are held in pendingEvents until sent, so the test reads them there.
        String queued = events.pendingEvents.toString();
        assertTrue(queued, queued.contains("<eventType>app.start</eventType>"));
        assertTrue(queued, queued.contains("<appId>The Wave</appId>"));
        assertFalse("advert.didAppear is not enabled", queued.contains("advert"));
        assertFalse("no stream was started", queued.contains("stream.stop"));

        events.streamStart("wave-fm", AudioMode.CHROMECAST_MODE);
        events.streamStop("42", AudioMode.CHROMECAST_MODE);
        queued = events.pendingEvents.toString();
        assertTrue(queued, queued.contains("<eventType>stream.start</eventType>"));
        // The duration string and the mode name appear verbatim, in this order.
        assertTrue(queued, queued.contains("<streamName>wave-fm</streamName><duration>42</duration><mode>CHROMECAST_MODE</mode>"));
    }
}
