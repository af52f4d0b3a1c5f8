/*
 * Builds the station picker's tabs, whose number depends on the region code: three when it is
 * "GB", with a postcode search tab in the middle, and two elsewhere. getItem and getPageTitle both
 * branch on getCount, so each tab's fragment and title stay paired. Every fragment receives the
 * station id under the "stationId" argument key.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.api.ListenUrls;
import app.ui.AllStationsFragment;
import app.ui.NearRegionFragment;
import app.ui.PostcodeSearchFragment;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.StationItem;

public class StationTabsAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public StationItem station;
	public ListenMainApplication app;

    public StationTabsAdapter(FragmentManager fm, int NumberOfTabs, StationItem station) {
        // The int goes to the pager's second constructor parameter; the number of tabs actually
        // shown comes from getCount.
        super(fm, NumberOfTabs);
        this.station = station;
        this.app = ListenMainApplication.getInstance();
    }

    //Returning the fragment for the tab at the given position
    @Override
    public Fragment getItem(int position) {
		Fragment fragment;
        switch (position) {
            case 0:
				fragment = new NearRegionFragment();
                break;
            case 1:
				// In GB, position 1 is postcode search and position 2 is all stations; elsewhere,
				// position 1 is already all stations.
				if (getCount() == 3) {
					fragment = new PostcodeSearchFragment();
				} else {
					fragment = new AllStationsFragment();
				}
                break;
            case 2:
				fragment = new AllStationsFragment();
				break;
            default:
				fragment = new Fragment();
                break;
        }

        Bundle args = new Bundle();
        args.putString("stationId", station.getId());
        fragment.setArguments(args);

        return fragment;
    }

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
			case 0:
				return app.getLanguageString("tab_near_you");
			case 1:
				if (getCount() == 3) {
					return app.getLanguageString("tab_search");
				} else {
					return app.getLanguageString("tab_all_stations");
				}
			case 2:
				return app.getLanguageString("tab_all_stations");
		}

		return "";
	}

	@Override
    public int getCount() {
        String reg = ListenUrls.getRegionCode();
        if (reg.equals("GB")) {
            return 3;
        }
        return 2;
    }

}
