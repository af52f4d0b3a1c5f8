/*
 * Robolectric tests of BauerAndroidAutoService, run after the main screen has been opened and the
 * all-stations feed has loaded. The service is built directly and asked for its root as the
 * Android Auto package with uid 1000. The children helper calls onLoadChildren with a BrowseResult
 * and reads what it sent at once, so it sees only results sent synchronously. The playback test
 * binds the service, plays through the session callback, then fakes the loss of audio focus and
 * unbinds in a finally block.
 */
package com.bratebex.listen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.BrowseResult;
import androidx.media.MediaBrowserServiceCompat;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.AppStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The app's Android Auto service, joining a started app, browses the app's feeds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class AndroidAutoServiceTest {

    @After
    public void closeScreens() {
        // Runs after each test, whether it passed or failed.
        AppStart.closeAll();
    }

    @Test
    public void browseTreeComesFromTheFeeds() throws Exception {
        AppStart.openMain();
        ListenMainApplication app = ListenMainApplication.getInstance();
        // The service browses the app's feeds, so the test waits for the station list before
        // building it.
        AppStart.await(() -> app.allStationsFeed.isLoaded());
        // create() runs the service's onCreate only; this test never binds it.
        BauerAndroidAutoService service = Robolectric.buildService(BauerAndroidAutoService.class).create().get();

        // The root is requested as the Android Auto package with uid 1000 and no hints; its id
        // must be __ROOT__.
        assertEquals("__ROOT__", service.onGetRoot("com.google.android.projection.gearhead", 1000, null).getRootId());
        List<String> root = new ArrayList<>();
        // The media ids are collected in the order the service sent them, so the equality check
        // below covers their order as well.
        for (MediaItem item : children(service, "__ROOT__")) root.add(item.getMediaId());
        // Signed out, the car offers the stations but neither shows nor bookmarks.
        assertEquals(List.of("__HOME__", "__MORE_STATIONS__"), root);
        assertTrue(titles(children(service, "__HOME__")).contains("Wave Gold"));
        // The shows node is still browsable by its id, even though the signed-out root doesn't
        // list it.
        assertTrue(titles(children(service, "__SHOWS__")).contains("Coastal Conversations"));
        assertTrue(titles(children(service, "__MORE_STATIONS__")).contains("Wave Stories"));
    }

    /** The car plays a station, then another app takes the audio (a call, another player): the station stops. */
    @Test
    public void stationStopsWhenAnotherAppTakesTheAudio() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        AppStart.openMain();
        ListenMainApplication app = ListenMainApplication.getInstance();
        AppStart.await(() -> app.allStationsFeed.isLoaded());
        BauerAndroidAutoService service = Robolectric.buildService(BauerAndroidAutoService.class).create().get();
        Intent car = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        // Bound with the media browser service intent, and unbound in the finally block so a
        // failing assertion still unbinds the service.
        service.onBind(car);
        try {
            service.onGetRoot("com.google.android.projection.gearhead", 1000, null);
            MediaItem gold = null;
            // contentEquals compares the title as a CharSequence; if no item matches, gold stays
            // null and the play call below throws.
            for (MediaItem item : children(service, "__HOME__")) if ("Wave Gold".contentEquals(item.getDescription().getTitle())) gold = item;
            // The session callback that onBind installs (Robolectric's media sessions pass no transport calls on).
            service.new MediaSessionCallbackImpl().onPlayFromMediaId(gold.getMediaId(), null);
            // Both must hold: the app is playing and the service reports STATE_PLAYING.
            AppStart.await(() -> app.isPlaying() && service.playbackState == PlaybackStateCompat.STATE_PLAYING);

            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            // The shadow AudioManager keeps the last focus request; calling its listener with
            // AUDIOFOCUS_LOSS acts as another app taking the audio.
            shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
            assertFalse(app.isPlaying());
        } finally {
            service.onUnbind(car);
        }
    }

    private static List<MediaItem> children(BauerAndroidAutoService service, String parentId) {
        // BrowseResult records what onLoadChildren sends; it is read right after the call, so only
        // a synchronous send is returned.
        BrowseResult<List<MediaItem>> result = new BrowseResult<>();
        service.onLoadChildren(parentId, result);
        return result.sent;
    }

    private static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a missing title into the text null instead of throwing.
        for (MediaItem item : items) titles.add(String.valueOf(item.getDescription().getTitle()));
        return titles;
    }
}
