package com.welredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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

import app.internal.PlaybackTracker;
import com.welredor.android.ads.WelredorAdManagerAdRequestBuilder;
import com.welredor.android.errorreporting.db.ErrorDatabase;
import welredor.server.WelredorServer;

/**
 * The engine as WelredorManager starts and calls it, against the replacement API server.
 */
@RunWith(RobolectricTestRunner.class)
public class WelredorTest {
    private static final UUID WORKSPACE = UUID.fromString("8c3b6a6e-1d2f-4f55-9a3e-2b7c4d5e6f70");
    private static final UUID API_KEY = UUID.fromString("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0");

    private WelredorServer server;
    private Welredor welredor;

    @Before
    public void setUp() throws Exception {
        server = new WelredorServer().start();
        server.setConfiguration("{\"eventDebounceInSeconds\":0,\"engagementEventSeconds\":1}");
        server.setGeo("{\"geo\":{\"city\":\"Leeds\",\"country\":\"GB\"},\"isp\":{\"isp\":\"Loopback Net\"}}");
        try (InputStream in = getClass().getResourceAsStream("/welredor/workspace-script.js")) {
            server.putScript(WORKSPACE.toString(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @After
    public void tearDown() {
        if (welredor != null) welredor.close();
        server.close();
    }

    private Welredor start() {
        Application app = RuntimeEnvironment.getApplication();
        Welredor w = new Welredor.Builder().context(app).workspaceId(WORKSPACE).apiKey(API_KEY).build();
        w.setDeveloperMode(true);
        return w;
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    private Map<String, Object> receivedEvent(String name) {
        for (Map<String, Object> e : server.events()) if (name.equals(e.get("name"))) return e;
        return null;
    }

    private PlaybackTracker trackPage(String title, EventProperties radio) {
        EventProperties.Builder builder = new EventProperties.Builder()
                .with("isp_info", EventProperties.getISP_INFO())
                .with("geo_info", EventProperties.getGEO_INFO())
                .with("user", new EventProperties.Builder().with("is_premium", false).build());
        if (radio != null) builder.with("radio", radio);
        return welredor.trackPage(builder.build(), title, Uri.parse("https://the_wave" + title), null);
    }

    @Test
    public void startKeepsTheUserAndFollowsItsAliases() throws Exception {
        welredor = start();
        String userId = welredor.currentUserId();
        assertFalse(userId.isEmpty());
        assertFalse(welredor.sessionId().isEmpty());
        welredor.close();

        // the user id is kept across starts; a new start has a new session
        welredor = start();
        assertEquals(userId, welredor.currentUserId());

        // an alias that the server knows under another user makes that user the current one
        server.putAliasOwner("email_sha256", "abc123", "known-user");
        welredor.setIdentity(Arrays.asList(Alias.create("gpsadid", "00000000-0000-0000-0000-000000000000"),
                Alias.create("email_sha256", "abc123")));
        waitFor("identify", () -> "known-user".equals(welredor.currentUserId()));
        assertTrue(server.requests().contains("POST /v2.0/identify"));
    }

    @Test
    public void pageviewsAreEnrichedSentAndCompleted() throws Exception {
        welredor = start();
        PlaybackTracker page = trackPage("/home", null);
        waitFor("pageview sent", () -> receivedEvent("Pageview") != null);
        Map<String, Object> pageview = receivedEvent("Pageview");
        assertEquals(welredor.currentUserId(), pageview.get("user_id"));
        assertEquals(welredor.sessionId(), pageview.get("session_id"));
        Map<?, ?> properties = (Map<?, ?>) pageview.get("properties");
        assertEquals("Leeds", ((Map<?, ?>) properties.get("geo_info")).get("city"));
        assertEquals("Loopback Net", ((Map<?, ?>) properties.get("isp_info")).get("isp"));
        assertEquals("/home", ((Map<?, ?>) properties.get("client")).get("title"));

        waitFor("engagement", () -> receivedEvent("PageviewEngagement") != null);
        page.updatePercentageViewed(0.5f);
        page.close();
        waitFor("completion", () -> receivedEvent("PageviewComplete") != null);
        Map<?, ?> aggregations = (Map<?, ?>) ((Map<?, ?>) receivedEvent("PageviewComplete").get("properties")).get("aggregations");
        assertEquals(0.5, ((Number) ((Map<?, ?>) aggregations.get("PageviewEngagement")).get("completion")).doubleValue(), 1e-6);
    }

    @Test
    public void theScriptGivesTheUserSegments() throws Exception {
        welredor = start();
        server.putSegments(welredor.currentUserId(), Collections.singletonList("105"));
        welredor.close();
        welredor = start();
        waitFor("script loaded", () -> welredor.getCurrentSegments().contains(105));

        trackPage("/home", null).close();
        EventProperties radio = new EventProperties.Builder().with("station_code", "wave").build();
        trackPage("/player", radio).close();
        waitFor("segments", () -> welredor.getCurrentSegments().containsAll(Arrays.asList(101, 102, 103, 105)));
        assertEquals(Collections.singletonMap("dfp", welredor.getCurrentSegments()), welredor.getCurrentReactions());

        // the ad request as the home screen builds it carries the segments and the user
        Bundle targeting = new WelredorAdManagerAdRequestBuilder(welredor).build().getCustomTargeting();
        assertTrue(String.valueOf(targeting.get("welredor")).contains("103"));
        assertEquals(welredor.currentUserId(), targeting.get("puid"));
        assertEquals(WORKSPACE.toString(), targeting.get("prmtvwid"));
    }

    @Test
    public void theStateSyncScriptRunsWhenTheWorkspaceChoosesIt() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/welredor/state-sync-script.js")) {
            server.putStateSyncScript(WORKSPACE.toString(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server.setConfiguration("{\"eventDebounceInSeconds\":0,\"stateSyncChance\":100}");
        welredor = start();
        waitFor("configuration stored", () -> server.requests().contains("GET /v2.0/configs/" + WORKSPACE));
        Thread.sleep(200);
        server.putSegments(welredor.currentUserId(), Collections.singletonList("202"));
        welredor.close();

        // the stored configuration chooses the state sync engine at the next start
        welredor = start();
        waitFor("state sync script", () -> server.requests().contains("GET /cdn/" + WORKSPACE + "-android-state-sync.js"));
        waitFor("first-party segment", () -> welredor.getCurrentSegments().contains(202));
        for (int i = 0; i < 3; i++) trackPage("/page" + i, null).close();
        waitFor("segment of three pageviews", () -> welredor.getCurrentSegments().contains(201));
    }

    @Test
    public void trimmedMemoryStopsTheEngineUntilTheNextActivity() throws Exception {
        server.setConfiguration("{\"eventDebounceInSeconds\":0,\"trimMemoryLevels\":[15,60]}");
        welredor = start();
        waitFor("script loaded", welredor::isEngineRunning);
        waitFor("configuration", () -> server.requests().contains("GET /v2.0/configs/" + WORKSPACE));
        Thread.sleep(200);

        RuntimeEnvironment.getApplication().onTrimMemory(10);
        assertTrue(welredor.isEngineRunning());
        RuntimeEnvironment.getApplication().onTrimMemory(20);
        assertFalse(welredor.isEngineRunning());

        // events tracked meanwhile are stored and reach the script when it is loaded again
        trackPage("/paused", null).close();
        Thread.sleep(300);
        assertFalse(welredor.getCurrentSegments().contains(101));
        Robolectric.buildActivity(Activity.class).setup();
        waitFor("engine restarted", welredor::isEngineRunning);
        waitFor("segment from the stored pageview", () -> welredor.getCurrentSegments().contains(101));
    }

    @Test
    public void scriptErrorsGoToTheErrorStore() throws Exception {
        welredor = start();
        waitFor("script loaded", () -> welredor.getCurrentSegments().isEmpty() && server.requests().contains("GET /v2.0/segments"));
        Thread.sleep(300);
        welredor.track("Broken", null);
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
        assertEquals("query 107 failed on Broken", row[0]);
        // the script's header comment identifies the script that failed
        assertEquals("test workspace script 1", row[1]);
        assertEquals(welredor.currentUserId(), row[2]);
    }

    @Test
    public void thirdPartyDataOfTheAliasesReachesTheScript() throws Exception {
        server.putThirdPartyData("gpsadid", "ad-1", Collections.singletonMap("acme", Arrays.asList("x1", "x2")));
        welredor = start();
        waitFor("script loaded", () -> server.requests().contains("GET /v2.0/segments"));
        welredor.setIdentity(Collections.singletonList(Alias.create("gpsadid", "ad-1")));
        waitFor("third-party segment", () -> welredor.getCurrentSegments().contains(104));
        List<Integer> segments = welredor.getCurrentSegments();
        assertNotEquals(-1, segments.indexOf(104));
    }
}
