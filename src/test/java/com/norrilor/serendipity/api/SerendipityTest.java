package com.norrilor.serendipity.api;

import static org.junit.Assert.assertEquals;
import static com.bratebex.listen.controller.activity.AppStart.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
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

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.analytics.storage.PreferenceStore;
import serendipity.server.SerendipityServer;

@RunWith(RobolectricTestRunner.class)
public class SerendipityTest {
    private SerendipityServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new SerendipityServer().start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void register() throws InterruptedException {
        Serendipity.with(app, new ClientConfiguration("client-1", "secret-1"));
        await(() -> new PreferenceStore(app).isFrameworkRegistered());
    }

    @Test
    public void withRegistersTheInstallAndConsentGatesTheAdMetadata() throws Exception {
        register();
        assertEquals(1, server.frameworkIds().size());
        assertEquals(server.frameworkIds().get(0), new PreferenceStore(app).getFrameworkData().getFrameworkId());

        Serendipity sdk = new Serendipity(app);
        assertTrue(sdk.getAdMeta().isEmpty());
        sdk.consentsGranted(true);
        assertEquals("true", sdk.getAdMeta().get("9999"));
        sdk.setAdPersonalisation(false);
        assertTrue(sdk.getAdMeta().isEmpty());
    }

    @Test
    public void consumptionAndStatesAreReportedAndTheUserDataIsExportedThenDeleted() throws Exception {
        register();
        Serendipity sdk = new Serendipity(app);
        sdk.consentsGranted(true);
        assertEquals("ok", notify(sdk, Consumption.Action.PLAY));
        assertEquals("ok", notify(sdk, Consumption.Action.STOP));

        String frameworkId = server.frameworkIds().get(0);
        await(() -> upload(frameworkId, "core/consumption_data") != null && upload(frameworkId, "core/app_session") != null);
        assertEquals("asset-1", upload(frameworkId, "core/consumption_data").getAsJsonObject("body").getAsJsonObject("data_consumptions")
                .getAsJsonArray("consumption_entities").get(0).getAsJsonObject().get("media_asset_identifier").getAsString());
        assertEquals("Driving", upload(frameworkId, "core/app_session").getAsJsonObject("body").getAsJsonArray("states")
                .get(0).getAsJsonObject().get("type").getAsString());

        AtomicReference<String> exported = new AtomicReference<>();
        sdk.exportUserData(listener(exported));
        await(() -> exported.get() != null);
        assertNotNull(server.export(exported.get()));
        assertTrue(server.export(exported.get()).toString().contains("asset-1"));

        AtomicReference<String> deleted = new AtomicReference<>();
        sdk.deleteUserData(listener(deleted));
        await(() -> deleted.get() != null);
        assertEquals("", deleted.get());
        assertTrue(server.frameworkIds().isEmpty());
        assertTrue(!new PreferenceStore(app).isFrameworkRegistered());
    }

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
        assertEquals("USER_DID_NOT_CONSENT", notify(sdk, Consumption.Action.PLAY));
        sdk.consentsGranted(true);
        assertEquals("NOT_INITIALISED", notify(sdk, Consumption.Action.PLAY));
        AtomicReference<String> exported = new AtomicReference<>();
        sdk.exportUserData(listener(exported));
        await(() -> exported.get() != null);
        assertEquals("error:NOT_INITIALISED", exported.get());
        assertTrue(new actionstore.ConsumptionStore(app).getUnsent().isEmpty());
    }

    private JsonObject upload(String frameworkId, String path) {
        for (JsonObject upload : server.uploads(frameworkId)) {
            if (path.equals(upload.get("path").getAsString())) {
                return upload;
            }
        }
        return null;
    }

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
