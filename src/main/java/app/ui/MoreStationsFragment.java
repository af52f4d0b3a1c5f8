/*
 * Builds a vertical station list from the inherited allStationsFeed and pageManager, with a close
 * button and a toolbar title, then starts the feed with startFeed2. It replaces the inherited
 * onCreateView without calling it. Each station row carries its StationListItem as the view tag.
 * onStationButtonListener reads that tag to switch playback, record the current station in the
 * app, refresh HomeFragment and unwind the back stack.
 */
package app.ui;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.StationPageAdapter;
import app.launch.PlayerActivity;
import app.media.Logger;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.model.StationListItem;

/**
 * Station list screen built on AllStationsFragment2; tapping a station switches playback to it and returns to
 * the first back stack entry.
 */
public class MoreStationsFragment extends AllStationsFragment2 {
	
	/**
	 * The arguments bundle is always empty; the screen reads its data from AllStationsFragment2 fields and the
	 * app, not from arguments.
	 */
	public static MoreStationsFragment newInstance() {
		MoreStationsFragment fragment = new MoreStationsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	

		Logger.d("STA onCreateView() BRAND");
        
		// rootView, swipeRefresh, itemsList, pageManager and stationAdapter are inherited fields
		// that this method fills in.
		this.rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_more_stations, container, false);
		
		// The page name is announced to accessibility services when the view is created.
		app.sendAccessibilityEvent(app.getLanguageString("access_all_stations_page"));

		// Set up the close button
		((ImageButton)rootView.findViewById(IdRes.btnClose)).setOnClickListener(this.onCloseButtonListener);		
		((ImageButton)rootView.findViewById(IdRes.btnClose)).setContentDescription(app.getLanguageString("access_misc_close_button", "access_suffix_button"));

		// Setup the refresh layout, recycler and adapter
        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(IdRes.swpItems);
        this.swipeRefresh.setEnabled(false);
        // The spinner is shown on every creation, without checking whether the feed already has
        // items.
        this.swipeRefresh.post(new Runnable() {
        	@Override
            public void run() {
                MoreStationsFragment.this.swipeRefresh.setRefreshing(true);
            }
        });
		
        this.itemsList = (RecyclerView) this.rootView.findViewById(IdRes.recItems);
		
		// Items come from the feed as it stands when the view is created. startFeed2 runs only
		// after itemsList and stationAdapter have been assigned.
		this.pageManager.updateItems(this.allStationsFeed);
		this.stationAdapter = new StationPageAdapter(this.pageManager.getItems());
		
		this.stationAdapter.setStationButtonListener(this.onStationButtonListener);

	    // Setup the layout and adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(app);      
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.itemsList.setHasFixedSize(false);
        this.itemsList.setLayoutManager(layoutManager);
        this.itemsList.setAdapter(this.stationAdapter);
        
        // The inherited toolbar title is set to the localized header for this screen.
        this.setToolbarText(app.getLanguageString("more_stations_header"));
        this.startFeed2();
		
		return this.rootView;
	}

	
	public View.OnClickListener onStationButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View button) {
            button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // The adapter must tag each station button with a StationListItem; any other tag type
            // fails this cast.
            StationListItem station = (StationListItem) button.getTag();

            Logger.d("STA station: " + station.toString());
            Logger.d("STA stationName: " + station.stationName);

            // The station to play is looked up in initFeed by the item's stationName and passed
            // with the item's brand code.
            changeStationWithTag(MoreStationsFragment.this.app.initFeed.getRootStationByName(station.stationName), false, station.getBrandCode());
            
            // The current station feed and the app's current station info are both set to the
            // tapped item before HomeFragment is refreshed.
            MoreStationsFragment.this.app.currentStationFeed.setStationListItem(station);
            MoreStationsFragment.this.app.setCurrentStationInfo(station);
            
            HomeFragment.getInstance().refresh();
            
            // Pop the back stack down to a single entry
            while(PlayerActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            	PlayerActivity.getInstance().getSupportFragmentManager().popBackStackImmediate();
            }
            
        }
    };
}
