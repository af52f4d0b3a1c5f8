package com.bratebex.listen.model;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.bratebex.listen.controller.activity.AppStart;
import com.bratebex.listen.controller.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res.IdRes;
import app.ui.AudiblesFragment;
import app.ui.HomeFragment2;
import app.ui.ShowsFragment;

/** The page managers that the main screen's pages create, filled from the app's feeds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class PageManagersTest {

    @After
    public void closeScreens() {
        AppStart.closeAll();
    }

    @Test
    public void pagesListEventsShowsAndEpisodes() throws Exception {
        MainActivity main = AppStart.openMain();

        // Home: the brand's promotion blocks and the video event live now.
        AppStart.await(() -> titles(HomeFragment2.getInstance().pageManager.getItems()).contains("Live from the Harbour"));
        assertTrue(titles(HomeFragment2.getInstance().pageManager.getItems()).contains("Summer concert tickets"));

        // Shows: the shows of the default station and the on-demand video.
        main.findViewById(IdRes.lytMenuShows).performClick();
        // The shows page replaces the content frame only after the click is handled.
        AppStart.await(() -> main.getSupportFragmentManager().findFragmentById(IdRes.lytContentFrame) instanceof ShowsFragment);
        ShowsFragment shows = (ShowsFragment) main.getSupportFragmentManager().findFragmentById(IdRes.lytContentFrame);
        AppStart.await(() -> titles(shows.showPageManager.getItems()).containsAll(Arrays.asList("Summer Concert", "Coastal Conversations", "Wave Breakfast")));
        AppStart.await(() -> AppStart.shows(main, "Coastal Conversations"));

        // A podcast's, a listen-again show's and a box set's pages list their episodes.
        main.deepLinkShow(new DeepLink(DeepLinkActionType.SHOWS, "shows", "/501", null));
        AppStart.await(() -> episodes(main).contains("Lighthouse keepers"));
        assertTrue(episodes(main).contains("Surf schools"));
        main.deepLinkShow(new DeepLink(DeepLinkActionType.SHOWS, "shows", "/601", null));
        AppStart.await(() -> episodes(main).contains("Wave Breakfast Tuesday"));
        main.deepLinkShow(new DeepLink(DeepLinkActionType.SHOWS, "shows", "/701", null));
        AppStart.await(() -> episodes(main).contains("The smugglers"));
    }

    /** The titles on the show page on top. */
    private static List<String> episodes(MainActivity main) {
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        // With no fragments, or with a page on top that is not a show page, the list is empty and
        // await keeps polling.
        Fragment top = pages.isEmpty() ? null : pages.get(pages.size() - 1);
        return top instanceof AudiblesFragment ? titles(((AudiblesFragment) top).pageManager.getItems()) : new ArrayList<>();
    }

    private static List<String> titles(List<PageItem> items) {
        List<String> titles = new ArrayList<>();
        // An item may carry several parts, and each non-null part adds its title.
        for (PageItem item : items) {
            if (item.block != null) titles.add(item.block.title);
            if (item.show != null) titles.add(item.show.title);
            if (item.audible != null) titles.add(item.audible.title);
            if (item.videoEventItem != null) titles.add(item.videoEventItem.title);
            // Each element is cast to VideoEventItem; any other type throws ClassCastException.
            if (item.videoEventItems != null) for (Object e : item.videoEventItems) titles.add(((com.bratebex.listen.model.video.VideoEventItem) e).title);
            // Highlighted items are read recursively, so nested titles count as well.
            if (item.highlightedItems != null) titles.addAll(titles(item.highlightedItems));
        }
        return titles;
    }
}
