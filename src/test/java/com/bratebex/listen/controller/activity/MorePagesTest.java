package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import app.api.ListenUrls;
import app.res.IdRes;
import app.ui.SearchFragment;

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
    }

    @Test
    public void liveVideoEventOpensThePlayer() throws Exception {
        MainActivity main = openMain();
        waitFor(() -> VideoManager.getInstance().getFirstFeaturedEvent() != null);
        VideoEventItem live = VideoManager.getInstance().getFirstFeaturedEvent();
        main.startActivity(new Intent(main, VideoEventActivity.class).putExtra("videoEventItem", live));
        VideoEventActivity event = next(main, VideoEventActivity.class);
        assertTrue(shows(event, "Live from the Harbour"));
        assertEquals(View.VISIBLE, event.findViewById(IdRes.lytLive).getVisibility());

        event.findViewById(IdRes.imgPlayEvent).performClick();
        Intent watch = shadowOf(event).getNextStartedActivityForResult().intent;
        assertEquals(live.id, ((VideoEventItem) watch.getSerializableExtra("videoEventItem")).id);
        // The player gets its cast context, finds no cast device and sets up its screen and the action bar's cast button.
        VideoPlayerActivity player = next(event, VideoPlayerActivity.class);
        assertFalse(shows(player, "Cast context error"));
        assertNotNull(player.playerView);
        assertNull(player.castContext.getSessionManager().getCurrentSession());
        Menu actions = ((Toolbar) player.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        MediaRouteActionProvider castButton = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(actions.findItem(IdRes.media_route_menu_item));
        assertTrue(castButton.getRouteSelector().hasControlCategory(CastMediaControlIntent.categoryForCast("CC1AD845")));

        // Back from watching the live event, the event's promo opens.
        shadowOf(event).receiveResult(watch, Activity.RESULT_OK, null);
        VideoPromoActivity promo = next(event, VideoPromoActivity.class);
        assertTrue(shows(promo, "Thanks for watching Live from the Harbour"));
    }

    /** Nothing in the app opens the search screen: the test opens it as the system's search dialog would. */
    @Test
    public void searchScreenShowsItsTabs() throws Exception {
        MainActivity main = openMain();
        main.startActivity(new Intent(main, SearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "gold"));
        SearchActivity search = next(main, SearchActivity.class);
        assertFalse(search.isFinishing());
        assertEquals(search.tabCount, ((TabLayout) search.findViewById(IdRes.lytTab)).getTabCount());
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
