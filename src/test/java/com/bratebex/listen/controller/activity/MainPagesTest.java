package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res.IdRes;
import app.ui.AudiblesFragment;
import app.ui.MyListFragment;
import app.ui.PremiumDialogFragment;
import app.ui.SettingsFragment;
import app.ui.ShowsFragment;
import app.ui.StationsFragment;

/** The main screen's tab pages, opened from the nav bar, each showing what the app's feeds served. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class MainPagesTest {

    @After
    public void closeScreens() {
        AppStart.closeAll();
    }


    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(IdRes.lytContentFrame);
    }

    @Test
    public void stationsTabListsTheServedStations() throws Exception {
        MainActivity main = AppStart.openMain();
        main.stationsTab.performClick();
        AppStart.waitFor(() -> AppStart.shows(main, "The Wave"));

        assertTrue(page(main) instanceof StationsFragment);
        assertTrue(AppStart.shows(main, "The Wave"));
    }

    @Test
    public void showsTabListsTheServedShows() throws Exception {
        MainActivity main = AppStart.openMain();
        main.findViewById(IdRes.lytMenuShows).performClick();
        AppStart.waitFor(() -> AppStart.shows(main, "Coastal Conversations"));

        assertTrue(page(main) instanceof ShowsFragment);
        assertTrue(AppStart.shows(main, "Coastal Conversations"));
    }

    @Test
    public void showOpensItsEpisodes() throws Exception {
        MainActivity main = AppStart.openMain();
        main.findViewById(IdRes.lytMenuShows).performClick();
        AppStart.waitFor(() -> showButton(main.getWindow().getDecorView(), "Coastal Conversations") != null);
        showButton(main.getWindow().getDecorView(), "Coastal Conversations").performClick();
        AppStart.waitFor(() -> AppStart.scrollToShow(main, "Lighthouse keepers"));

        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AudiblesFragment));
        assertTrue(AppStart.shows(main, "Lighthouse keepers"));
    }

    @Test
    public void premiumStationStaysLockedForAnUnpaidListener() throws Exception {
        MainActivity main = AppStart.openMain();
        main.stationsTab.performClick();
        AppStart.waitFor(() -> AppStart.scrollToShow(main, "Wave Chill"));
        button(main.getWindow().getDecorView(), "Wave Chill").performClick();
        AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PremiumDialog") != null);

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("PremiumDialog") instanceof PremiumDialogFragment);
        assertFalse(ListenMainApplication.getInstance().isUserPremium());
        StationItem current = ListenMainApplication.getInstance().currentStation;
        assertNotEquals("twachill", current == null ? null : current.getId());
    }

    private static View showButton(View view, String title) {
        return button(view, title);
    }

    /** The list button for the named show or station (its tag is the row's page item or station). */
    private static View button(View view, String name) {
        Object tag = view.getTag();
        String tagName = tag instanceof PageItem && ((PageItem) tag).show != null ? ((PageItem) tag).show.getTitle()
                : tag instanceof StationListItem ? ((StationListItem) tag).getName() : null;
        if (name.equals(tagName) && view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void myListTabShowsItsThreeLists() throws Exception {
        MainActivity main = AppStart.openMain();
        main.findViewById(IdRes.lytMenuLater).performClick();
        AppStart.idle();

        MyListFragment page = (MyListFragment) page(main);
        assertEquals(3, page.pagerAdapter.getItemCount());
        assertEquals(View.VISIBLE, page.getView().findViewById(IdRes.lytTab).getVisibility());
    }

    @Test
    public void settingsTabShowsTheSettings() throws Exception {
        MainActivity main = AppStart.openMain();
        main.settingsTab.performClick();
        AppStart.idle();

        assertTrue(page(main) instanceof SettingsFragment);
        assertTrue(main.findViewById(IdRes.swiAutoplay).isShown());
        assertTrue(main.findViewById(IdRes.btnCarMode).isShown());
    }
}
