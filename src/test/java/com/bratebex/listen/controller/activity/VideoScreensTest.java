package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.DeepLinkManager;
import com.bratebex.listen.model.video.VideoManager;
import com.renvolia.framework.player.NativeStreamingBinder;
import com.soldanex.thewave.BauerIntroActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import app.res.IdRes;
import localserver.LocalServer;

/** The in-stream advert screen, the video promo and the video player, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class VideoScreensTest {

    @After
    public void closeScreens() {
        AppStart.closeAll();
        // Clears the media info provider set in the test, which is static and would carry into the
        // next one.
        ShadowMediaPlayer.resetStaticState();
        // the promo's event link stays pending (the main screen keeps event links); a new process would start without it
        DeepLinkManager.getInstance().clearLink();
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** An ad break in the playing station's stream metadata opens the in-stream screen on the API's page for it. */
    @Test
    public void adBreakInTheLiveStreamOpensTheInStreamScreen() throws Exception {
        LocalServer local = serve();
        api.streamBaseUrl = local.baseUrl() + "/live/";
        // The break's two parts are each Base64-encoded, and the context's value is encoded once
        // more; duration=15000 ms is the 15 seconds asserted below.
        local.liveMetadata = "StreamTitle='adwData=" + b64("duration=15000") + "," + b64("ctx=" + b64("sport")) + "';";
        BauerIntroActivity splash = launch();
        // Waits for the app's start-up load before taking the main screen that the splash started.
        waitFor(() -> ListenMainApplication.getInstance().currentLanguage != null);
        MainActivity main = next(splash, MainActivity.class);
        // Every source reports one hour (3,600,000 ms) of media and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // the listener allowed it
        main.changeStation(main.listenApp.initFeed.getStation("twagold"), false); // a station of one area
        NativeStreamingBinder player = (NativeStreamingBinder) main.listenApp.streamingServiceBinder;
        // the media player that Robolectric stands in for reads no audio: the test reads it through the player's proxy
        Thread reader = new Thread(() -> {
            // Retries for up to 20 s of real time, since the proxy may not be listening yet.
            for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
                // The proxy takes the upstream stream URL as its path.
                try (InputStream audio = new URL("http://127.0.0.1:" + player.proxy.getPort() + "/" + local.baseUrl() + "/live/twagold/hq").openStream()) {
                    // The bytes are discarded; reading keeps audio flowing through the proxy.
                    while (audio.read(new byte[4096]) != -1) { }
                } catch (Exception notYet) {
                    // Until the proxy serves, the connection fails; a retry follows after 50 ms,
                    // and an interrupt ends the thread.
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
            }
        });
        reader.start();

        // the player hands the metadata on once its buffer time has passed on the main looper's clock (the splash's start of the main screen is skipped)
        while (shadowOf(main).getNextStartedActivityForResult() != null) { }
        // At most 100 rounds of 100 ms on the looper clock (10 s), with 50 ms of real sleep each
        // so the reader thread can deliver data.
        for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        InStreamActivity ad = next(main, InStreamActivity.class);
        await(() -> shadowOf(ad.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(ad.webView).getLastLoadDataWithBaseURL().data.contains("Back to Wave Gold in 15 seconds"));
        // the screen closes once its count of the break's seconds goes below zero
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // At 15 s the count has reached zero but not gone below it, so the screen is still open.
        assertFalse(ad.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ad.isFinishing());
        // Stops the stream; the interrupt ends the reader if it is between retries.
        main.listenApp.stopStreaming();
        reader.interrupt();
    }

    /** The promo that follows a live event (opened as the event screen opens it) links to the next event. */
    @Test
    public void videoPromoButtonOpensTheNextEvent() throws Exception {
        MainActivity main = openMain();
        waitFor(() -> VideoManager.getInstance().getFirstFeaturedEvent() != null);
        // Passes the featured event under the extra key that VideoPromoActivity reads.
        main.startActivity(new Intent(main, VideoPromoActivity.class).putExtra("videoEventItem", VideoManager.getInstance().getFirstFeaturedEvent()));
        VideoPromoActivity promo = next(main, VideoPromoActivity.class);
        assertTrue(shows(promo, "Next: Beach Session"));

        promo.findViewById(IdRes.lytButton).performClick();
        idle();
        // The button both finishes the promo and starts the event screen.
        assertTrue(promo.isFinishing());
        VideoEventActivity event = next(main, VideoEventActivity.class);
        assertTrue(shows(event, "Beach Session"));
    }
}
