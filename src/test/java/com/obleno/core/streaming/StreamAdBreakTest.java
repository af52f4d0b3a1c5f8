/*
 * Checks that ad data carried in a live stream's metadata starts, runs and ends an ad break. The
 * first two tests launch the whole app against a local server that serves its config, feeds and a
 * live stream with ICY metadata. They reset the OblenoManager singleton through reflection and
 * read the stream through the player's proxy, then wait on the stub ad server's tracking calls, on
 * recorded module events or on the next started screen. The third test drives
 * OblenoAdStreamManager directly, feeding metadata items to the listener it registered on a
 * FakeAdPlayer. Each app-level test tears down the screens, the manager, the ad SDK, the
 * MediaPlayer shadow state and the feed URL property in its finally block, so later tests start
 * clean.
 */
package com.obleno.core.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import adserver.StubAdServer;

import com.bratebex.listen.controller.activity.AppStart;
import com.bratebex.listen.controller.activity.InStreamActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.ad.core.adBaseManager.AdBaseManager;
import com.ad.core.adBaseManager.AdEvent;
import com.ad.core.adManager.FakeAdPlayer;
import com.ad.core.module.AdBaseManagerForModules;
import com.ad.core.module.ModuleConnector;
import com.ad.core.module.ModuleEvent;
import com.ad.core.module.ModuleManager;
import com.ad.core.streaming.AdManagerStreamingSettings;
import com.ad.core.streaming.AdStreamManager;
import com.ad.core.streaming.DvrBufferInfo;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.OblenoManager;
import com.obleno.common.AdPlayer;
import com.renvolia.framework.player.NativeStreamingBinder;
import com.soldanex.thewave.BauerIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** The live stream's ad metadata, handed to OblenoManager, starts an ad break whose ad is fetched and tracked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class StreamAdBreakTest {

    /**
     * The adwData field of the metadata carries each key=value part in this encoding,
     * comma-separated, so the tests build it from plain text such as "duration=60000".
     */
    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls for up to 10 seconds of wall-clock time. Each round advances the paused main looper by
     * 20 ms so posted and delayed tasks run, then sleeps 10 ms so the proxy and HTTP threads can
     * make progress.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // the clock moves on too, for the player's metadata delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that turns true right at the
        // deadline still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Robolectric's media player reads no audio: the test reads the stream through the player's proxy. */
    private static void readThroughProxy(NativeStreamingBinder player, String streamUrl) throws Exception {
        // A port above zero is what shows the proxy's socket is bound and ready to accept the read
        // below.
        await(() -> player.proxy != null && player.proxy.getPort() > 0); // the proxy is set before its socket is bound
        InputStream audio = new URL("http://127.0.0.1:" + player.proxy.getPort() + "/" + streamUrl).openStream();
        // Drains the audio on its own thread until end of stream; a read error just ends that
        // thread, since the test's result rests on tracking calls and events, not on this read.
        new Thread(() -> { try { while (audio.read(new byte[4096]) != -1) { } } catch (Exception ignored) { } }).start();
    }

    /** The app starts from its launcher and plays a live station from the local server; the ad break comes in the stream's metadata and lasts, through a stall, until the next song. */
    @Test
    public void adMetadataOfTheLiveStreamPlaysAnAdBreakUntilTheNextSong() throws Exception {
        // The stub ad server answers the VAST request named in the metadata and records each
        // tracking call, which trackings("impression") returns.
        StubAdServer server = new StubAdServer().start();
        // Serves the app's config, feeds and live streams locally; liveMetadata is what the live
        // stream sends as its ICY metadata.
        LocalServer local = AppStart.serve();
        // Clearing the static "instance" field makes the next getInstance() build a manager bound
        // to the app this test launches.
        Field singleton = OblenoManager.class.getDeclaredField("instance");
        singleton.setAccessible(true);
        singleton.set(null, null); // a process-wide singleton: this test's app gets its own
        // the media player prepares the stream at once (it reads it through the binder's proxy below)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        try {
            // Starts the app from its launcher activity, which runs the splash screen's
            // initialisation.
            AppStart.launch();
            // the splash screen's init sets the ad SDK up from the config and init feed it read
            AppStart.await(() -> OblenoManager.getInstance().isInitialised());
            // The application object that owns the stream and its binder for the rest of the test.
            ListenMainApplication listen = ListenMainApplication.getInstance();
            List<AdEvent.Type> events = new ArrayList<>();
            // Registers on the process-wide ModuleManager a connector that records the type of
            // every module event, so the break's start and its completion can be checked in order
            // below.
            ModuleManager.INSTANCE.add(new ModuleConnector() {
                @Override public void onReceivedAdBaseManagerForModules(AdBaseManagerForModules manager) { }
                @Override public void onEventReceived(ModuleEvent event) { events.add(event.getType()); }
            });

            // the station's ICY metadata: the ad's data in the title, its VAST in the url
            local.liveMetadata = "StreamTitle='adwData=" + b64("duration=60000") + "," + b64("adId=ad-1")
                    + ",';StreamUrl='" + server.adRequestUrl("/vast?ads=1") + "';";
            // Points the app at the station "wave" on the local server with an audio/mpeg stream;
            // the stream URL must match the one read through the proxy below.
            listen.initStream("wave", "The Wave", "Live", "", true, true, local.baseUrl() + "/live/wave", "audio/mpeg");
            listen.startStreaming();
            // The concrete binder exposes the proxy and the media player that the test reads from
            // and drives.
            NativeStreamingBinder player = (NativeStreamingBinder) listen.streamingServiceBinder;
            readThroughProxy(player, local.baseUrl() + "/live/wave");
            // One impression shows the ad break began, its VAST was fetched from the stub server,
            // and its ad was tracked.
            await(() -> server.trackings("impression").size() == 1);
            // The impression carries the ad id from the metadata ("adId=ad-1"), so the tracked ad
            // is the one the stream named.
            assertTrue(server.trackings("impression").get(0).contains("ad=ad-1"));
            assertTrue(events.toString(), events.contains(AdEvent.Type.State.DidStartPlaying.INSTANCE));
            // the stream stalls and plays on, as the media player reports: the break goes on
            shadowOf(player.mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            shadowOf(player.mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0); // playing again
            // Runs whatever the info listener posted, so the assertion below sees the stall's full
            // effect on the break.
            shadowOf(Looper.getMainLooper()).idle();
            // Sixty seconds of break are not over, and a stall must not end it early.
            assertFalse(events.toString(), events.contains(AdEvent.Type.State.AllAdsCompleted.INSTANCE));

            local.liveMetadata = null; // the next song
            // With the metadata gone the stream's next message names no ad, and that ends the
            // break.
            await(() -> events.contains(AdEvent.Type.State.AllAdsCompleted.INSTANCE));
            // Exactly one impression over the stall and the break's end: the break was not started
            // a second time.
            assertEquals(1, server.trackings("impression").size());
            listen.stopStreaming();
        } finally {
            // Teardown runs in this order so the screens close and the manager and SDK stop before
            // the servers they call go away.
            AppStart.closeAll();
            OblenoManager.getInstance().stop();
            com.ad.core.AdSDK.INSTANCE.cleanup();
            ShadowMediaPlayer.resetStaticState();
            System.clearProperty("thewave.feedBaseUrl");
            server.stop();
            local.stop();
        }
    }

    /** The live stream's metadata names an in-stream break by its fields (duration, insertion type, context): the in-stream screen opens for it. */
    @Test
    public void inStreamBreakFieldsOfTheLiveMetadataOpenTheInStreamScreen() throws Exception {
        // A fresh local server for this test; it has no stub ad server, since the in-stream break
        // needs no VAST fetch.
        LocalServer local = AppStart.serve();
        // Stations' stream URLs are built on this base, which gives the path /live/twagold/hq read
        // below.
        AppStart.api.streamBaseUrl = local.baseUrl() + "/live/";
        // In-stream break fields as separate ICY keys: a 15000 ms duration, a midroll insertion
        // and a context, next to the title "Wave Gold".
        local.liveMetadata = "StreamTitle='Wave Gold';durationMilliseconds='15000';insertionType='midroll';oblenoContext='sport';";
        Field singleton = OblenoManager.class.getDeclaredField("instance");
        singleton.setAccessible(true);
        singleton.set(null, null); // a process-wide singleton: this test's app gets its own
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        try {
            // The splash screen is kept because the main screen is reached as the next activity it
            // starts.
            BauerIntroActivity splash = AppStart.launch();
            // A current language shows the app's feeds are loaded, which the main screen and the
            // station lookup below rely on.
            AppStart.waitFor(() -> ListenMainApplication.getInstance().currentLanguage != null);
            MainActivity main = AppStart.next(splash, MainActivity.class);
            // Empties the queue of started activities so the later peek sees only a screen opened
            // for the break.
            while (shadowOf(main).getNextStartedActivityForResult() != null) { } // the splash's start of the main screen
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // the listener allowed it
            main.changeStation(main.listenApp.initFeed.getStation("twagold"), false); // a station of one area
            NativeStreamingBinder player = (NativeStreamingBinder) main.listenApp.streamingServiceBinder;
            // The station's stream is read at the hq path under the stream base set above; the
            // proxy only relays metadata for the stream it is asked for.
            readThroughProxy(player, local.baseUrl() + "/live/twagold/hq");

            // Waits until the main screen starts another activity, which here can only be the
            // in-stream screen.
            await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
            InStreamActivity ad = AppStart.next(main, InStreamActivity.class);
            // The screen fills its web view asynchronously, so the test waits for the first
            // loadDataWithBaseURL call.
            AppStart.await(() -> shadowOf(ad.webView).getLastLoadDataWithBaseURL() != null);
            // The 15000 ms durationMilliseconds shows as "15 seconds", next to the station's name
            // "Wave Gold".
            assertTrue(shadowOf(ad.webView).getLastLoadDataWithBaseURL().data.contains("Back to Wave Gold in 15 seconds"));
            // Stops the stream so its proxy and player do not keep running into the teardown.
            main.listenApp.stopStreaming();
        } finally {
            AppStart.closeAll();
            OblenoManager.getInstance().stop();
            com.ad.core.AdSDK.INSTANCE.cleanup();
            ShadowMediaPlayer.resetStaticState();
            System.clearProperty("thewave.feedBaseUrl");
            local.stop();
        }
    }

    /**
     * Wraps one key/value pair as the single-item list that a player metadata callback delivers.
     */
    private static List<AdPlayer.MetadataItem> item(String key, String value) {
        return Collections.singletonList(new AdPlayer.MetadataItem(key, value));
    }

    /**
     * Needs no app or server: the manager is built on a FakeAdPlayer and is given metadata by
     * hand.
     */
    @Test
    public void adDataSplitOverTwoMetadataMessagesStartsOneBreakAndDvrInfoReachesTheListeners() {
        FakeAdPlayer player = new FakeAdPlayer();
        // Building the manager registers it as a listener on the fake player, which is why the
        // player's first listener is the manager's.
        OblenoAdStreamManager manager = new OblenoAdStreamManager(new AdManagerStreamingSettings.Builder().adPlayerInstance(player).build());
        List<String> calls = new ArrayList<>();
        // Records only break start, break end and DVR info, in arrival order, so the exact
        // sequence can be checked at the end.
        AdStreamManager.Listener listener = new AdStreamManager.Listener() {
            @Override public void onMetadataChanged(AdStreamManager m, AdPlayer.MetadataItem item) { }
            @Override public void onError(AdStreamManager m, Error error) { }
            @Override public void willStartPlayingUrl(AdStreamManager m, android.net.Uri url) { }
            @Override public void didFinishPlayingUrl(AdStreamManager m, android.net.Uri url) { }
            @Override public void didPausePlayingUrl(AdStreamManager m, android.net.Uri url) { }
            @Override public void didResumePlayingUrl(AdStreamManager m, android.net.Uri url) { }
            @Override public void adBreakStarted(AdStreamManager m, AdBaseManager b) { calls.add("started"); }
            @Override public void adBreakEnded(AdStreamManager m, AdBaseManager b) { calls.add("ended"); }
            @Override public void onDvrMetadataReceived(AdStreamManager m, DvrBufferInfo info) { calls.add("dvr " + info); }
        };
        manager.addListener(listener);
        // The manager's own listener on the player; calling it plays the part of the stream's
        // metadata arriving.
        AdPlayer.Listener fromPlayer = player.listeners.get(0);

        // The encoded ad id is split after its fourth character, so the first message ends
        // mid-part and the second completes it.
        String adId = b64("adId=ad-9");
        fromPlayer.onMetadata(item("title", "adwData=" + b64("duration=15000") + "," + adId.substring(0, 4)));
        // A partial adwData part must not start a break; the data is held until the next message.
        assertTrue(calls.isEmpty());
        // The second message joins the held start "xxxx" with the rest, which decodes to
        // "adId=ad-9" and starts one break.
        fromPlayer.onMetadata(item("title", "adwData=" + adId.substring(4) + ","));
        // The break's manager holds the ad named by the joined id.
        assertEquals("ad-9", ((AdBaseManagerForModules) manager.getCurrentAdBaseManager()).getAds().get(0).getId());
        // An id3 item with buffer-info JSON reaches the listeners as a DvrBufferInfo of max size
        // 3600, start 100 and latest 200.
        fromPlayer.onMetadata(item("id3", "{\"buffer-info\":{\"max-buffer-size\":3600,\"start\":100,\"latest\":200}}"));
        // Stopping the manager ends the open break, which produces the final "ended".
        manager.stop();
        // One "started" for both halves of the ad data, then the DVR info, then "ended", in
        // exactly this order.
        assertEquals(List.of("started", "dvr DvrBufferInfo(maxBufferSize=3600, start=100, latest=200)", "ended"), calls);
    }
}
