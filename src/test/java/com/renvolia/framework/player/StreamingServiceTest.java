/*
 * Exercises the streaming framework's application with its real services, playing against a local
 * server. startApp brings the app up as its splash screen would: it creates and binds the services
 * by hand, because Robolectric starts none on bindService, runs init, then initialises the
 * framework from a locally served config while pumping the main looper. The tests then start live,
 * on-demand, pre-roll and advert-screen playback, and control preparation through
 * ShadowMediaPlayer's media info provider. Tests that leave a stream retrying stop it before they
 * end. Every test stops the local server and the API and clears the feed URL property in its
 * finally block.
 */
package com.renvolia.framework.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.bratebex.listen.controller.activity.AppStart;
import com.renvolia.framework.controller.MainApplication;
import com.soldanex.thewave.BauerStreamingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import advert.PreRollManager;
import com.renvolia.framework.controller.activity.AimAdvertActivity;
import com.renvolia.framework.model.okhttp3.AimAdvert;
import localserver.LocalServer;

/**
 * Runs under the manifest's application, which startApp casts both to MainApplication and to the
 * app's own Application subclass.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingServiceTest {

    /** A station's live stream, started through the app as it binds the service, posts its states. */
    @Test
    public void liveStreamPostsStatesAndNotification() throws Exception {
        // Serves the config, feeds and the station's live stream locally.
        LocalServer local = AppStart.serve();
        try {
            MainApplication app = startApp(local);
            // the stream stays in preparation (unprepared media fails on the download thread, which restarts it)
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, -1));

            // Collects every audio event the app posts, in order, for the checks below.
            final List<AudioEvent> events = new ArrayList<>();
            app.addAudioEventListener(events::add);
            // Selects the station "twagold" from the served feed as the one to stream.
            AppStart.pickStation(app, "twagold");
            app.streamingServiceBinder.startStreaming();
            // Runs the posted state changes and the notification so they can be checked at once.
            ShadowLooper.idleMainLooper();

            // The first event is a live BUFFERING, since the stream is kept in preparation.
            assertTrue(events.size() > 0);
            assertEquals(StreamingApplication.PlayerState.BUFFERING, events.get(0).state);
            assertEquals(AudioEvent.AudioType.LIVE, events.get(0).type);
            assertEquals(StreamingApplication.PlayerState.BUFFERING, app.getPlayerState());
            // Streaming posts a foreground notification, which the shadow counts.
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(Shadows.shadowOf(nm).size() > 0);

            // Stopping the service leaves STOPPED both as the last event posted and as the app's
            // state.
            app.stopStreamingService();
            ShadowLooper.idleMainLooper();
            assertEquals(StreamingApplication.PlayerState.STOPPED, events.get(events.size() - 1).state);
            assertEquals(StreamingApplication.PlayerState.STOPPED, app.getPlayerState());
        } finally {
            local.stop();
            AppStart.api.stop();
            System.clearProperty("thewave.feedBaseUrl");
        }
    }

    /** A station whose stream is an .m3u playlist with a blank line plays the stream the playlist names. */
    @Test
    public void liveStreamPlaysTheUrlOfItsM3uPlaylist() throws Exception {
        LocalServer local = AppStart.serve();
        String stream = local.baseUrl() + "/live/twagold";
        // Keeps the API's handler so the wrapper can hand it every request except the playlist.
        com.sun.net.httpserver.HttpHandler api = local.fallback;
        local.fallback = ex -> {
            if (!ex.getRequestURI().getPath().equals("/playlist.m3u")) { api.handle(ex); return; }
            // A playlist with its header, a blank line, then the stream URL; the blank line must
            // be skipped for the app to reach the URL.
            byte[] list = ("#EXTM3U\n\n" + stream + "\n").getBytes("UTF-8");
            // The length is the byte count, so the response is sent with a fixed content length.
            ex.sendResponseHeaders(200, list.length);
            ex.getResponseBody().write(list);
        };
        // The station's id is appended to this base, so the app fetches
        // /playlist.m3u?station=twagold.
        AppStart.api.streamBaseUrl = local.baseUrl() + "/playlist.m3u?station=";
        try {
            MainApplication app = startApp(local);
            // The provider is called from the player's thread while the test thread reads the
            // list, hence the synchronized list.
            final List<DataSource> sources = java.util.Collections.synchronizedList(new ArrayList<>());
            // Records each data source the player prepares, and keeps preparation pending with a
            // preparation delay of -1.
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                sources.add(source);
                return new ShadowMediaPlayer.MediaInfo(600000, -1);
            });
            AppStart.pickStation(app, "twagold");
            app.streamingServiceBinder.startStreaming();
            // Up to 100 rounds of 50 ms, about 5 seconds, for the player to be given a source.
            for (int i = 0; i < 100 && sources.isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // the player is handed the stream through the app's metadata proxy
            int proxy = ((NativeStreamingBinder) app.streamingServiceBinder).proxy.getPort();
            // The player's first source is the proxy address followed by the stream URL named in
            // the playlist, not the playlist's own URL.
            assertEquals(DataSource.toDataSource("http://127.0.0.1:" + proxy + "/" + stream), sources.get(0));
            app.stopStreaming(); // else its retries go on into later tests, posting and removing the stream's notification
        } finally {
            local.stop();
            AppStart.api.stop();
            System.clearProperty("thewave.feedBaseUrl");
        }
    }

    /** The app as its splash screen starts it: services bound, framework started on the local config. */
    private static MainApplication startApp(LocalServer local) throws Exception {
        // The application Robolectric built from the manifest.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        AppStart.createProviders();
        // Robolectric starts no service on bindService: the app's services are created here and
        // their own binders are what init's bindService hands to the app's connections.
        app.setStreamingService(((com.soldanex.thewave.Application) app).getStreamingServiceClass());
        app.setOnDemandService(((com.soldanex.thewave.Application) app).getOnDemandServiceClass());
        // Creates and binds the streaming service; its binder is what init's bindService hands
        // back to the app.
        BauerStreamingService service = (BauerStreamingService) AppStart.bind(app, app.streamingServiceClass);
        // The on-demand service is bound the same way, so init finds both of its connections
        // served.
        AppStart.bind(app, app.onDemandServiceClass);
        // init binds both services; the main looper must run for their connections to be
        // delivered.
        app.init();
        ShadowLooper.idleMainLooper();
        // The app must hold whichever binder the service built, native or exo, and not a copy of
        // its own.
        assertSame(service.nativeBinder != null ? service.nativeBinder : service.exoBinder, app.streamingServiceBinder);

        // The framework starts as the splash screen starts it, its config served locally.
        app.setConfigLocation(local.baseUrl() + "/twa_android_config.xml", ((com.soldanex.thewave.Application) app).getConfigResourceId());
        // The latch opens on any callback, whatever its status, and the loop pumps the main looper
        // for up to 400 × 50 ms, about 20 seconds.
        final java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);
        app.initFramework((status, obj) -> started.countDown());
        for (int i = 0; i < 400 && started.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A latch still at one means the framework never reported back.
        assertEquals(0, started.getCount());
        return app;
    }

    /** An on-demand episode, started and sought through the app, plays from the sought position. */
    @Test
    public void onDemandPlaysAndSeeks() throws Exception {
        // A bare local server, not AppStart.serve, with the feed base pointed at it by the
        // property below.
        LocalServer local = new LocalServer();
        System.setProperty("thewave.feedBaseUrl", local.baseUrl());
        try {
            MainApplication app = startApp(local);
            String url = local.baseUrl() + "/ondemand/episode.mp3";
            // Registers this episode's media as 600000 ms long with no preparation delay, so it
            // prepares as soon as it starts.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
            final List<AudioEvent> events = new ArrayList<>();
            app.addAudioEventListener(events::add);
            // The item carries a title, a description, the episode URL and the mime type.
            app.initOnDemand(new OnDemandItem("Episode", "An episode", url, "", "audio/mpeg"));
            // Returns true when playback is started.
            assertTrue(app.startOnDemand());
            ShadowLooper.idleMainLooper();
            assertEquals(StreamingApplication.PlayerState.BUFFERING, events.get(0).state);
            assertEquals(AudioEvent.AudioType.ON_DEMAND, events.get(0).type);
            // Seeks to 120000 ms, two minutes into the ten-minute episode.
            app.seekOnDemand(120000);
            ShadowLooper.idleMainLooper();
            // The reported position is the sought one, with no playback time added, since the main
            // looper only ran posted tasks.
            assertEquals(120000, app.getOnDemandPosition());
        } finally {
            local.stop();
            System.clearProperty("thewave.feedBaseUrl");
        }
    }

    /** The advert feed that the config names is fetched and its audio advert plays before the stream. */
    @Test
    public void preRollPlaysBeforeStream() throws Exception {
        LocalServer local = AppStart.serve();
        // One advert for ad unit "unit1" with id "ad1", served in the advert feed.
        local.adverts.add(new String[]{"unit1", "preroll", "ad1", "An advert"});
        try {
            PreRollManager._instance = null; // one per process: this test's Application makes its own
            MainApplication app = startApp(local);
            PreRollManager preRoll = PreRollManager.getInstance();
            // The pre-roll manager reads the same advert feed object the app fetched from the
            // config.
            assertSame(app.aimAdverts, preRoll.advertFeed);
            // Adverts last 3000 ms and prepare at once.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            final List<AimAdvert> started = new ArrayList<>();
            preRoll.setListener(new PreRollManager.PreRollListener() {
                public void onPreRollStarted(AimAdvert advert) { started.add(advert); }
                public void onPreRollStopped(AimAdvert advert) { }
            });
            AppStart.pickStation(app, "twagold");
            preRoll.setPreRollAdUnitId("unit1");
            preRoll.startStreamingWithPreRoll();
            // Up to 200 rounds of 50 ms, about 10 seconds, until both the advert started and a
            // tracking call arrived.
            for (int i = 0; i < 200 && (started.isEmpty() || local.trackingCalls.isEmpty()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals("ad1", started.get(0).getId());
            assertTrue(app.isPreRollPlaying());
            // The impression tracking call for ad1 was made to the local server.
            assertTrue(local.trackingCalls.contains("/track/ad1/impression"));

            // The station stopped, its ad unit's advert again; the station's player is slow to set
            // its source up, so the pre-roll takes the player first.
            app.stopStreaming();
            final java.util.concurrent.CountDownLatch preRollSource = new java.util.concurrent.CountDownLatch(1);
            // A source outside /twagold/ is the advert's and opens the latch; the station's source
            // waits up to 5 seconds for it, forcing the order where the advert's player is set up
            // first.
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                if (!source.toString().contains("/twagold/")) preRollSource.countDown();
                else try { preRollSource.await(5, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            });
            // Cleared so the counts below cover only this second start.
            started.clear();
            local.trackingCalls.clear();
            // Starts the station again with ad unit "unit1" given directly.
            preRoll.startStreamingWithPreRollId("unit1");
            // A fixed 5 seconds of pumping with no early exit, so a second start or impression
            // would have time to show.
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // The race between the two players starts the advert once and tracks one impression.
            assertEquals(1, started.size());
            assertEquals(1, java.util.Collections.frequency(local.trackingCalls, "/track/ad1/impression"));
            app.stopStreaming(); // else its retries go on into later tests, posting and removing the stream's notification
        } finally {
            local.stop();
            AppStart.api.stop();
            System.clearProperty("thewave.feedBaseUrl");
        }
    }

    /** With no advert feed to fetch, a stream started with a pre-roll plays without one. */
    @Test
    public void streamStartsWithoutPreRollWhenNoAdvertFeed() throws Exception {
        LocalServer local = AppStart.serve();
        try {
            // Cleared so this test's application builds its own pre-roll manager.
            PreRollManager._instance = null;
            MainApplication app = startApp(local);
            // the stream stays in preparation (unprepared media fails on the download thread, which restarts it)
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, -1));
            AppStart.pickStation(app, "twagold");
            PreRollManager.getInstance().setPreRollAdUnitId("unit1");
            PreRollManager.getInstance().startStreamingWithPreRoll();
            // Up to 100 rounds of 50 ms for the stream to reach BUFFERING.
            for (int i = 0; i < 100 && app.getPlayerState() != StreamingApplication.PlayerState.BUFFERING; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals(StreamingApplication.PlayerState.BUFFERING, app.getPlayerState());
            // The stream reached BUFFERING with no pre-roll playing, since there was no advert to
            // play.
            assertFalse(app.isPreRollPlaying());
            app.stopStreaming(); // else its retries go on into later tests, posting and removing the stream's notification
        } finally {
            local.stop();
            AppStart.api.stop();
            System.clearProperty("thewave.feedBaseUrl");
        }
    }

    /** An advert shown over the stream stays up until both its display time and its audio have run out. */
    @Test
    public void advertScreenClosesAfterItsAudio() throws Exception {
        LocalServer local = AppStart.serve();
        try {
            MainApplication app = startApp(local);
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            // An advert shown for "1" unit of display time, with an image and a 3000 ms audio clip
            // from the local server.
            AimAdvert ad = new AimAdvert(new org.json.JSONObject().put("id", "ad1").put("displayTime", "1")
                    .put("imageUrl", local.baseUrl() + "/advert/ad1.png").put("audioUrl", local.baseUrl() + "/advert/ad1.mp3"));
            // The screen is built and run through its lifecycle with the advert as its intent
            // extra.
            AimAdvertActivity screen = Robolectric.buildActivity(AimAdvertActivity.class,
                    new Intent(app, AimAdvertActivity.class).putExtra("ad", ad)).setup().get();
            // Waits up to 10 seconds for the screen's player to exist and play.
            for (int i = 0; i < 200 && (screen.mediaPlayer == null || !screen.mediaPlayer.isPlaying()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // Advancing the main looper one second runs out the display time.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            // The timer has expired but the 3000 ms audio still plays, so the screen must stay
            // open.
            assertTrue(screen.timerExpired);
            assertTrue(screen.mediaPlayer.isPlaying());
            assertFalse(screen.isFinishing());
            // The audio's completion is the last of the two conditions, and it closes the screen.
            Shadows.shadowOf(screen.mediaPlayer).invokeCompletionListener();
            assertTrue(screen.isFinishing());
        } finally {
            local.stop();
            AppStart.api.stop();
            System.clearProperty("thewave.feedBaseUrl");
        }
    }
}
