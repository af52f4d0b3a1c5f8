/*
 * Extends the main activity with a five-tab layout. The tab positions 0 to 4 map to Home,
 * Stations, Podcasts, My List and Settings, and both scrolling and page switching use that
 * mapping. initNavMenu relabels the shows tab as podcasts and shrinks the bar when the shows feed
 * is empty. switchPage swaps in a fresh root fragment and records the change for analytics,
 * history and accessibility. Tapping the tab that is already open instead unwinds its back stack
 * or scrolls it to the top.
 */
package com.bratebex.listen.controller.activity;

import android.view.View;

import app.api.Analytics;
import app.res.IdRes;
import app.ui.HomeFragment;
import app.ui.MyListFragment;
import app.ui.PodcastsFragment;
import app.ui.SettingsFragment;
import app.ui.StationsFragment;

public class MainAggregatorActivity extends MainActivity {

	@Override
	public void initNavMenu() {
		super.initNavMenu();
		showsTab.setText(listenApp.getLanguageString("main_navbar_podcasts"));
		showsTab.setContentDescription(listenApp.getLanguageString("access_podcasts_tab", "access_suffix_tab"));
		// With no shows, the later and shows entries are hidden and the weight sum drops to 3, so
		// the remaining entries share the whole bar.
		if (!listenApp.showsFeed.hasShows()) {
			navMenu.findViewById(IdRes.lytMenuLater).setVisibility(View.GONE);
			navMenu.findViewById(IdRes.lytMenuShows).setVisibility(View.GONE);
			navMenu.setWeightSum(3f);
		}
	}

	@Override
	public void scrollToTop(int pos) {
		// Any position other than 0 to 3, including negative values, falls through to Settings.
		if (pos == 0)
			HomeFragment.getInstance().scrollToTop();
		else if (pos == 1)
			StationsFragment.getInstance().scrollToTop();
		else if (pos == 2)
			PodcastsFragment.getInstance().scrollToTop();
		else if (pos == 3)
			MyListFragment.getInstance().scrollToTop();
		else
			SettingsFragment.getInstance().scrollToTop();
	}

	@Override
	public void switchPage(int pos, boolean addToStack) {
		try {
			// This must be computed before currentPage is overwritten; for example, moving from
			// page 3 to page 1 gives true.
			boolean leftOrRight = currentPage > pos;
			if (currentPage != pos) {
				currentPage = pos;
				// Only switches made with addToStack set are recorded in the history.
				if (addToStack)
					pageHistory.add(pos);
				applyStationColors();
				if (pos == 0) {
					setFragmentRoot(HomeFragment.newInstance(), pos, leftOrRight);
					Analytics.getInstance().sendEvent("menu", "tab", "home", 0);
					Analytics.getInstance().sendPageView("/home/");
					listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_home_page"));
				} else if (pos == 1) {
					setFragmentRoot(StationsFragment.newInstance(), pos, leftOrRight);
					Analytics.getInstance().sendEvent("menu", "tab", "stations", 0);
					Analytics.getInstance().sendPageView("/stations/");
					listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_shows_page"));
				} else if (pos == 2) {
					setFragmentRoot(PodcastsFragment.newInstance(), pos, leftOrRight);
					Analytics.getInstance().sendEvent("menu", "tab", "podcasts", 0);
					Analytics.getInstance().sendPageView("/podcast/");
					listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_podcasts_page"));
				} else if (pos == 3) {
					setFragmentRoot(MyListFragment.newInstance(), pos, leftOrRight);
					Analytics.getInstance().sendEvent("menu", "tab", "later", 0);
					Analytics.getInstance().sendPageView("/queue/");
					listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_my_list_page"));
				} else {
					setFragmentRoot(SettingsFragment.newInstance(), pos, leftOrRight);
					Analytics.getInstance().sendEvent("menu", "tab", "settings", 0);
					Analytics.getInstance().sendPageView("/settings/");
					listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_settings_page"));
				}
			} else {
				// A repeated tap on the current tab first pops the back stack to one entry; for
				// example, three entries means two pops. Only a tab already at its root scrolls to
				// the top.
				if (getSupportFragmentManager().getBackStackEntryCount() > 1 ) {
					while(getSupportFragmentManager().getBackStackEntryCount() > 1) {
						getSupportFragmentManager().popBackStackImmediate();
					}
				} else {
					scrollToTop(pos);
				}
			}
			// Runs after both branches; an exception at any earlier step skips it, because the
			// catch below ends the method.
			updateToolbarForBackStack(1);
		} catch (Exception e) {
		}
	}

}
