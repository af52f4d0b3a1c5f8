package com.renvolia.framework.chromecast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Service;
import android.content.Intent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.media.MediaRouter;

import app.cast.tracks.TrackSelectionDialog;
import res.Ids;

import com.bratebex.listen.controller.activity.AppStart;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * Each test starts the app anew on a config with Chromecast enabled and forgets the cast
 * singletons before and after.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromecastTest {

    LocalServer local;
    MainApplication app;
    VideoCastManager device;
    AimChromecastService castService;
    /**
     * Copy-on-write, so reading it while a listener appends never throws
     * ConcurrentModificationException.
     */
    final List<AudioEvent> events = new CopyOnWriteArrayList<>();

    /** The app started on a config that enables Chromecast. */
    @Before
    public void start() throws Exception {
        // Before anything else, so the app built below gets new cast singletons and a new media
        // router, not those left by an earlier test.
        forgetCast();
        local = AppStart.serve();
        // Must be set before initFramework reads the config.
        local.chromecastEnabled = true;
        app = (MainApplication) RuntimeEnvironment.getApplication();
        AppStart.createProviders();
        com.soldanex.thewave.Application wave = (com.soldanex.thewave.Application) app;
        app.setStreamingService(wave.getStreamingServiceClass());
        app.setOnDemandService(wave.getOnDemandServiceClass());
        // The services are bound before init, so that init's bindService hands their binders to
        // the app's connections.
        AppStart.bind(app, app.streamingServiceClass);
        AppStart.bind(app, app.onDemandServiceClass);
        castService = (AimChromecastService) AppStart.bind(app, AimChromecastService.class);
        app.init();
        app.setConfigLocation(local.baseUrl() + "/twa_android_config.xml", wave.getConfigResourceId());
        CountDownLatch started = new CountDownLatch(1);
        app.initFramework((status, obj) -> started.countDown());
        // Both the framework's start callback and the cast initialisation must have finished.
        waitFor(() -> started.getCount() == 0 && AimChromecast.getInstance().isInitialised());
        // Added only after initialisation, so it goes to the instance the framework set up.
        AimChromecast.getInstance().addAudioEventListener(events::add);
        device = VideoCastManager.getInstance();
    }

    /** The user picks the stand-in device in the cast button's chooser. */
    void pickDevice() {
        MediaRouter router = MediaRouter.getInstance(app);
        MediaRouter.RouteInfo castDevice = null;
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            // Only the end of the route id is matched; if several routes match, the last one wins.
            if (route.getId().endsWith(VideoCastManager.STAND_IN_ROUTE_ID)) {
                castDevice = route;
            }
        }
        assertNotNull(castDevice);
        assertTrue(AimChromecast.getInstance().isRouteAvailable());
        castDevice.select();
        // Route selection is delivered on the main looper; the connection holds only after it
        // runs.
        ShadowLooper.idleMainLooper();
        assertTrue(AimChromecast.getInstance().isConnected());
    }

    /** The cast singletons and the media router outlive a test in Robolectric's class loader. */
    static void forgetCast() throws Exception {
        AimChromecast.instance = null;
        AimChromecast.lastEventState = null;
        VideoCastManager.instance = null;
        // MediaRouter keeps its global router in a private static field. Clearing it makes the
        // next getInstance build one for the new app.
        java.lang.reflect.Field global = MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        global.set(null, null);
    }

    @After
    public void stop() throws Exception {
        // Runs before forgetCast, while the instance to clean up is still reachable.
        AimChromecast.getInstance().cleanUp();
        forgetCast();
        local.stop();
        AppStart.api.stop();
        System.clearProperty("thewave.feedBaseUrl");
    }

    /** With the device picked, a station plays there; an episode then plays, seeks and pauses there. */
    @Test
    public void stationAndEpisodePlayOnTheCastDevice() throws Exception {
        pickDevice();
        StationItem gold = AppStart.pickStation(app, "twagold");
        app.startStreaming();
        waitFor(() -> device.media != null && app.getPlayerState() == PlayerState.PLAYING);
        // The device gets the HQ or LQ URL, whichever the station manager prefers.
        assertEquals(StationManager.getInstance().isHq() ? gold.getHqUrl() : gold.getLqUrl(), device.media.getContentId());
        assertTrue(device.media.getContentId().contains("/twagold/"));
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, device.media.getStreamType());
        // While casting, the phone's own stream player stays idle.
        assertFalse(app.streamingServiceBinder.isPlaying());
        assertEquals(AudioEvent.AudioType.LIVE, events.get(events.size() - 1).type);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(Shadows.shadowOf(nm).getNotification(12345678));

        String episode = local.baseUrl() + "/ondemand/episode.mp3";
        ArrayList<OnDemandItem> list = new ArrayList<>();
        list.add(new OnDemandItem("Episode", "An episode", episode, null, "audio/mpeg"));
        app.initOnDemand(list, 0, true);
        app.startOnDemand();
        waitFor(() -> device.media != null && device.media.getContentId().equals(episode));
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, device.media.getStreamType());
        assertEquals("Episode", device.media.getMetadata().getString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE));

        app.seekOnDemand(120000);
        // the cast notification's play/pause button
        castService.onStartCommand(new Intent(AimChromecastService.class.getPackage().getName() + ".action.PLAY_PAUSE"), 0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, device.getPlaybackStatus());
        assertTrue(app.isOnDemandPaused());
        // The position may drift up to 1000 ms from the 120000 ms seek.
        assertEquals(120000, app.getOnDemandPosition(), 1000);
    }

    /** Tracks chosen in the cast track dialog become the active tracks on the device. */
    @Test
    public void chosenTracksReachTheDevice() throws Exception {
        pickDevice();
        String url = local.baseUrl() + "/ondemand/film.mp4";
        MediaInfo film = new MediaInfo.Builder(url).setContentType("video/mp4").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMediaTracks(Arrays.asList(
                        new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT).setName("English").setSubtype(MediaTrack.SUBTYPE_SUBTITLES).build(),
                        new MediaTrack.Builder(2, MediaTrack.TYPE_AUDIO).setName("Main").build(),
                        new MediaTrack.Builder(3, MediaTrack.TYPE_AUDIO).setName("Commentary").build()))
                .build();
        AimChromecast.getInstance().cast(film, true, 0, new JSONObject());
        waitFor(() -> device.media != null && device.media.getContentId().equals(url));

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        TrackSelectionDialog.newInstance(device.getRemoteMediaInformation()).show(activity.getSupportFragmentManager(), "tracks");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView subtitles = dialog.findViewById(Ids.listview1);
        ListView audio = dialog.findViewById(Ids.listview2);
        // Row 1 of each list is clicked; the expected ids are the English subtitles (1) and the
        // Commentary audio (3).
        subtitles.getAdapter().getView(1, null, subtitles).performClick();
        audio.getAdapter().getView(1, null, audio).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new long[] {1, 3}, device.getActiveTrackIds());
    }

    /** Another sender's media on the device ends this session; this sender's own media does not. */
    @Test
    public void anotherSendersMediaEndsTheSession() throws Exception {
        pickDevice();
        String own = local.baseUrl() + "/live/wave";
        AimChromecast.getInstance().cast(new MediaInfo.Builder(own).setContentType("audio/mpeg")
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE).build(), true, 0, new JSONObject());
        waitFor(() -> device.media != null && app.getPlayerState() == PlayerState.PLAYING);
        assertTrue(AimChromecast.getInstance().isConnected());

        // Custom data with a different session GUID marks the media as another sender's.
        JSONObject foreign = new JSONObject().put(AimChromecast.KEY_SESSION_GUID, "another-sender");
        device.loadMedia(new MediaInfo.Builder(local.baseUrl() + "/live/other").setContentType("audio/mpeg")
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE).setCustomData(foreign).build(), true, 0, foreign);
        waitFor(() -> !AimChromecast.getInstance().isConnected());
        assertEquals(PlayerState.CHROMECAST_HIJACK, app.getPlayerState());
        // Once the session ends, the router is back on the default route.
        assertTrue(MediaRouter.getInstance(app).getSelectedRoute().isDefault());
    }

    /** An episode playing on the phone when the device is picked goes on there 15 s before where it was. */
    @Test
    public void episodePlayingLocallyResumesOnTheDevice() throws Exception {
        String episode = local.baseUrl() + "/ondemand/episode.mp3";
        // Registered for this URL so the local player can prepare it, with a length of 600000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode), new ShadowMediaPlayer.MediaInfo(600000, 0));
        ArrayList<OnDemandItem> list = new ArrayList<>();
        list.add(new OnDemandItem("Episode", "An episode", episode, null, "audio/mpeg"));
        app.initOnDemand(list, 0, true);
        app.startOnDemand();
        ShadowLooper.idleMainLooper();
        app.seekOnDemand(40000);
        // the local player keeps its position every second
        for (int i = 0; i < 100 && (app.getOnDemandInfo(episode) == null || app.getOnDemandInfo(episode).position < 40000); i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertTrue(app.isLocalOnDemandPlaying());
        int saved = app.getOnDemandInfo(episode).position;
        assertTrue(saved >= 40000);

        pickDevice();
        waitFor(() -> device.media != null && device.media.getContentId().equals(episode));
        assertFalse(app.isLocalOnDemandPlaying());
        // It resumes 15 s before the saved position: saved 41000 gives 26000 on the device.
        assertEquals(saved - 15000, device.positionMs);
    }

    /**
     * Polls up to 200 × 50 ms, about 10 s, idling the main looper each round. The final check
     * fails the test if the condition never held.
     */
    void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
