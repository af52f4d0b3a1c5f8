/*
 * Shows the locations of one station as a vertical A–Z list. When one is tapped, it saves that
 * location as the station's choice, switches playback to it and closes the hosting activity.
 * onViewCreated resolves the station from the "stationId" argument, builds the adapter from its
 * locations and tints the adapter's buttons with a darkened form of the station color.
 */
package app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RegionStationAdapter;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.StationItem;

public class AllStationsFragment extends BaseListenFragment {

	///////////////////////////////////////////////////////////////////////
	// INTERFACE VARIABLES
	///////////////////////////////////////////////////////////////////////

	public RecyclerView recyclerView;
	public RegionStationAdapter adapter;

	///////////////////////////////////////////////////////////////////////
	// MEMBER VARIABLES
	///////////////////////////////////////////////////////////////////////

	public ListenMainApplication app7;
	public StationItem station;

	///////////////////////////////////////////////////////////////////////
	// GENERAL LIFECYCLE
	///////////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutRes.fragment_all_station_region, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		app7 = ListenMainApplication.getInstance();

		// station is assigned only when arguments are present, yet the adapter setup below reads
		// it, so the fragment relies on being given a "stationId" that the feed can resolve.
		Bundle bundle = getArguments();
		if (bundle != null) {
			String stationId = bundle.getString("stationId");
			station = app7.initFeed.getStation(stationId);
		}
		
		recyclerView = view.findViewById(IdRes.recAllItems);

		adapter = new RegionStationAdapter(station.getLocationsAZ());
		// The listener field is initialized when the fragment is constructed, so it is already set
		// when it is passed here.
		adapter.setStationButtonListener(onStationButtonListener);
		// Color.parseColor takes strings such as "#RRGGBB" and throws IllegalArgumentException for
		// a format it cannot parse.
		final int parsedColor = Color.parseColor(station.getColor());
		final int darkerColor = darkenColor(parsedColor);
		adapter.setStationButtonColor(darkerColor);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	///////////////////////////////////////////////////////////////////////
	// EVENT LISTENERS
	///////////////////////////////////////////////////////////////////////

	public View.OnClickListener onStationButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The adapter's buttons carry the location key as their tag. A null tag skips the
			// switch but still closes the screen.
			String locationKey = (String) v.getTag();

			if (locationKey != null) {
				// Save location setting and switch station
				app7.locationSettings.set(station.getRootAttribute("id"), locationKey);
				app7.locationSettings.save();

				station.setCurrentStation(locationKey);
				app.stopStreaming();
				changeStationWithTag(station, false, null);
			}

			getActivity().findViewById(IdRes.root).setVisibility(View.GONE);
			getActivity().finish();
			// This is called after finish() with zero for both animations, so the activity closes
			// without a transition.
			getActivity().overridePendingTransition(0, 0);
		}
	};
}
