/*
 * Shows the list of all stations and keeps it current from a polling feed. onCreateView first
 * fills the page manager from the app-wide station feed so the list appears at once, then starts
 * this fragment's own feed. When that feed notifies this observer, the items are rebuilt and the
 * adapter is redrawn on the UI thread. The observer and the audio listeners are registered in
 * onResume only while the fragment is user-visible and removed in onPause, and live audio state
 * changes redraw the list.
 */
package app.ui;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationsPageManager;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;
import app.adapters.PageAdapter2;
import app.api.ListenUrls;
import app.launch.PlayerActivity;
import app.media.Logger;
import app.res.IdRes;
import app.res.LayoutRes;

import java.util.Observable;
import java.util.Observer;

public class StationsFragment extends BaseListenFragment implements Observer {

	/**
	 * Set at the end of onCreateView and cleared in onDestroyView, so it is null whenever no view
	 * exists.
	 */
	public static StationsFragment instance = null;

	public static StationsFragment getInstance() {
		return instance;
	}

	public static StationsFragment newInstance() {
		final StationsFragment f = new StationsFragment();
		final Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}

	public final StationsPageManager stationsPageManager = new StationsPageManager();

	public final StationListFeed allStationsFeed = new StationListFeed();

	public RecyclerView recyclerView;
	public PageAdapter2 stationAdapter;
	public SwipeRefreshLayout swipeRefresh;
	/**
	 * Stops any running poll first, so calling it again, as the refresh button does, restarts the
	 * feed instead of adding a second one; the aggregator setting picks which stations URL is
	 * polled.
	 */
	public void startFeed3() {
		Logger.d("startFeed()");
		allStationsFeed.stopFeed();
		allStationsFeed.setUpdateInterval(15);
		allStationsFeed.setMaxLoadErrors(0);
		if (app.isAggregator()) {
			allStationsFeed.setUrl(ListenUrls.getAggregatorAllStationsAndRelatedUrl());
			Logger.d("stationsUrl: "+ListenUrls.getAggregatorAllStationsAndRelatedUrl());
		} else {
			allStationsFeed.setUrl(ListenUrls.getAllStationsAndRelatedUrl());
			Logger.d("stationsUrl: "+ListenUrls.getAllStationsAndRelatedUrl());
		}
		allStationsFeed.startFeed();
	}

	public final View.OnClickListener onStationButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			
			// The clicked view's tag must be a StationListItem, or the cast throws.
			final StationListItem sli = (StationListItem) v.getTag();
			// A premium station picked by a non-premium user opens the premium dialog instead of
			// switching.
			if (sli.isPremium() && !app.isUserPremium()) {
				showPremiumDialog(0, sli);
			} else {
				// Aggregator builds switch by tag and brand; other builds change the station and
				// also record the item as the current station info.
				if (app.isAggregator()) {
					changeStationWithTag(app.initFeed.getRootStationByName(sli.stationName), false, null);
					switchToBrand(sli.getBrandCode());
				} else {
					changeStation(app.initFeed.getRootStationByName(sli.stationName), false);
					app.currentStationFeed.setStationListItem(sli);
					app.setCurrentStationInfo(sli);
				}
			}
		}
	};

	public final View.OnClickListener onStationMoreButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final StationListItem sli = (StationListItem) v.getTag();

			((PlayerActivity) getActivity()).startStationMoreActivity(sli.stationCode);
		}
	};
	
	
	
	@Override
	public void audioEventReceived(final AudioEvent event) {
		super.audioEventReceived(event);
		
		// Only live and live-seekable events that stop, pause or start playing redraw the list;
		// all other types and states are ignored.
		if (event.type == AudioEvent.AudioType.LIVE || event.type == AudioEvent.AudioType.LIVE_SEEKABLE) {
			switch (event.state) {
			case STOPPED:
			case PAUSED:
			case PLAYING:
				refresh();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Logger.d("STA onCreateView() MORE");
		rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_stations, container, false);
		app.sendAccessibilityEvent(app.getLanguageString("access_all_stations_page"));

		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(IdRes.swpItems);
		// The pull gesture is off; the refreshing spinner is driven only from code.
		swipeRefresh.setEnabled(false);
		
		recyclerView = (RecyclerView) rootView.findViewById(IdRes.recItems);
		
		// Fills from the app-wide feed so the list is not empty while this fragment's own feed
		// makes its first load.
		stationsPageManager.updateItems(app.allStationsFeed);

		stationAdapter = new PageAdapter2(stationsPageManager.getItems());
		stationAdapter.setStationButtonListener(onStationButtonListener);
		stationAdapter.setStationMoreButtonListener(onStationMoreButtonListener);
		
		final  LinearLayoutManager mng = new LinearLayoutManager(app);
		mng.setOrientation(LinearLayoutManager.VERTICAL);
	
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(mng);
        recyclerView.setAdapter(stationAdapter);
		
        
		startFeed3();
		
		instance = this;

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		allStationsFeed.stopFeed();
		instance = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		allStationsFeed.deleteObserver(this);
	    app.removeAudioEventListener(this);
		AimChromecast.getInstance().removeAudioEventListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// When the fragment is not user-visible, nothing is registered; the removals in onPause
		// are then harmless no-ops for the observer list.
		if (!getUserVisibleHint()) {
			return;
		}
		allStationsFeed.addObserver(this);
		AimChromecast.getInstance().addAudioEventListener(this);
	    app.addAudioEventListener(this);
	}

	public void refresh() {
		// Posted to the UI thread, because audio events may be delivered on another thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stationAdapter.notifyDataSetChanged();
			}
		});
	}
	
    public void scrollToTop() {
       Logger.d("SCR scrollToTop()");
       scrollListToTop(recyclerView);
    }	
	

	@Override
	public void update(final Observable observable, final Object data) {
		Logger.d("update()");

		if (observable == allStationsFeed) {
			Logger.d("observable == allStationsFeed");

			// Skips the update when the fragment has no view, since the views touched below would
			// be missing.
			if (rootView == null) {
				return;
			}

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						
						swipeRefresh.setRefreshing(false);
						((CardView) rootView.findViewById(IdRes.lytRefresh)).setCardBackgroundColor(app.getAppBackgroundColor());
						
						// Items are replaced only when the feed has stations, so an empty or
						// failed load keeps the list already shown.
						if (allStationsFeed.hasStations()) {
							stationsPageManager.updateItems(allStationsFeed);
							stationAdapter.notifyDataSetChanged();
						}
					} catch (final Exception e) {
					}
				}
			});
		}
	}

	public final View.OnClickListener onRefreshButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			
			// The spinner started here is stopped in update when the feed next reports.
			swipeRefresh.setRefreshing(true);
			rootView.findViewById(IdRes.lytRefresh).setVisibility(View.GONE);
			startFeed3();
		}
	};

}
