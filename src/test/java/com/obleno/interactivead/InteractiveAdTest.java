package com.obleno.interactivead;

import static org.junit.Assert.assertTrue;
import static com.bratebex.listen.controller.activity.AppStart.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import adserver.StubAdServer;

import app.api.MetadataParser;

import com.ad.core.AdSDK;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.AppStart;
import com.bratebex.listen.model.OblenoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** An interactive ad of the live stream: the phone is shaken while it plays and the ad's skip action runs. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveAdTest {

    /**
     * Stream metadata carries adwData as Base64 of UTF-8 text; the standard encoder pads with '='.
     */
    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void shakingThePhoneDuringTheAdRunsItsSkipAction() throws Exception {
        StubAdServer server = new StubAdServer().start();
        LocalServer local = AppStart.serve();
        Field singleton = OblenoManager.class.getDeclaredField("instance");
        singleton.setAccessible(true);
        singleton.set(null, null); // a process-wide singleton: this test's app gets its own
        try {
            AppStart.launch();
            // the splash screen's init sets the ad SDK up from the config and init feed it read
            await(() -> OblenoManager.getInstance().isInitialised());
            OblenoManager oblenoManager = OblenoManager.getInstance();
            ListenMainApplication app = ListenMainApplication.getInstance();
            SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            // Robolectric's sensor manager lists no accelerometer until one is added, so the ad's
            // shake detection would find no sensor.
            Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadowOf(sensors).addSensor(accelerometer);

            // The StreamTitle holds the Base64 ad data and the StreamUrl holds the stub server's
            // ad request for one shake-to-skip ad.
            oblenoManager.onMetaData(MetadataParser.parseMetaData("StreamTitle='adwData=" + b64("duration=15000") + ",';StreamUrl='"
                    + server.adRequestUrl("/vast?ads=1&interactive=shake&action=skip") + "';"));
            // The ad registers its sensor listener only once it plays, so readings sent earlier
            // would reach no one.
            await(() -> !shadowOf(sensors).getListeners().isEmpty());

            // Three readings, each 20 m/s² above gravity on the z axis (about 29.8 in all).
            for (int i = 0; i < 3; i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setValues(new float[]{0f, 0f, SensorManager.GRAVITY_EARTH + 20f}).build());
            }
            // The skip action is tracked once, for ad-1.
            await(() -> server.trackings("skip").size() == 1);
            assertTrue(server.trackings("skip").get(0).contains("ad=ad-1"));
            // Interactive tracking comes twice: once for the detected shake with its time offset,
            // once for the skip.
            await(() -> server.trackings("interactive").size() == 2);
            String interactive = server.trackings("interactive").toString();
            assertTrue(interactive, interactive.contains("event=detected&shakeTimeOffset=") && interactive.contains("event=skip"));
            // After the skip, no sensor listener may stay registered.
            assertTrue(shadowOf(sensors).getListeners().isEmpty());
        } finally {
            AppStart.closeAll();
            OblenoManager.getInstance().stop();
            AdSDK.INSTANCE.cleanup();
            System.clearProperty("thewave.feedBaseUrl");
            server.stop();
            local.stop();
        }
    }
}
