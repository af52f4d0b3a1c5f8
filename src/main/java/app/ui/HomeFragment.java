/*
 * Builds the home screen's vertical station and show feed and reacts to taps on its items. When
 * the view is created, and the application and its blocks feed exist, a page manager turns
 * featured stations, highlighted blocks and regular blocks into page items. The adapter shows
 * those items, and the fragment's click listeners are wired into it. `refresh` and station taps
 * rebuild the same items and redraw the list. Show taps either pass through an age gate or open an
 * `AudiblesFragment` on top.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.AgeGateActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.HomeAggregatorPageManager;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.view.SpeedLinearLayoutManager;

import app.adapters.HomeAdapter;
import app.res.IdRes;
import app.res.LayoutRes;

import java.util.ArrayList;

public class HomeFragment extends HomeFragment2 {

	/**
	 * Holds the fragment whose view was created most recently. It stays null until the first
	 * `onCreateView`, and nothing shown here clears it.
	 */
	public static HomeFragment instance = null;
	
	public static HomeFragment getInstance() {
		return instance;
	}

	/**
	 * Arguments are an empty Bundle, so no state is passed in through them.
	 */
	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public HomeFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// `attachToRoot` is false because the fragment manager attaches the returned view itself.
		rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_home, container, false);
		
		// Without the application or its blocks feed, the bare inflated layout is returned with no
		// list set up.
		if (app != null && app.blocksFeed != null) {
			
			app.setCurrentStationInfo();
			
			recyclerView = (RecyclerView) rootView.findViewById(IdRes.recItems);
	
			pageManager = new HomeAggregatorPageManager();
			// The three sources are passed in this order: featured stations, highlighted blocks,
			// regular blocks. `refresh` and the station listener repeat the same call so the list
			// is always built the same way.
			pageManager.updateItems(app.getFeaturedStations(), app.blocksFeed.getHighlightedBlocks(), app.blocksFeed.getBlocks());
			adapter = new HomeAdapter(pageManager.getItems());
			adapter.setMoreStationsButtonListener(onMoreStationsButtonListener);
			adapter.setStationButtonListener(onStationButtonListener);
			adapter.setStationMoreListener(onStationMoreButtonListener);
			adapter.setMessageStationButtonListener(onMessageStationButtonListener);
			adapter.setPlaylistButtonListener(onPlaylistButtonListener);
			adapter.setPromoGenericButtonListener(onPromoGenericButtonListener);
			adapter.setPromoAudioButtonListener(onPromoAudioButtonListener);
			adapter.setPromoTopCloseButtonListener(onPromoTopCloseButtonListener);
			adapter.setPromoPremiumButtonListener(onPremiumButtonListener);
			adapter.setShowButtonListener(onShowButtonListener);
			adapter.setPromoListListener(promoListListener);
			adapter.setAudibleButtonListener(onOptionsButtonListener);
			adapter.setPlayButtonListener(onPlayButtonListener);
			adapter.setViewAllButtonListener(onViewAllButtonListener);
			adapter.setVideoEventButtonListener(onVideoEventButtonListener);
			adapter.setAdSize(getAdSize());
			// This must come before `setAdapter`, because RecyclerView refuses to change stable-id
			// mode once the adapter has registered observers.
			adapter.setHasStableIds(true);

			LinearLayoutManager layoutManager = new SpeedLinearLayoutManager(app);
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

			recyclerView.setHasFixedSize(false);
			recyclerView.setLayoutManager(layoutManager);
			// A zero change duration makes `notifyDataSetChanged` redraws swap content without a
			// cross-fade.
			recyclerView.getItemAnimator().setChangeDuration(0);
	
			// On first display, start one item down and scroll back up to reveal the top promo
			if (!app.isPromoDisplayed()) {
				// The flag is set first, so every later view creation skips this intro scroll.
				app.setPromoDisplayed(true);
				recyclerView.scrollToPosition(1);
				// The 500 ms delay lets the list lay out at position 1 before the smooth scroll
				// back to position 0 begins.
				recyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						recyclerView.smoothScrollToPosition(0);
					}
				}, 500);
	
			}
			// The adapter is attached after `scrollToPosition`; RecyclerView keeps the pending
			// position and applies it on the first layout.
			recyclerView.setAdapter(adapter);
		}

		// Assigned whether or not the list was built.
		instance = this;
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		getUserVisibleHint();
	}

	@Override
	public void refresh() {
		// Refresh may be called from a background thread, so list updates are posted to the UI
		// thread; a detached activity skips the refresh, and any exception in the update is swallowed.
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A missing application or stations feed leaves the list as it was.
					if (app != null && app.appStationsFeed != null) {
						ArrayList<StationListItem> stations = app.getFeaturedStations();
						pageManager.updateItems(stations, app.blocksFeed.getHighlightedBlocks(), app.blocksFeed.getBlocks());
						adapter.notifyDataSetChanged(true);
					}
				} catch (Exception e) {}
			}
		});
	}

	public View.OnClickListener onMoreStationsButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MoreStationsFragment moreStationsFragment = MoreStationsFragment.newInstance();
			// Opens the full station list as a new fragment on top of this one.
			addFragmentOnTop2(moreStationsFragment, false);
		}
	};

	public View.OnClickListener onStationButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	
			// The adapter must have tagged the tapped view with its `StationListItem`.
			StationListItem stationListItem = (StationListItem) v.getTag();
			
			// A premium station tapped by a non-premium user opens the premium dialog instead of
			// switching station.
			if (stationListItem.isPremium() && !app.isUserPremium()) {
				showPremiumDialog(0, stationListItem);
			} else {
				// The station to play is looked up by name among the init feed's root stations,
				// not taken from the tapped item.
				changeStationWithTag(app.initFeed.getRootStationByName(stationListItem.stationName), false, null);
				
				// The page is rebuilt right after the change so that items built from the featured
				// stations reflect the new station.
				pageManager.updateItems(app.getFeaturedStations(), app.blocksFeed.getHighlightedBlocks(), app.blocksFeed.getBlocks());
				adapter.notifyDataSetChanged(true);
				
				switchToBrand(stationListItem.getBrandCode());
			}
		}
	};


	public View.OnClickListener onShowButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			PageItem data = (PageItem) v.getTag();
			
			// An adults-only show needs the `AgeOver18` setting to be present. Otherwise
			// `AgeGateActivity` is started with the show title, and its result comes back to this
			// fragment under request code 1239.
			if (data.show.isAdultsOnly() && !app.settings.contains("AgeOver18")) {
				Intent intentWarn = new Intent(getActivity(),AgeGateActivity.class);
				intentWarn.putExtra("showName", data.show.title);
				startActivityForResult(intentWarn, 1239);
			} else {
				
				// `SHOW` items open with the row's background image passed to
				// `addFragmentOnTopShow`; every other type opens with a fade and the fragment's
				// own animation turned off.
				if (data.type == PageItemType.SHOW) {
								
					// Requires the tapped view's parent to be a RelativeLayout that contains
					// `imgShowBack`.
					RelativeLayout parentLayout = (RelativeLayout)v.getParent();
					ImageView imgShowBack = (ImageView)parentLayout.findViewById(IdRes.imgShowBack);
					
					AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
					audiblesFragment.setShow(data.show);
					if (host != null) {
						((MainActivity) host).addFragmentOnTopShow(audiblesFragment, imgShowBack);
					}
					
				} else {
					AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
					audiblesFragment.setAnimEnabled(false);
					audiblesFragment.setShow(data.show);
					if (host != null) {
						((MainActivity) host).addFragmentOnTopWithFade(audiblesFragment, false);
					}
				}
			}
		}
	};

}
