/*
 * Shows the premium upsell as a fragment: premium info on a black background, a carousel of
 * premium stations starting at the given station, and a header chosen by showSkips. It registers
 * itself with RevenueCatManager while its view exists and removes itself in onDestroyView. The
 * accessibility description of the root is also written into a text view as both its text and its
 * description.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.StationListItem;

import java.util.ArrayList;
import java.util.List;

public class PremiumDialogFragment extends PremiumBaseFragment {

	///////////////////////////////////////////////////////////////////////
	// MEMBER VARIABLES
	///////////////////////////////////////////////////////////////////////

	public StationListItem stationItem;
	/**
	 * When true, the skips header is shown instead of the stations header. It stays false when the
	 * one-argument factory is used.
	 */
	public boolean showSkips;

	///////////////////////////////////////////////////////////////////////
	// GENERAL LIFECYCLE
	///////////////////////////////////////////////////////////////////////

	public static PremiumDialogFragment newInstance(StationListItem stationItem) {
		return new PremiumDialogFragment(stationItem);
	}

	public static PremiumDialogFragment newInstance(StationListItem stationItem, boolean showSkips) {
		return new PremiumDialogFragment(stationItem, showSkips);
	}

	public PremiumDialogFragment(StationListItem stationItem) {
		super();
		// app is set in the constructor, before onCreateView reads its feeds.
		this.app = ListenMainApplication.getInstance();
		this.stationItem = stationItem;
	}

	public PremiumDialogFragment(StationListItem stationItem, boolean showSkips) {
		super();
		this.app = ListenMainApplication.getInstance();
		this.stationItem = stationItem;
		this.showSkips = showSkips;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.fragment_premium, container, false);

		//////////////////////////////////////////////
		// SETUP PREMIUM INFO
		//////////////////////////////////////////////
		int bgColor = getResources().getColor(ColorRes.black);
		bindPremiumInfo(bgColor);

		//////////////////////////////////////////////
		// SETUP STATION CAROUSEL
		//////////////////////////////////////////////
		List<StationListItem> carouselList = app.appStationsFeed.getPremiumStations();
		// Premium stations from the app's own feed are preferred. When that list is null or empty,
		// the all-stations feed is used instead.
		if ((carouselList == null) || (carouselList.size() == 0)) {
			carouselList = app.allStationsFeed.getPremiumStations();
		}
		// The list is copied into a new ArrayList, so the carousel works on its own list rather
		// than the feed's.
		carouselList = new ArrayList<StationListItem>(carouselList);
		// indexOf matches with equals and gives -1 when the station is not in the list. For
		// example, the third entry gives a start index of 2.
		setupCarousel(new ArrayList<Object>(carouselList), carouselList.indexOf(stationItem));

		//////////////////////////////////////////////
		// SETUP HEADER TEXT
		//////////////////////////////////////////////
		TextView txtPremiumDialogHeader = rootView.findViewById(IdRes.txtPremiumDialogHeader);
		PremiumInfoItem premiumInfo = app.premiumInfoFeed.getPremiumInfoItem();
		txtPremiumDialogHeader.setText(showSkips ? premiumInfo.premiumHeaderSkips : premiumInfo.premiumHeaderStations);

		// This is paired with removeEventListener in onDestroyView, so the manager holds this
		// fragment only while its view exists.
		RevenueCatManager.getInstance().addEventListener(this);

		rootView.setContentDescription(getAccessibilityText(app.getLanguageString("access_premium_stations_info")));

		TextView txtAcc = rootView.findViewById(IdRes.txtAcc);
		// txtAcc gets the same text as both its description and its visible text.
		txtAcc.setContentDescription(rootView.getContentDescription());
		txtAcc.setText(rootView.getContentDescription());

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		RevenueCatManager.getInstance().removeEventListener(this);
	}
}
