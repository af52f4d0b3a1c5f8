package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.video.EventsVideo;
import com.bratebex.listen.model.video.VideoEventItem;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.api.ListenUrls;
import app.res.IdRes;
import app.ui.SearchFragment;
import localserver.LocalServer;

/** The station and on-demand "more" pages, the browser, the video event screens and search, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class MorePagesTest {

    /** A new process has no search manager yet: the one an earlier test made holds that test's Application and its lists. */
    @Before
    public void freshStart() throws Exception {
        Field instance = SearchPageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void closeScreens() {
        AppStart.closeAll();
    }

    @Test
    public void stationMorePageOpensThePlaylistInTheBrowser() throws Exception {
        MainActivity main = openMain();
        waitFor(() -> main.listenApp.allStationsFeed.getStationListItem("twa") != null);
        main.startStationMoreActivity("twa");
        StationMoreActivity more = next(main, StationMoreActivity.class);
        assertFalse(more.isFinishing());
        assertTrue(shows(more, "Recently played on The Wave"));
        assertTrue(shows(more, "Message The Wave"));
        assertTrue(shows(more, "The Wave schedule"));

        more.findViewById(IdRes.lytPlaylist).performClick();
        assertTrue(more.isFinishing());
        BrowserActivity browser = next(more, BrowserActivity.class);
        assertTrue(shadowOf((WebView) browser.findViewById(IdRes.webPage)).getLastLoadedUrl().endsWith("/web/twa-playlist"));
        assertTrue(shows(browser, "The Wave"));

        // its open-external item opens the playlist; nothing opens the browser on inline HTML yet: that one has no address to open
        shadowOf(browser).clickMenuItem(IdRes.menOpenExternal);
        assertTrue(shadowOf(browser).getNextStartedActivity().getDataString().endsWith("/web/twa-playlist"));
        browser.startActivity(new Intent(browser, BrowserActivity.class).putExtra("html", "<p>Terms</p>").putExtra("title", "Terms"));
        BrowserActivity inline = next(browser, BrowserActivity.class);
        shadowOf(inline).clickMenuItem(IdRes.menOpenExternal);
        assertNull(shadowOf(inline).getNextStartedActivity());
    }

    /** Signed in, a link on the playlist page to another site loads without the listener's token; one on the page's own site keeps it. */
    @Test
    public void browserSendsTheTokenOnlyToThePagesOwnSite() throws Exception {
        MainActivity main = MainPagesTest.signIn(openMain());
        waitFor(() -> main.listenApp.allStationsFeed.getStationListItem("twa") != null);
        main.startStationMoreActivity("twa");
        StationMoreActivity more = next(main, StationMoreActivity.class);
        more.findViewById(IdRes.lytPlaylist).performClick();
        WebView page = next(more, BrowserActivity.class).findViewById(IdRes.webPage);
        String playlist = shadowOf(page).getLastLoadedUrl();
        assertNotNull(shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));

        // the user taps a link: the WebView asks its client first
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://tickets.example/wave-live");
        assertEquals("https://tickets.example/wave-live", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, playlist + "?day=2");
        assertNotNull(shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    /** The home tab's live event, its screen's play button: the player plays the event's stream over the radio it stops. */
    @Test
    public void liveVideoEventPlaysItsStreamFromTheHomeTab() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        MainActivity main = openMain();
        shadowOf(main.listenApp).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION); // the listener allowed it
        main.changeStation(main.listenApp.initFeed.getStation("twagold"), false);
        await(() -> main.listenApp.isPlaying());
        VideoEventActivity event = openEvent(main, "Live from the Harbour");
        assertEquals(View.VISIBLE, event.findViewById(IdRes.lytLive).getVisibility());

        event.findViewById(IdRes.imgPlayEvent).performClick();
        Intent watch = shadowOf(event).getNextStartedActivityForResult().intent;
        VideoPlayerActivity player = next(event, VideoPlayerActivity.class);
        assertFalse(main.listenApp.isPlaying());
        // no cast device: the player's cast button is set up, with no session
        assertNull(player.castContext.getSessionManager().getCurrentSession());
        Menu actions = ((Toolbar) player.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        MediaRouteActionProvider castButton = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(actions.findItem(IdRes.media_route_menu_item));
        assertTrue(castButton.getRouteSelector().hasControlCategory(CastMediaControlIntent.categoryForCast("CC1AD845")));
        assertTrue(play(() -> player.localPlayer.getPlaybackState() == Player.STATE_READY && player.localPlayer.isPlaying()));
        assertTrue(play(() -> player.localPlayer.getAudioDecoderCounters().renderedOutputBufferCount > 0)); // its audio went through the device's decoder
        assertTrue(local.hlsRequests.contains("/hls/live/801.m3u8"));
        assertTrue(local.hlsRequests.stream().anyMatch(p -> p.matches("/hls/live/801/\\d+\\.ts")));

        // Back from watching the live event, the event's promo opens.
        shadowOf(event).receiveResult(watch, Activity.RESULT_OK, null);
        VideoPromoActivity promo = next(event, VideoPromoActivity.class);
        assertTrue(shows(promo, "Thanks for watching Live from the Harbour"));
    }

    /** A highlight, from the live event's other events: it plays to its end and its screen closes. */
    @Test
    public void highlightVideoClosesAtItsEnd() throws Exception {
        VideoEventActivity live = openEvent(openMain(), "Live from the Harbour");
        tagged(live.getWindow().getDecorView(), VideoEventItem.class, e -> e.id == 803).performClick();
        VideoEventActivity concert = next(live, VideoEventActivity.class);
        tagged(concert.getWindow().getDecorView(), EventsVideo.class, v -> true).performClick();
        VideoPlayerActivity player = next(concert, VideoPlayerActivity.class);
        assertTrue(play(player::isFinishing));
        assertTrue(local.hlsRequests.contains("/hls/vod/v803.m3u8"));
        assertTrue(player.localPlayer.getAudioDecoderCounters().renderedOutputBufferCount >= 3 * LocalServer.SEGMENT_FRAMES); // all of it
    }

    /** A highlight left for a while (home, then back) goes on from where it was, not from its start. */
    @Test
    public void highlightVideoKeepsItsPlaceOverPauseAndResume() throws Exception {
        VideoEventActivity live = openEvent(openMain(), "Live from the Harbour");
        tagged(live.getWindow().getDecorView(), VideoEventItem.class, e -> e.id == 803).performClick();
        VideoEventActivity concert = next(live, VideoEventActivity.class);
        tagged(concert.getWindow().getDecorView(), EventsVideo.class, v -> true).performClick();
        VideoPlayerActivity player = next(concert, VideoPlayerActivity.class);
        assertTrue(play(() -> player.localPlayer.getCurrentPosition() > 1500));
        long left = player.localPlayer.getCurrentPosition();

        controller(player).pause().stop();
        controller(player).restart().resume();
        assertTrue(player.localPlayer.getCurrentPosition() + " < " + left, player.localPlayer.getCurrentPosition() >= left); // the new player starts there
    }

    /** A live event whose stream has no assets has no address to play: no player, nothing asked for, the screen stays. */
    @Test
    public void liveEventWithoutAssetsBuildsNoPlayer() throws Exception {
        serve();
        api.videoBaseUrl = null;
        VideoEventActivity event = openEvent(next(launch(), MainActivity.class), "Live from the Harbour");
        event.findViewById(IdRes.imgPlayEvent).performClick();
        VideoPlayerActivity player = next(event, VideoPlayerActivity.class);
        play(() -> false);
        assertNull(player.localPlayer);
        assertFalse(player.isFinishing());
        assertTrue(local.hlsRequests.isEmpty());
    }

    /** Taps the home tab's button of the event. */
    private static VideoEventActivity openEvent(MainActivity main, String title) throws Exception {
        await(() -> tagged(main.getWindow().getDecorView(), VideoEventItem.class, e -> e.title.equals(title)) != null);
        tagged(main.getWindow().getDecorView(), VideoEventItem.class, e -> e.title.equals(title)).performClick();
        VideoEventActivity event = next(main, VideoEventActivity.class);
        assertTrue(shows(event, title));
        return event;
    }

    /** The first view under the root whose tag is an item of the type that matches. */
    private static <T> View tagged(View root, Class<T> type, Predicate<T> match) {
        if (type.isInstance(root.getTag()) && match.test(type.cast(root.getTag()))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = tagged(((ViewGroup) root).getChildAt(i), type, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main thread with the clock moving, as the video player's thread waits on it, for up to 30 s or until the condition holds. */
    private static boolean play(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Nothing in the app opens the search screen: the test opens it as the system's search dialog would. */
    @Test
    public void searchScreenShowsItsTabs() throws Exception {
        MainActivity main = openMain();
        main.startActivity(new Intent(main, SearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "gold"));
        SearchActivity search = next(main, SearchActivity.class);
        assertFalse(search.isFinishing());
        assertEquals(search.tabCount, ((TabLayout) search.findViewById(IdRes.lytTab)).getTabCount());
        // the first tab, all, holds the search's results page, which asks for a search while nothing was searched
        await(() -> shows(search.findViewById(IdRes.pgrSearch), "Search"));
    }

    @Test
    public void searchFromTheToolbarShowsTheServersMatches() throws Exception {
        MainActivity main = openMain();
        // the config turns search on: its toolbar button shows, and a tap opens the search page
        View searchButton = main.toolbar.findViewById(IdRes.menSearch);
        assertTrue(searchButton.isShown());
        searchButton.performClick();
        waitFor(() -> SearchFragment.getInstance() != null && SearchFragment.getInstance().searchView != null);
        java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();
        SearchPageManager.getInstance().addObserver((o, data) -> answered.incrementAndGet());
        SearchFragment.getInstance().searchView.setQuery("gold", true);
        // the results page, not the play bar, which may show the playing station
        View results = SearchFragment.getInstance().getView();
        waitFor(() -> shows(results, "Wave Gold"));

        assertTrue(shows(results, "Wave Gold"));
        assertFalse(shows(results, "Coastal Conversations"));

        // A show among the results lists as well. The next query waits for the first one's five
        // feeds: a feed's results that come in while its earlier load still parses are dropped.
        waitFor(() -> answered.get() >= 5);
        SearchFragment.getInstance().searchView.setQuery("coastal", true);
        waitFor(() -> shows(results, "Coastal Conversations"));
        assertTrue(shows(results, "Coastal Conversations"));
    }

    /** Nothing in the app calls startOnDemandMoreActivity yet: the test plays a served episode and opens the page as that call does. */
    @Test
    public void onDemandMorePageShowsThePlayingEpisodesShow() throws Exception {
        MainActivity main = openMain();
        waitFor(() -> main.listenApp.showsFeed.getShowItem(501) != null);
        AudiblesFeed episodes = new AudiblesFeed();
        episodes.setUrl(ListenUrls.getAudiblesUrl(main.listenApp.showsFeed.getShowItem(501)));
        episodes.load();
        main.listenApp.playAudible(episodes.getAllAudibles().get(0));

        main.startOnDemandMoreActivity();
        OnDemandMoreActivity more = next(main, OnDemandMoreActivity.class);
        assertTrue(shows(more, "Coastal Conversations"));
    }
}
