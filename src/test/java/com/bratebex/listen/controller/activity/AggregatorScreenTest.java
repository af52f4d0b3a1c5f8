/*
 * Drives the aggregator build of the app through its screens under Robolectric. Each test builds a
 * ListenApiServer with the aggregator flag set, opens MainAggregatorActivity through AppStart and
 * taps views. It then checks which fragment sits in the content frame and which texts are shown,
 * polling with AppStart.await while content loads. Two helpers walk the view tree to find the
 * featured strip and a station's tappable button. After each test, AppStart.closeAll closes the
 * screens that test opened.
 */
package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.adapters.HighlightedListAdapter;
import app.api.server.ListenApiServer;
import app.res.IdRes;
import app.ui.BrandFragment;
import app.ui.BrandShowsFragment;
import app.ui.MoreStationsFragment;
import app.ui.PodcastsFragment;

/** The aggregator version of the app (its init says appType=aggregator): brand pages, podcasts and more stations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class AggregatorScreenTest {

    @After
    public void closeScreens() {
        // Closes every screen the test opened, so the next test starts without activities left
        // over from this one.
        AppStart.closeAll();
    }

    /** The launcher, for an aggregator's init, opens MainAggregatorActivity (AppStart.next fails otherwise). */
    private static MainAggregatorActivity openAggregator() throws Exception {
        ListenApiServer api = new ListenApiServer();
        // The flag is set on the server before it is handed to openMain, which starts the app
        // against it.
        api.aggregator = true;
        return AppStart.openMain(api, MainAggregatorActivity.class);
    }

    private static Fragment top(MainActivity main) {
        // The fragment currently in the content frame; tests cast it or test its type to learn
        // which page is showing.
        return main.getSupportFragmentManager().findFragmentById(IdRes.lytContentFrame);
    }

    /** The first view under the given one that the predicate accepts. */
    private static View find(View view, java.util.function.Predicate<View> wanted) {
        // A depth-first preorder search: the view itself is tested before its children, and
        // children in index order, so the match nearest the top and leftmost wins. It returns null
        // when nothing matches.
        if (wanted.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View featuredStrip(MainActivity main) {
        // Null until a RecyclerView has a HighlightedListAdapter set, which is why callers poll
        // for it rather than reading it once.
        return find(main.getWindow().getDecorView(), v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof HighlightedListAdapter);
    }

    private static View stationButton(MainActivity main, String name) {
        // All four conditions must hold: the tag's station name matches, the view has a click
        // listener and it is shown. isShown is false if the view or any ancestor is hidden, so
        // copies on pages that are not visible are skipped.
        return find(main.getWindow().getDecorView(), v -> v.getTag() instanceof StationListItem
                && name.equals(((StationListItem) v.getTag()).getName()) && v.hasOnClickListeners() && v.isShown());
    }

    @Test
    public void stationOpensItsBrandPageAndTheBrandsShows() throws Exception {
        MainAggregatorActivity main = openAggregator();
        main.stationsTab.performClick();
        // the app's station list is reloaded with the brands once the init says aggregator; the brand page reads that one
        StationListFeed stations = ListenMainApplication.getInstance().appStationsFeed;
        // The click only happens once the button is on screen and the station's entry carries its
        // brand name, because the brand page reads that name.
        AppStart.await(() -> AppStart.scrollToShow(main, "City FM") && stationButton(main, "City FM") != null
                && stations.getStationListItem("cityfm") != null && "City FM".equals(stations.getStationListItem("cityfm").getBrandName()));
        stationButton(main, "City FM").performClick();
        AppStart.await(() -> AppStart.shows(main, "City FM shows"));

        // The cast throws ClassCastException if any other fragment is on top, which fails the test
        // at this point.
        BrandFragment brand = (BrandFragment) top(main);
        assertEquals("City FM", brand.brandName); // from the station list's brand
        AppStart.await(() -> AppStart.shows(main, "Neon Nights")); // the brand's station with what it plays, once its now playing loads

        // The id alone would match any button row, so the row is chosen by its parent also showing
        // the shows label.
        View showsRow = find(main.getWindow().getDecorView(), v -> v.getParent() instanceof ViewGroup && v.getId() == IdRes.lytButton
                && AppStart.shows((View) v.getParent(), "City FM shows"));
        showsRow.performClick();
        AppStart.await(() -> AppStart.scrollToShow(main, "City Beats"));
        assertTrue(top(main) instanceof BrandShowsFragment);
        // The brand's shows page lists only that brand's shows, so another brand's show must not
        // appear.
        assertFalse(AppStart.shows(main, "Coastal Conversations")); // another brand's show
    }

    @Test
    public void podcastsTabListsThePodcasts() throws Exception {
        MainAggregatorActivity main = openAggregator();
        // In the aggregator build the shows tab is labelled Podcasts.
        assertEquals("Podcasts", main.showsTab.getText().toString());
        main.findViewById(IdRes.lytMenuShows).performClick();
        // the featured strip at the top: the featured podcast only
        AppStart.await(() -> featuredStrip(main) != null && AppStart.shows(featuredStrip(main), "Coastal Conversations"));
        assertTrue(AppStart.shows(main, "Featured podcasts"));
        // City Beats is absent from the featured strip but appears further down in the full list,
        // reached by scrolling below.
        assertFalse(AppStart.shows(featuredStrip(main), "City Beats"));
        AppStart.await(() -> AppStart.scrollToShow(main, "City Beats"));

        assertTrue(top(main) instanceof PodcastsFragment);
        assertTrue(AppStart.shows(main, "Coastal Conversations"));
        assertFalse(AppStart.shows(main, "Wave Breakfast")); // a listen-again show, not a podcast
    }

    @Test
    public void moreStationsPageChangesTheStation() throws Exception {
        MainAggregatorActivity main = openAggregator();
        main.findViewById(IdRes.btnMoreStations).performClick();
        // Waits for both the page and a tappable station button, since the page's list loads after
        // the fragment appears.
        AppStart.await(() -> top(main) instanceof MoreStationsFragment && stationButton(main, "City FM") != null);
        assertTrue(AppStart.shows(main, "Neon Nights - Metro Club"));

        // The permission is granted before the tap that changes the station.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // the listener allowed location
        stationButton(main, "City FM").performClick();
        // Runs the pending main-thread work so the station change has finished before the current
        // station is read.
        AppStart.idle();
        assertEquals("cityfm", ListenMainApplication.getInstance().currentStation.getId());
        // One back-stack entry is left once the more-stations page has closed.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount()); // back to the home page
    }
}
