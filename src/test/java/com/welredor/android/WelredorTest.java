/*
 * Starts the app through AppStart against a ListenApiServer, whose welredor field records the
 * engine's requests and events and serves its configuration, geo answer, scripts, segments and
 * aliases. A LocalServer in front of it serves the app's config and hands every other request on.
 * setUp clears WelredorManager's static instance, starts the servers and points the
 * thewave.feedBaseUrl property at the local server. tearDown undoes each of these steps. Each test
 * launches the app or opens the main screen, takes the engine from the manager, and polls the
 * recorded requests, events or current segments with waitFor. restart closes the engine and has
 * the manager init it again, which models a later start with stored state.
 */
package com.welredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Looper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.api.Analytics;
import app.api.server.ListenApiServer;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.AppStart;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.soldanex.thewave.BauerIntroActivity;
import com.welredor.android.ads.WelredorAdManagerAdRequestBuilder;
import com.welredor.android.errorreporting.db.ErrorDatabase;
import localserver.LocalServer;
import welredor.server.WelredorServer;

/**
 * The engine as the app starts it (launcher, then WelredorManager from the app's config) and
 * calls it, against the replacement API server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class WelredorTest {
    /** The workspace that the API stand-in's config names. */
    private static final UUID WORKSPACE = UUID.fromString(WelredorServer.WORKSPACE_ID);
    /** The advertising id alias that WelredorManager sends when the device has none. */
    private static final String NO_ADID = "00000000-0000-0000-0000-000000000000";

    /**
     * Records what the app sends to the engine's API. Tests seed it with configuration, scripts,
     * segments, aliases and third-party data.
     */
    private WelredorServer server;
    private ListenApiServer api;
    private LocalServer local;
    /**
     * Set by launch once the app's init has created the manager; null before that.
     */
    private WelredorManager manager;
    /**
     * Replaced by restart. tearDown closes it only if a test got far enough to set it.
     */
    private Welredor welredor;

    @Before
    public void setUp() throws Exception {
        resetManager();
        api = new ListenApiServer().start();
        server = api.welredor;
        // A zero debounce lets events reach the server without delay. A one-second engagement time
        // keeps the wait for the home PageviewEngagement event short. Tests that call
        // setConfiguration again replace this whole string.
        server.setConfiguration("{\"eventDebounceInSeconds\":0,\"engagementEventSeconds\":1}");
        // The pageview test later finds this city and ISP in its event's geo_info and isp_info.
        server.setGeo("{\"geo\":{\"city\":\"Leeds\",\"country\":\"GB\"},\"isp\":{\"isp\":\"Loopback Net\"}}");
        // try-with-resources closes the stream. A missing resource gives null, so readAllBytes
        // would throw here.
        try (InputStream in = getClass().getResourceAsStream("/welredor/workspace-script.js")) {
            server.putScript(WORKSPACE.toString(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        local = new LocalServer();
        // the app's config turns the engine on and names its workspace
        local.extraConfig = api.appConfigElement("twa");
        // Requests the local server does not answer itself go to the API server's handler.
        local.fallback = api::handle;
        // Points the app's feed base URL at the local server. tearDown clears the property so
        // later tests do not inherit it.
        System.setProperty("thewave.feedBaseUrl", local.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Steps run in reverse order of setUp: screens, the engine, the manager instance, the
        // servers, then the property.
        AppStart.closeAll();
        if (welredor != null) welredor.close();
        resetManager();
        local.stop();
        api.stop();
        System.clearProperty("thewave.feedBaseUrl");
    }

    /** WelredorManager is a process-wide singleton: each test's app gets its own. */
    private static void resetManager() throws Exception {
        // Clears the static field by reflection. Without this, the next test's app would get the
        // previous test's manager and its engine.
        Field instance = WelredorManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the launcher until it opens the next screen; the app's init has started the engine. */
    private Intent launch() throws Exception {
        BauerIntroActivity splash = AppStart.launch();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so the first non-null
        // result is kept in next[0]; a later call would return null.
        AppStart.await(() -> next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Read only after the launcher has moved on, when init has created the manager.
        manager = WelredorManager.getInstance();
        welredor = manager.getWelredor();
        return next[0];
    }

    /** The launcher, then the main screen it opens (which tracks its home page). */
    private void openMain() throws Exception {
        // The intent the launcher started opens MainActivity. Idling the main looper lets the
        // activity finish setup and send its home pageview.
        Robolectric.buildActivity(MainActivity.class, launch()).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine as the manager starts it again (a later start of the app), with what it stored. */
    private void restart() {
        welredor.close();
        // init builds a new engine from what the old one stored. The first test relies on this:
        // the user id survives and the session id changes.
        manager.init();
        welredor = manager.getWelredor();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 15 seconds, then fails with the name of what it was waiting
        // for.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /**
     * Returns the first recorded event with the given name whose properties.client.title equals
     * the page path, or null if there is none; the waits poll on that null. An event without
     * properties or client would throw here.
     */
    private Map<String, Object> receivedEvent(String name, String title) {
        for (Map<String, Object> e : server.events()) {
            Map<?, ?> client = (Map<?, ?>) ((Map<?, ?>) e.get("properties")).get("client");
            if (name.equals(e.get("name")) && title.equals(client.get("title"))) return e;
        }
        return null;
    }

    @Test
    public void startKeepsTheUserAndFollowsItsAliases() throws Exception {
        // the advertising id alias that the launcher sends for a signed-out user is known under another user
        server.putAliasOwner("gpsadid", NO_ADID, "known-user");
        launch();
        assertTrue(manager.isEnabled());
        // A session id exists as soon as the engine has started, before identify has answered.
        assertFalse(welredor.sessionId().isEmpty());
        // The user id switches to the alias's owner only once the identify request is answered, so
        // it is polled.
        waitFor("identify", () -> "known-user".equals(welredor.currentUserId()));
        assertTrue(server.requests().contains("POST /v2.0/identify"));

        // the user id is kept for the next start, which has a new session
        String session = welredor.sessionId();
        restart();
        assertEquals("known-user", welredor.currentUserId());
        assertFalse(session.equals(welredor.sessionId()));
    }

    @Test
    public void onlyTheExactValueTrueEnablesTheEngine() throws Exception {
        // Only the letter case of the attribute value changes. With the engine off, the segments
        // parameter is empty and no request reaches the engine server.
        local.extraConfig = local.extraConfig.replace("welredorEnabled=\"true\"", "welredorEnabled=\"True\"");
        openMain();
        assertFalse(manager.isEnabled());
        assertEquals("", manager.getSegmentsParameterEncoded());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void pageviewsAreEnrichedSentAndCompleted() throws Exception {
        openMain();
        waitFor("home pageview sent", () -> receivedEvent("Pageview", "/home/") != null);
        Map<String, Object> pageview = receivedEvent("Pageview", "/home/");
        // The event carries the engine's own user id and session id.
        assertEquals(welredor.currentUserId(), pageview.get("user_id"));
        assertEquals(welredor.sessionId(), pageview.get("session_id"));
        Map<?, ?> properties = (Map<?, ?>) pageview.get("properties");
        assertEquals("Leeds", ((Map<?, ?>) properties.get("geo_info")).get("city"));
        assertEquals("Loopback Net", ((Map<?, ?>) properties.get("isp_info")).get("isp"));
        assertEquals(false, ((Map<?, ?>) properties.get("user")).get("is_premium"));
        assertEquals("https://the_wave/home/", ((Map<?, ?>) properties.get("client")).get("url"));

        // the next page closes the home pageview, with its engagement
        waitFor("engagement", () -> receivedEvent("PageviewEngagement", "/home/") != null);
        // Opening the next page is what completes the home pageview, so it is sent only after the
        // engagement event has arrived.
        Analytics.getInstance().sendPageView("/shows/");
        waitFor("home pageview completed", () -> receivedEvent("PageviewComplete", "/home/") != null);
        waitFor("shows pageview sent", () -> receivedEvent("Pageview", "/shows/") != null);
    }

    @Test
    public void theScriptGivesTheUserSegmentsForAdRequests() throws Exception {
        Intent next = launch();
        // Segment 105 is set for the current user after launch. The restart then starts the engine
        // again for that user.
        server.putSegments(welredor.currentUserId(), Collections.singletonList("105"));
        restart();
        waitFor("script loaded", () -> welredor.getCurrentSegments().contains(105));

        Robolectric.buildActivity(MainActivity.class, next).setup();
        // an episode played goes with the next pageview
        AudibleOnDemandItem episode = new AudibleOnDemandItem();
        episode.stationCode = "wave";
        episode.title = "Breakfast";
        ListenMainApplication.getInstance().playAudibleOnDemand(episode);
        Analytics.getInstance().sendPageView("/shows/");
        // The wait needs both the server's segment 105 and those the workspace script adds after
        // the pageview.
        waitFor("segments", () -> welredor.getCurrentSegments().containsAll(Arrays.asList(101, 102, 103, 105)));
        Map<?, ?> radio = (Map<?, ?>) ((Map<?, ?>) receivedEvent("Pageview", "/shows/").get("properties")).get("radio");
        assertEquals("Breakfast", radio.get("episode_name"));
        // The reactions map the dfp key to the same segment list as getCurrentSegments.
        assertEquals(Collections.singletonMap("dfp", welredor.getCurrentSegments()), welredor.getCurrentReactions());

        // the ad request as the home screen builds it carries the segments and the user
        Bundle targeting = new WelredorAdManagerAdRequestBuilder(manager.getWelredor()).build().getCustomTargeting();
        // String.valueOf makes the check independent of the type the builder stores this value as.
        assertTrue(String.valueOf(targeting.get("welredor")).contains("103"));
        assertEquals(welredor.currentUserId(), targeting.get("puid"));
        assertEquals(WORKSPACE.toString(), targeting.get("prmtvwid"));
        // as do the ad server's stream URLs
        assertTrue(manager.getSegmentsParameterEncoded().startsWith("&aw_0_1st.octave_welredor=%5B101%2C102%2C103%2C105"));
    }

    @Test
    public void theStateSyncScriptRunsWhenTheWorkspaceChoosesIt() throws Exception {
        // The state sync script is served on its own path, apart from the workspace script put in
        // setUp.
        try (InputStream in = getClass().getResourceAsStream("/welredor/state-sync-script.js")) {
            server.putStateSyncScript(WORKSPACE.toString(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // This configuration replaces setUp's, which drops the engagement setting and adds
        // stateSyncChance.
        server.setConfiguration("{\"eventDebounceInSeconds\":0,\"stateSyncChance\":100}");
        launch();
        waitFor("configuration stored", () -> server.requests().contains("GET /v2.0/configs/" + WORKSPACE));
        // A short pause after the configuration request, so the configuration can be stored before
        // restart reads it.
        Thread.sleep(200);
        server.putSegments(welredor.currentUserId(), Collections.singletonList("202"));

        // the stored configuration chooses the state sync engine at the next start
        restart();
        waitFor("state sync script", () -> server.requests().contains("GET /cdn/" + WORKSPACE + "-android-state-sync.js"));
        waitFor("first-party segment", () -> welredor.getCurrentSegments().contains(202));
        // Three pageviews with separate paths, /page0/ to /page2/.
        for (int i = 0; i < 3; i++) Analytics.getInstance().sendPageView("/page" + i + "/");
        waitFor("segment of three pageviews", () -> welredor.getCurrentSegments().contains(201));
    }

    @Test
    public void trimmedMemoryStopsTheEngineUntilTheNextActivity() throws Exception {
        server.setConfiguration("{\"eventDebounceInSeconds\":0,\"trimMemoryLevels\":[15,60]}");
        launch();
        waitFor("configuration", () -> server.requests().contains("GET /v2.0/configs/" + WORKSPACE));
        Thread.sleep(200);
        waitFor("script loaded", welredor::isEngineRunning);

        // The test depends on level 10 leaving the engine running and level 20 stopping it, with
        // the configuration listing 15 and 60.
        RuntimeEnvironment.getApplication().onTrimMemory(10);
        assertTrue(welredor.isEngineRunning());
        RuntimeEnvironment.getApplication().onTrimMemory(20);
        assertFalse(welredor.isEngineRunning());

        // events tracked meanwhile are stored and reach the script when it is loaded again
        Analytics.getInstance().sendPageView("/paused/");
        // A sleep rather than a poll, because the check is that segment 101 does not appear while
        // the engine is stopped.
        Thread.sleep(300);
        assertFalse(welredor.getCurrentSegments().contains(101));
        // Creating any activity is enough to start the engine again.
        Robolectric.buildActivity(Activity.class).setup();
        waitFor("engine restarted", welredor::isEngineRunning);
        waitFor("segment from the stored pageview", () -> welredor.getCurrentSegments().contains(101));
    }

    @Test
    public void scriptErrorsGoToTheErrorStore() throws Exception {
        launch();
        waitFor("script loaded", welredor::isEngineRunning);
        Analytics.getInstance().sendPageView("/broken/");
        // The database may not exist yet, or may still be in creation, while it is polled. Both
        // count as not stored yet.
        String path = RuntimeEnvironment.getApplication().getDatabasePath(ErrorDatabase.NAME).getPath();
        String[] row = new String[3];
        waitFor("stored error", () -> {
            if (!new java.io.File(path).exists()) return false;
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery("SELECT errorMessage, additionalDetails, userId FROM error WHERE published = 0", null)) {
                if (!c.moveToFirst()) return false;
                for (int i = 0; i < 3; i++) row[i] = c.getString(i);
                return true;
            } catch (SQLiteException stillBeingCreated) {
                return false;
            }
        });
        assertEquals("query 107 failed on /broken/", row[0]);
        // the script's header comment identifies the script that failed
        assertEquals("test workspace script 1", row[1]);
        // The stored error carries the engine's current user id.
        assertEquals(welredor.currentUserId(), row[2]);
    }

    @Test
    public void thirdPartyDataOfTheAliasesReachesTheScript() throws Exception {
        // The data is filed under the advertising id alias that the launcher sends for a
        // signed-out user, so it reaches the script without any sign-in.
        server.putThirdPartyData("gpsadid", NO_ADID, Collections.singletonMap("acme", Arrays.asList("x1", "x2")));
        launch();
        waitFor("third-party segment", () -> welredor.getCurrentSegments().contains(104));
        // the data retrieved from the API is tracked as used
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("Welredor").stream()
                .anyMatch(log -> "Third-party data: {acme=[x1, x2]}".equals(log.msg)));
        // a single segment goes into the ad server's stream URLs as a bare number
        assertEquals("&aw_0_1st.octave_welredor=104&permutiveid=" + welredor.currentUserId(), manager.getSegmentsParameterEncoded());
    }
}
