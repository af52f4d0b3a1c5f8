package com.obleno.core.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.StubAdServer;
import advert.XmlConfigFeed;

import app.api.ListenUrls;
import app.api.MetadataParser;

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
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.OblenoManager;
import com.obleno.common.AdPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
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

    private static List<AdPlayer.MetadataItem> item(String key, String value) {
        return Collections.singletonList(new AdPlayer.MetadataItem(key, value));
    }

    @Test
    public void adDataSplitOverTwoMetadataMessagesStartsOneBreakAndDvrInfoReachesTheListeners() {
        FakeAdPlayer player = new FakeAdPlayer();
        OblenoAdStreamManager manager = new OblenoAdStreamManager(new AdManagerStreamingSettings.Builder().adPlayerInstance(player).build());
        List<String> calls = new ArrayList<>();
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
        AdPlayer.Listener fromPlayer = player.listeners.get(0);

        String adId = b64("adId=ad-9");
        fromPlayer.onMetadata(item("title", "adwData=" + b64("duration=15000") + "," + adId.substring(0, 4)));
        assertTrue(calls.isEmpty());
        fromPlayer.onMetadata(item("title", "adwData=" + adId.substring(4) + ","));
        assertEquals("ad-9", ((AdBaseManagerForModules) manager.getCurrentAdBaseManager()).getAds().get(0).getId());
        fromPlayer.onMetadata(item("id3", "{\"buffer-info\":{\"max-buffer-size\":3600,\"start\":100,\"latest\":200}}"));
        manager.stop();
        assertEquals(List.of("started", "dvr DvrBufferInfo(maxBufferSize=3600, start=100, latest=200)", "ended"), calls);
    }
}
