/*
 * Shows the "more stations" page as a vertical list of station entries with a close button, and
 * changes the playing station when an entry is tapped. onCreateView fills the inherited page
 * manager from allStationsFeed, binds it to a StationPageAdapter, shows a refresh spinner and
 * calls startFeed2(). The tap handler switches the station and records it as current on both the
 * app and its station feed. It then refreshes the home fragment and closes this fragment.
 */
package app.ui;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapters.StationPageAdapter;
import app.media.Logger;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;

public class MoreStationsFragment2 extends AllStationsFragment2 {

	///////////////////////////////////////////////////////////////////////
	// FACTORY
	///////////////////////////////////////////////////////////////////////

	public static MoreStationsFragment2 newInstance() {
		// An empty arguments bundle is attached so that getArguments() returns non-null for this
		// fragment.
		MoreStationsFragment2 fragment = new MoreStationsFragment2();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	///////////////////////////////////////////////////////////////////////
	// GENERAL LIFECYCLE
	///////////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d("STA onCreateView() ALL");

		rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_more_stations, container, false);

		app.sendAccessibilityEvent(app.getLanguageString("access_all_stations_page"));

		// Setup Close Button
		((ImageButton) rootView.findViewById(IdRes.btnClose)).setOnClickListener(onCloseButtonListener);
		((ImageButton) rootView.findViewById(IdRes.btnClose)).setContentDescription
				(app.getLanguageString("access_misc_close_button", "access_suffix_button"));

		swipeRefresh = rootView.findViewById(IdRes.swpItems);
		// Pull-to-refresh is disabled, and the layout is used only to show the loading spinner.
		swipeRefresh.setEnabled(false);

		// This is posted so that the spinner is turned on after the view has been attached and
		// laid out, not during inflation.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(true);
			}
		});

		itemsList = rootView.findViewById(IdRes.recItems);

		pageManager.updateItems(allStationsFeed);

		stationAdapter = new StationPageAdapter(pageManager.getItems());
		stationAdapter.setStationButtonListener(onStationButtonListener);

		// Setup adapter
		LinearLayoutManager layoutManager = new LinearLayoutManager(app);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// setHasFixedSize(false) lets the list's size follow changes to its contents.
		itemsList.setHasFixedSize(false);
		itemsList.setLayoutManager(layoutManager);
		itemsList.setAdapter(stationAdapter);

		// Set header text
		String headerString = this.app.getLanguageString("more_stations_header");
		setToolbarText(headerString);

		// START FEED
		startFeed2();

		return rootView;
	}

	///////////////////////////////////////////////////////////////////////
	// EVENT LISTENERS
	///////////////////////////////////////////////////////////////////////

	public View.OnClickListener onStationButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

			// Entries tag their buttons with the StationListItem. Its stationName selects the root
			// station, and its brand code is passed to changeStationWithTag.
			StationListItem sli = (StationListItem) v.getTag();
			Logger.d("STA station: " + sli.toString());
			Logger.d("STA stationName: " + sli.stationName);

			// Change station and update UI
			StationItem station = app.initFeed.getRootStationByName(sli.stationName);
			changeStationWithTag(station, false, sli.getBrandCode());

			// Set current station
			app.currentStationFeed.setStationListItem(sli);
			app.setCurrentStationInfo(sli);

			// Refresh home
			HomeFragment.getInstance().refresh();

			closeFragmentOnTop2();
		}
	};

}
