package com.obleno.core.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.StubAdServer;
import advert.XmlConfigFeed;

import app.api.ListenUrls;
import app.api.MetadataParser;

import com.ad.core.adBaseManager.AdEvent;
import com.ad.core.module.AdBaseManagerForModules;
import com.ad.core.module.ModuleConnector;
import com.ad.core.module.ModuleEvent;
import com.ad.core.module.ModuleManager;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.OblenoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The live stream's ad metadata, handed to OblenoManager, starts an ad break whose ad is fetched and tracked. */
@RunWith(RobolectricTestRunner.class)
public class StreamAdBreakTest {

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void adMetadataOfTheStreamPlaysAnAdBreakUntilTheNextSong() throws Exception {
        StubAdServer server = new StubAdServer().start();
        OblenoManager oblenoManager = new OblenoManager();
        try {
            ListenMainApplication app = ListenMainApplication.getInstance();
            // the state of an app whose start read its config and init feed
            app.globalConfigFeed = new XmlConfigFeed();
            ListenUrls.setAppId("thewave");
            app.initFeed = new InitFeed();
            app.initFeed.settingsItem.oblenoInstallId = "wave";
            app.initFeed.settingsItem.oblenoPlayerId = "BMUK_Android";
            oblenoManager.initObleNo();
            assertTrue(oblenoManager.isInitialised());

            List<AdEvent.Type> events = new ArrayList<>();
            ModuleManager.INSTANCE.add(new ModuleConnector() {
                @Override public void onReceivedAdBaseManagerForModules(AdBaseManagerForModules manager) { }
                @Override public void onEventReceived(ModuleEvent event) { events.add(event.getType()); }
            });

            // ICY metadata as the live stream sends it: the ad's data in the title, its VAST in the url
            String adMetadata = "StreamTitle='adwData=" + b64("duration=15000") + "," + b64("adId=ad-1")
                    + ",';StreamUrl='" + server.adRequestUrl("/vast?ads=1") + "';";
            oblenoManager.onMetaData(MetadataParser.parseMetaData(adMetadata));
            await(() -> server.trackings("impression").size() == 1);
            assertTrue(server.trackings("impression").get(0).contains("ad=ad-1"));
            assertTrue(events.toString(), events.contains(AdEvent.Type.State.DidStartPlaying.INSTANCE));

            oblenoManager.onMetaData(MetadataParser.parseMetaData("StreamTitle='Band - Song';"));
            await(() -> events.contains(AdEvent.Type.State.AllAdsCompleted.INSTANCE));
            assertEquals(1, server.trackings("impression").size());
        } finally {
            oblenoManager.stop();
            com.ad.core.AdSDK.INSTANCE.cleanup();
            server.stop();
        }
    }
}
