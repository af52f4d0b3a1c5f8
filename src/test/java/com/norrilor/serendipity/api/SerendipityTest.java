package com.norrilor.serendipity.api;

import static org.junit.Assert.assertEquals;
import static com.bratebex.listen.controller.activity.AppStart.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.bratebex.listen.controller.activity.AppStart;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanex.thewave.BauerIntroActivity;
import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.norrilor.serendipity.api.userdata.UserDataError;
import com.norrilor.serendipity.api.userdata.UserDataListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.analytics.storage.PreferenceStore;
import app.api.ListenUrls;
import app.api.SerendipityManager;
import serendipity.server.SerendipityServer;

/**
 * Each test runs the SDK against its own local server, which records registrations, uploads and
 * exports.
 */
@RunWith(RobolectricTestRunner.class)
public class SerendipityTest {
    private SerendipityServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test: frameworkIds and uploads start empty, which the size and get(0)
        // checks rely on.
        server = new SerendipityServer().start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppStart.closeAll();
        server.close();
    }

    /**
     * The app started from its launcher against the stand-ins: its init turns the SDK on from the
     * config and starts it, the install registers, and the launcher's init sets the consent it holds
     * (on its own thread, in the SDK's store and then in its quick preferences, which the POI fetch
     * reads: a test's own consent waits for both, or the launcher's may land after it).
     */
    public static BauerIntroActivity startApp() throws Exception {
        SerendipityManager.instance = null; // a process-wide singleton: this test's app gets its own
        AppStart.serve();
        BauerIntroActivity splash = AppStart.launch();
        PreferenceStore store = new PreferenceStore(splash);
        await(() -> store.isFrameworkRegistered() && splash.getSharedPreferences("norrilor_quick_shared_preferences", 0)
                .contains(PreferenceStore.IS_USER_CONSENT_GRANTED));
        return splash;
    }

    @Test
    public void theAppsStartRegistersTheInstallAndConsentGatesTheAdMetadata() throws Exception {
        startApp();
        // startApp registered the install exactly once, and the server's id is the one the local
        // store kept.
        assertEquals(1, server.frameworkIds().size());
        assertEquals(server.frameworkIds().get(0), new PreferenceStore(app).getFrameworkData().getFrameworkId());

        Serendipity sdk = new Serendipity(app);
        // Ad metadata stays empty until consent, which sets key 9999 to "true"; turning
        // personalisation off empties it again though consent is kept.
        assertTrue(sdk.getAdMeta().isEmpty());
        sdk.consentsGranted(true);
        assertEquals("true", sdk.getAdMeta().get("9999"));
        sdk.setAdPersonalisation(false);
        assertTrue(sdk.getAdMeta().isEmpty());
    }

    @Test
    public void playingAStationAndAnEpisodeIsReportedAndTheUserDataIsExportedThenDeleted() throws Exception {
        // Every source reports 1800000 ms (30 minutes), so the player can prepare and play with no
        // real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1800000, 0));
        MainActivity main = AppStart.next(startApp(), MainActivity.class); // its consent is granted there
        // The launcher's consent lands on another thread; playing before it is set would record
        // nothing.
        await(() -> new PreferenceStore(app).isConsentGranted());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.changeStation(main.listenApp.initFeed.getStation("twagold"), false);
        await(() -> main.listenApp.isPlaying());
        AudiblesFeed episodes = new AudiblesFeed();
        episodes.setUrl(ListenUrls.getAudiblesUrl(main.listenApp.showsFeed.getShowItem(501)));
        episodes.load();
        // get() throws if the feed has no such episode, failing the test here.
        AudibleOnDemandItem episode = episodes.getAllAudibles().stream().filter(a -> a.title.equals("Lighthouse keepers")).findFirst().get().toAudibleOnDemandItem();
        main.listenApp.playAudibleOnDemand(episode); // stops the station
        await(() -> main.listenApp.isOnDemandPlaying());
        // Pausing ends the on-demand play and gives the fourth expected entry, its ceaseMedia.
        main.listenApp.pauseResumeOnDemand();

        String frameworkId = server.frameworkIds().get(0);
        // Each entry reads action, asset id, title and type, joined as consumptions() builds them.
        List<String> expected = List.of("commenceMedia twagold Wave Gold live", "ceaseMedia twagold Wave Gold live",
                "commenceMedia 9001 Lighthouse keepers ondemand", "ceaseMedia 9001 Lighthouse keepers ondemand");
        // Consumptions and the session upload come from separate syncs, so the wait is on both.
        await(() -> consumptions(frameworkId).containsAll(expected) && upload(frameworkId, "core/app_session") != null);
        // the SDK's syncs, one a report, may send a consumption more than once
        assertEquals(new HashSet<>(expected), new HashSet<>(consumptions(frameworkId)));
        assertEquals("Driving", upload(frameworkId, "core/app_session").getAsJsonObject("body").getAsJsonArray("states")
                .get(0).getAsJsonObject().get("type").getAsString());

        Serendipity sdk = new Serendipity(app);
        AtomicReference<String> exported = new AtomicReference<>();
        // Export and delete answer through listener() on another thread, so each waits on its own
        // reference.
        sdk.exportUserData(listener(exported));
        await(() -> exported.get() != null);
        // The value onSuccess got is the export's id on the server, and the export holds the
        // played episode.
        assertNotNull(server.export(exported.get()));
        assertTrue(server.export(exported.get()).toString().contains("Lighthouse keepers"));

        AtomicReference<String> deleted = new AtomicReference<>();
        sdk.deleteUserData(listener(deleted));
        await(() -> deleted.get() != null);
        // Deletion answers with an empty string, removes the install from the server and
        // unregisters the local store.
        assertEquals("", deleted.get());
        assertTrue(server.frameworkIds().isEmpty());
        assertTrue(!new PreferenceStore(app).isFrameworkRegistered());
    }

    /** The uploaded consumptions, in order: action, asset id and the content's title and type. */
    private List<String> consumptions(String frameworkId) {
        List<String> found = new java.util.ArrayList<>();
        for (JsonObject upload : server.uploads(frameworkId)) {
            // Only consumption uploads count; one upload can hold several entities, and the same
            // one may come again.
            if (!"core/consumption_data".equals(upload.get("path").getAsString())) continue;
            for (JsonElement entity : upload.getAsJsonObject("body").getAsJsonObject("data_consumptions").getAsJsonArray("consumption_entities")) {
                JsonObject e = entity.getAsJsonObject();
                JsonObject content = e.getAsJsonObject("metadata");
                found.add(e.get("media_action").getAsString() + " " + e.get("media_asset_identifier").getAsString() + " "
                        + content.get("content_title").getAsString() + " " + content.get("content_type").getAsString());
            }
        }
        return found;
    }

    /**
     * Sends one consumption and blocks until the listener answers, giving "ok" or the error's
     * name.
     */
    private static String notify(Serendipity sdk, Consumption.Action action) throws InterruptedException {
        AtomicReference<String> outcome = new AtomicReference<>();
        sdk.notifyConsumption(new Consumption("asset-1", action, Consumption.Delivery.STREAMED,
                new Date(), 0L, 1800L, new JSONObject()), new SerendipityListener() {
            @Override
            public void onSuccess() {
                outcome.set("ok");
            }

            @Override
            public void onError(SerendipityError error, String message) {
                outcome.set(error.name());
            }
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void withoutConsentOrRegistrationNothingIsRecordedOrExported() throws Exception {
        Serendipity sdk = new Serendipity(app);
        // Consent is checked before registration: with neither, the error is USER_DID_NOT_CONSENT,
        // and NOT_INITIALISED shows only once consent is given.
        assertEquals("USER_DID_NOT_CONSENT", notify(sdk, Consumption.Action.PLAY));
        sdk.consentsGranted(true);
        assertEquals("NOT_INITIALISED", notify(sdk, Consumption.Action.PLAY));
        AtomicReference<String> exported = new AtomicReference<>();
        sdk.exportUserData(listener(exported));
        await(() -> exported.get() != null);
        assertEquals("error:NOT_INITIALISED", exported.get());
        // A refused notify leaves nothing queued to send later.
        assertTrue(new actionstore.ConsumptionStore(app).getUnsent().isEmpty());
    }

    /**
     * The first upload with that path, or null until one has arrived, which the waits poll on.
     */
    private JsonObject upload(String frameworkId, String path) {
        for (JsonObject upload : server.uploads(frameworkId)) {
            if (path.equals(upload.get("path").getAsString())) {
                return upload;
            }
        }
        return null;
    }

    /**
     * Both outcomes land in one reference, errors prefixed "error:", so a wait for non-null ends
     * either way.
     */
    private static UserDataListener listener(AtomicReference<String> result) {
        return new UserDataListener() {
            @Override
            public void onSuccess(String value) {
                result.set(value);
            }

            @Override
            public void onError(UserDataError error, String message) {
                result.set("error:" + error);
            }
        };
    }
}
