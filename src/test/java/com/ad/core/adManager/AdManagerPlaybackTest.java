package com.ad.core.adManager;

import static org.junit.Assert.assertEquals;
import static com.bratebex.listen.controller.activity.AppStart.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import adserver.StubAdServer;

import com.ad.core.AdSDK;
import com.ad.core.adBaseManager.AdData;
import com.ad.core.adBaseManager.AdEvent;
import com.ad.core.adFetcher.AdRequest;
import com.ad.core.adFetcher.AdRequestConnection;
import com.ad.core.companion.AdCompanionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** An ad break requested from the ad server and played: impressions, quartiles, skip and errors reach the server. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerPlaybackTest {

    private StubAdServer server;
    private final List<AdEvent.Type> events = new ArrayList<>();
    // the manager holds its listener weakly
    private final AdManagerListener listener = new AdManagerListener() {
        @Override public void onEventReceived(AdManager m, AdEvent event) { events.add(event.getType()); }
        @Override public void onEventErrorReceived(AdManager m, AdData ad, Error error) { }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer().start();
        // The SDK singleton is set up for each test and cleaned up in tearDown, so state does not
        // carry over between tests.
        AdSDK.INSTANCE.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AdSDK.INSTANCE.cleanup();
        server.stop();
    }

    /**
     * Blocks until the request callback runs. On failure this returns null and the cause is left
     * in the error reference.
     */
    private AdManager request(String pathAndQuery, AtomicReference<Error> error) throws InterruptedException {
        AtomicReference<AdManager> manager = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        new AdRequestConnection(new AdRequest.Builder().withUrlString(server.adRequestUrl(pathAndQuery)).build())
                .requestAds((adManager, e) -> {
                    manager.set(adManager);
                    error.set(e);
                    done.set(true);
                    return kotlin.Unit.INSTANCE;
                });
        // Waits on the flag rather than the manager, because a failed request sets a null manager.
        await(done::get);
        return manager.get();
    }

    private AdManager prepared(AdManager adManager, FakeAdPlayer player) {
        // The player and listener are in place before prepare, so events raised while preparing
        // are recorded too.
        adManager.setAdManagerSettings(new AdManagerSettings.Builder().adPlayerInstance(player).build());
        adManager.setListener(listener);
        adManager.prepare();
        return adManager;
    }

    private long trackingsOf(String event, String ad) {
        // This is a substring match, so ad ids must not be prefixes of each other ("ad=ad-1" also
        // matches "ad=ad-10").
        return server.trackings(event).stream().filter(r -> r.contains("ad=" + ad)).count();
    }

    @Test
    public void adBreakIsPlayedWithImpressionsQuartilesAndSkip() throws Exception {
        AtomicReference<Error> error = new AtomicReference<>();
        // Through a wrapper, each of the two ads fires both the wrapper's impression and its own,
        // so each count reaches 2.
        AdManager adManager = request("/wrapper?ads=2", error);
        assertNotNull(String.valueOf(error.get()), adManager);
        FakeAdPlayer player = new FakeAdPlayer();
        prepared(adManager, player).play();
        await(() -> events.contains(AdEvent.Type.State.DidStartPlaying.INSTANCE));

        // 16 s of the 15 s first ad: impression, start, quartiles and complete; the manager then
        // plays the second ad by itself. Each call goes out on its own thread, in no fixed order:
        // wait for all of them before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // The fake player never ends a track on its own, so the end has to be signalled.
        player.finishTrack();
        await(() -> server.trackings("impression").size() == 2 && server.trackings("wrapperImpression").size() == 2
                && Stream.of("start", "firstQuartile", "midpoint", "thirdQuartile", "complete").noneMatch(e -> server.trackings(e).isEmpty()));
        assertEquals(1, trackingsOf("impression", "ad-1"));
        assertEquals(1, trackingsOf("start", "ad-1"));
        // Quartiles and complete are counted over all ads, and only ad-1 has reached them, so each
        // count is 1.
        assertEquals(1, server.trackings("firstQuartile").size());
        assertEquals(1, server.trackings("midpoint").size());
        assertEquals(1, server.trackings("thirdQuartile").size());
        assertEquals(1, server.trackings("complete").size());
        assertTrue(server.trackings("complete").get(0).contains("ad=ad-1"));

        // the second ad is playing and is skipped
        assertEquals(1, trackingsOf("impression", "ad-2"));
        // A skip must be reported for ad-2 without adding a complete, so the complete count stays
        // at 1.
        adManager.skipAd();
        await(() -> server.trackings("skip").size() == 1);
        assertTrue(server.trackings("skip").get(0).contains("ad=ad-2"));
        assertEquals(1, server.trackings("complete").size());
        assertTrue(events.contains(AdEvent.Type.State.DidSkip.INSTANCE));
    }

    /**
     * Depth-first search that returns the first WebView, or null if there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void companionOfThePlayingAdIsShownInTheCompanionView() throws Exception {
        AdManager adManager = request("/vast?ads=1", new AtomicReference<>());
        FakeAdPlayer player = new FakeAdPlayer();
        prepared(adManager, player).play();
        await(() -> events.contains(AdEvent.Type.State.DidStartPlaying.INSTANCE));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdCompanionView companionView = new AdCompanionView(activity);
        // 300 wide, the width of the stub's companion.
        activity.setContentView(companionView, new FrameLayout.LayoutParams(300, 250));
        // Lets the attached view finish its queued main-looper work, so the companion HTML has
        // been loaded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = findWebView(companionView);
        assertNotNull(webView);
        // The HTML that was last passed to loadDataWithBaseURL.
        String shown = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Bean Roasters"));
    }

    @Test
    public void failedWrapperTargetIsReportedToTheWrapperErrorUrl() throws Exception {
        AtomicReference<Error> error = new AtomicReference<>();
        // The wrapper points to a path the server lacks. The wrapper's error URL must get
        // code=300, the VAST general wrapper error.
        AdManager adManager = request("/wrapper?next=/missing", error);
        assertEquals(null, adManager);
        assertNotNull(error.get());
        await(() -> server.trackings("wrapperError").size() == 1);
        assertTrue(server.trackings("wrapperError").get(0), server.trackings("wrapperError").get(0).contains("code=300"));
    }

    @Test
    public void requestToAnotherHostIsRefused() throws Exception {
        AtomicReference<Error> error = new AtomicReference<>();
        AtomicReference<AdManager> manager = new AtomicReference<>();
        // server.url rather than adRequestUrl: the connection refuses this host before sending
        // anything, so the server records no request.
        new AdRequestConnection(new AdRequest.Builder().withUrlString(server.url("/vast")).build())
                .requestAds((adManager, e) -> {
                    manager.set(adManager);
                    error.set(e);
                    return kotlin.Unit.INSTANCE;
                });
        // This callback sets no done flag, so the wait is on the error instead.
        await(() -> error.get() != null);
        assertEquals(null, manager.get());
        assertEquals(com.obleno.common.SDKError.SDKErrorCode.UNSUPPORTED_HOST,
                ((com.obleno.common.SDKError) error.get()).getSdkErrorCode());
        assertTrue(server.requests().isEmpty());
    }
}
