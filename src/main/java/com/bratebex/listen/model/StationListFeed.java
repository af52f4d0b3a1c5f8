/*
 * Parses a JSON array of station list items with Gson and indexes them by station code and by
 * station name. It then notifies observers with either the list or the JsonSyntaxException. Query
 * methods scan the full list. getStations and getStationsByBrand refill shared lists and return
 * them by reference, so each call overwrites what earlier callers hold. Premium-only stations
 * appear in those lists only when the app is premium. setUrl clears the code map and the loaded
 * flag before a new load.
 */
package com.bratebex.listen.model;

import app.util.IndexedHelpers;

import advert.Feed;

import com.google.gson.reflect.TypeToken;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;

public class StationListFeed extends Feed {
	private Gson gson = new Gson();
	
	/**
	 * parseData replaces this whole list rather than filling it in place.
	 */
	public ArrayList<StationListItem> stations = new ArrayList<StationListItem>();
	public ArrayList<StationListItem> displayStations = new ArrayList<StationListItem>();
	public ArrayList<StationListItem> displayBrandStations = new ArrayList<StationListItem>();
	/**
	 * Keyed by stationCode; when two items share a code, the later one wins.
	 */
	public HashMap<String, StationListItem> stationsMap = new HashMap<String, StationListItem>();
	/**
	 * Keyed by stationName; when two items share a name, the later one wins.
	 */
	public HashMap<String, StationListItem> stationsNameMap = new HashMap<String, StationListItem>();

	public boolean loaded = false;
	
	public NowPlayingItem getNowPlayingItem(String mStationName) {
		IndexedHelpers.logDebugConcat("NOW getNowPlayingItem(", mStationName, ")");
		
		NowPlayingItem nowPlayingItem = null;
		if (stationsMap.containsKey(mStationName)) {
			// Returns null when the code is unknown.
			nowPlayingItem = stationsMap.get(mStationName).toNowPlayingItem();
		}
		
		return nowPlayingItem;
	}
	
	public List<StationListItem> getPremiumStations() {
		List<StationListItem> premiumStationList = new ArrayList<StationListItem>();
		
		if (stations != null && stations.size() > 0) {
			for (StationListItem it : stations) {
				// Only the exact value 1 counts here, while getStations treats any non-zero value
				// as premium-only.
				if (it.premiumOnlyStation == 1) {
					premiumStationList.add(it);
				}
			}
		}
		
		return premiumStationList;
	}

	/**
	 * Returns the brand code of the first item, of any type, that isBrand matches, or "" when none
	 * does.
	 */
	public String getStationBrandCode(String brandCode) {
		if (stations != null && stations.size() > 0) {
			for (StationListItem it : stations) {
				if (it.isBrand(brandCode)) {
					return it.getBrandCode();
				}
			}
		}

		return "";
	}

	/**
	 * Only radio items are checked; unlike the brand lookups, a miss returns null rather than "".
	 */
	public String getStationBrandCodeByStationCode(String stationCode) {
		if (stations != null && stations.size() > 0) {
			for (StationListItem it : stations) {
				if (it.stationType.equals("radio")) {
					if (it.stationCode.equals(stationCode)) {
						return it.getBrandCode();
					}
				}
			}
		}

		return null;
	}

	public String getStationBrandName(String brandCode) {
		if (stations != null && stations.size() > 0) {
			for (StationListItem it : stations) {
				if (it.stationType.equals("radio")) {
					if (it.isBrand(brandCode)) {
						return it.stationName;
					}
				}
			}
		}

		return "";
	}

	public StationListItem getStationListItem(String mStationName) {
		return stationsMap.get(mStationName);
	}

	public StationListItem getStationListItemByName(String mStationName) {
		return stationsNameMap.get(mStationName);
	}

	public StationListItem getStationListItem(int stationId) {
		for (StationListItem it : stations) {
			if (it.stationId == stationId) {
				return it;
			}
		}
		
		return null;
	}

	public int getStationStreamDelaySecs(String mStationName) {
		// Unknown codes get a 60-second delay.
		int ss = 60;
		if (stationsMap.containsKey(mStationName)) {
			ss = stationsMap.get(mStationName).stationStreamDelay;
		}
		
		return ss;
	}
	
	public ArrayList<StationListItem> getStations() {
		if (stations != null && stations.size() > 0) {
			// Cleared only when stations is non-empty, so an empty feed returns whatever the last
			// call left.
			displayStations.clear();
			for (StationListItem it : stations) {
				if (it.stationType.equals("radio")) {
					if (it.premiumOnlyStation != 0) {
						if (ListenMainApplication.getInstance().isAppPremium()) {
							displayStations.add(it);
						}
					}
					else {
						displayStations.add(it);
					}
				}
			}
		}
		
		return displayStations;
	}

	public ArrayList<StationListItem> getStationsByBrand(String brandCode) {
		if (stations != null && stations.size() > 0) {
			displayBrandStations.clear();
			for (StationListItem it : stations) {
				if (it.isBrand(brandCode)) {
					if (it.premiumOnlyStation != 0) {
						if (ListenMainApplication.getInstance().isAppPremium()) {
							displayBrandStations.add(it);
						}
					}
					else {
						displayBrandStations.add(it);
					}
				}
			}
		}

		// Collections.sort is stable, so items with equal brandOrder keep their feed order.
		Collections.sort(displayBrandStations, new BrandComparator());

		return displayBrandStations;
	}
	
	public boolean hasStations() {
		// This can also be true from displayStations left over by an earlier getStations call.
		if ( (stations != null && stations.size() > 0) || (displayStations != null && displayStations.size() > 0)) {
			return true;
		}
		
		return false;
	}

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void parseData(InputStream is) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			Type feedType = new TypeToken<ArrayList<StationListItem>>() {
			}.getType();
			// If the result is null or empty, both maps keep their old entries, yet loaded is
			// still set.
			stations = gson.fromJson(reader, feedType);
			
			if (stations != null && stations.size() > 0) {
				stationsMap.clear();
				stationsNameMap.clear();
				for (StationListItem it : stations) {
					stationsMap.put(it.stationCode, it);
					stationsNameMap.put(it.stationName, it);
				}
			}
			
			loaded = true;
		}
		catch (JsonSyntaxException jse) {
			this.setChanged();
			this.notifyObservers(jse);

			return;
		}

		this.setChanged();
		this.notifyObservers(stations);
	}
	
	/**
	 * Only the code map is updated; the list and the name map do not see this item.
	 */
	public void setStationListItem(StationListItem stationListItem) {
		stationsMap.put(stationListItem.stationCode, stationListItem);
	}

	@Override
	public void setUrl(String url) {
		// The name map and both display lists are kept until the next successful parse.
		stationsMap.clear();
		loaded = false;
		super.setUrl(url);
	}

	public class BrandComparator implements Comparator<StationListItem> {

		@Override
		public int compare(StationListItem stationListItem, StationListItem t1) {
			// Ascending by brandOrder; Integer.compare avoids the overflow that subtracting two
			// ints could cause.
			return Integer.compare(stationListItem.brandOrder, t1.brandOrder);
		}
	}
}
