package com.renvolia.framework.androidauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Service;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat.MediaItem;

import androidx.media.BrowseResult;
import androidx.media.MediaBrowserServiceCompat;

import com.bratebex.listen.controller.activity.AppStart;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.service.BauerAndroidAutoService;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.StreamingApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidAutoTest {

    /** The car connects while the app isn't running: the service starts it, lists its stations and plays one. */
    @Test
    public void carBrowsesStationsAndPlaysOne() throws Exception {
        LocalServer local = AppStart.serve();
        try {
            MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
            // StationManager is one per process and binds to the app it first sees: this test's app is a new one.
            java.lang.reflect.Field single = StationManager.class.getDeclaredField("instance");
            single.setAccessible(true);
            single.set(null, null);
            AppStart.bindServices(app);
            BauerAndroidAutoService auto = Robolectric.buildService(BauerAndroidAutoService.class).create().get();
            // Binds as a media browser would, which sets the service's session up before the root
            // and children are asked for.
            auto.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE));

            // The Android Auto package gets the root id "__ROOT__".
            assertEquals("__ROOT__", auto.onGetRoot(AimAndroidAutoService.ANDROID_AUTO_PACKAGE_NAME, 0, null).getRootId());
            BrowseResult<List<MediaItem>> stations = new BrowseResult<>();
            auto.onLoadChildren("__MORE_STATIONS__", stations);
            // The station list is sent later. This polls up to 200 × 50 ms, about 10 s, idling the
            // main looper each time.
            for (int i = 0; i < 200 && stations.sent == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertNotNull("the station list never came", stations.sent);
            MediaItem wavegold = null;
            for (MediaItem item : stations.sent) {
                // contentEquals, since the title is a CharSequence and need not be a String.
                if ("Wave Gold".contentEquals(item.getDescription().getTitle())) wavegold = item;
            }
            assertNotNull(wavegold);

            // The stream stays in preparation: with no media info Robolectric's player fails it on the
            // download thread, which stops and retries it while the state is read.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, -1));
            // The session callback that onBind installs (Robolectric's media sessions pass no transport calls on).
            auto.new MediaSessionCallbackImpl().onPlayFromMediaId(wavegold.getMediaId(), null);
            // Runs the work that the play request posted before the station and state are read.
            ShadowLooper.idleMainLooper();
            assertEquals("twagold", ((ListenMainApplication) app).currentStation.getId());
            // the station's own stream, as the init serves it
            assertEquals(AppStart.api.baseUrl() + "stream/twagold/" + (StationManager.getInstance().isHq() ? "hq" : "lq"), app.streamingServiceBinder.getMediaUrl());
            // BUFFERING rather than PLAYING, because the media info given above keeps the stream
            // in preparation.
            assertEquals(StreamingApplication.PlayerState.BUFFERING, app.getPlayerState());
            app.stopStreaming(); // else its retries go on into later tests, posting and removing the stream's notification
        } finally {
            local.stop();
            AppStart.api.stop();
            // Cleared so later tests in the same JVM do not read this test's feed base URL.
            System.clearProperty("thewave.feedBaseUrl");
        }
    }
}
