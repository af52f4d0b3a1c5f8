/*
 * Parses an XML init response into station, settings, ad call and brand items, and answers lookups
 * against the parsed stations. parseData passes the shared item objects to InitContentHandler,
 * copies its messages, user id and error flag, and then restores each multi-location station's
 * saved location. If an authorization token exists afterwards, it starts the premium status feed
 * with itself as observer and notifies its own observers from update once that feed reports.
 * Without a token it notifies them straight away. handleHeaders stores authorization details from
 * response headers, and startFeed sends the current token before each fetch.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.api.ListenUrls;
import app.streaming.Preferences;
import advert.Feed;
import okhttp3.Headers;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class InitFeed extends Feed implements Observer {
	
	private static final String TAG = InitFeed.class.getSimpleName();
	
	/**
	 * Filled in place by InitContentHandler during parseData, together with settingsItem,
	 * adCallItem and brandItem, which are passed to the handler as the same instances.
	 */
	public ArrayList<StationItem> stationItems = new ArrayList<StationItem>();
	public SettingsItem settingsItem = new SettingsItem();
	public AdCallItem adCallItem = new AdCallItem();
	public BrandItem brandItem = new BrandItem();
	/**
	 * Copied from the content handler after each successful parse.
	 */
	public String popupMessage, popupMessageId, toastMessage;
	
	/**
	 * Set by parseData only when the response carries a user id; the value "-1" counts as logged
	 * out.
	 */
	private String userId = null;
	
	/**
	 * Taken from the handler after a parse, and forced to true when parsing throws.
	 */
	public boolean error = false;
	
	public PremiumStatusFeed premiumStatusFeed = new PremiumStatusFeed();
    
	private static final String TARGETED_ADS_ENABLED_PARAM = "aw_0_req.gdpr=true";
	
	/**
	 * Compares each station's own "id" attribute, ignoring case, and stops at the first match.
	 */
	public boolean containsStation(String stationName) {
        String stationTitle = null;
        if (stationItems != null) {
            for (int j = 0; j < stationItems.size(); j++) {
            	stationTitle = stationItems.get(j).getAttribute("id");
                if (stationTitle.equalsIgnoreCase(stationName)) return true; 
            }
        }
        return false;
    }
	
	public boolean displayTargetedAds() {
		// True only when the settings' stream parameters contain the literal parameter string.
		return (settingsItem != null && settingsItem.streamParams != null && settingsItem.streamParams.contains(TARGETED_ADS_ENABLED_PARAM));
	}
	
	public String getBrandCode() {
		if (brandItem != null) return brandItem.getCode();
		else return "Unknown";
	}
	
	/**
	 * Resolves each code through getStation and keeps featured stations in list order; codes with
	 * no station are skipped.
	 */
	public ArrayList<StationItem> getFeaturedStationsByApp(ArrayList<StationListItem> list) {
		ArrayList<StationItem> stations = new ArrayList<StationItem>();
		for (StationListItem item : list) {
			StationItem station = getStation(item.stationCode);
			if (station != null && station.isFeatured()) stations.add(station);
		}
		return stations;
	}

	public StationItem getRootStation(String id) {
		// default to the first station in case we can't find stationItem
		StationItem rootStationItem = (stationItems != null && !stationItems.isEmpty()) ? stationItems.get(0) : null;
		if (stationItems != null) {
			for (int j = 0; j < stationItems.size(); j++) {
				StationItem station = stationItems.get(j);
				if (station.getRootAttribute("id").equalsIgnoreCase(id)) {
					rootStationItem = station;
				}
			}
		}
		return rootStationItem;
	}
	
	public StationItem getRootStationByName(String name) {
		// default to the first station in case we can't find rootStationItem
		StationItem rootStationItem = (stationItems != null && !stationItems.isEmpty()) ? stationItems.get(0) : null;
		if (stationItems != null) {
			for (int j = 0; j < stationItems.size(); j++) {
				StationItem station = stationItems.get(j);
				if (station.getRootAttribute("name").equalsIgnoreCase(name)) {
					rootStationItem = station;
				}
			}
		}
		return rootStationItem;
	}
	
	public SignInIncentiveItem getSignInIncentiveItem() {
		return (settingsItem != null) ? settingsItem.signInIncentiveItem : null;
	}

	/**
	 * Matches a station by its own id or, for multi-location stations, by any location id. The
	 * last match wins, and null is returned when nothing matches.
	 */
	public StationItem getStation(String id) {
        StationItem stationItem = null;
        if (stationItems != null) {
            for (int j = 0; j < stationItems.size(); j++) {
                StationItem station = stationItems.get(j);
                if (station.getAttribute("id").equalsIgnoreCase(id) || (station.hasMultipleLocations() && (station.getLocation(id) != null))) {
                	stationItem = station;
                }
            }
        }
        return stationItem;
    }
	
	/**
	 * Returns a new array snapshot, so callers can hold it while stationItems is refilled.
	 */
	public StationItem[] getStations() {
		if (stationItems == null) return null;
		StationItem[] items = new StationItem[stationItems.size()];
		stationItems.toArray(items);
		return items;
	}
	
	public ArrayList<StationItem> getStationsByAppId(String id) {
        StationItem stationItem = null;
        ArrayList<StationItem> stationsArray = new ArrayList<StationItem>();
        for (int i=0;i<stationItems.size();i++) {
        	stationItem = stationItems.get(i);
        	String appAttr = stationItem.getAttribute("app");
        	// Stations with no "app" attribute are skipped rather than compared.
        	if (appAttr != null && appAttr.equalsIgnoreCase(id)) stationsArray.add(stationItem);
        }
        return stationsArray;
    }
	
	public String getUserId() {
		return userId;
	}
	
	public PremiumStatusItem getUserPremiumStatus() {
		return premiumStatusFeed.getPremiumStatusItem();
	}
	
	@Override
	public void handleHeaders(Headers headersInfo) {
		if (headersInfo != null) {
			headersInfo.toString();
			String authToken = null;
			String authWarning = null;
			long authExpiry = 0;
			
			// Absent headers stay null, and the expiry stays 0 when missing or not a valid number
			// because the parse failure is swallowed.
			if (headersInfo.get("X-Authorization") != null) authToken = headersInfo.get("X-Authorization");
			if (headersInfo.get("X-Warning") != null) authWarning = headersInfo.get("X-Warning");
			if (headersInfo.get("X-Authorization-Expiry") != null) {
				try {
					authExpiry = Long.parseLong(headersInfo.get("X-Authorization-Expiry"));
				} catch (Exception ex) {
				}
			}
			
			// Called whenever a header set exists, even if none of the three headers were present.
			ListenMainApplication.getInstance().setAuthorizationInfo(authToken, authWarning, authExpiry);
		}
	}	
	
	public boolean hasSignInIncentiveItem() {
		return (settingsItem != null && settingsItem.signInIncentiveItem != null);
	}
	
	public boolean isUserLoggedIn() {
		return (userId != null && !userId.equals("-1"));
	}
	
	public boolean isUserPremium() {
		PremiumStatusItem premiumStatusItem = premiumStatusFeed.getPremiumStatusItem();
		return (premiumStatusItem != null && premiumStatusItem.isPremium());
	}
	
	public boolean isUserPremiumLapsed() {
		PremiumStatusItem premiumStatusItem = premiumStatusFeed.getPremiumStatusItem();
		return (premiumStatusItem != null && premiumStatusItem.isLapsed());
	}
	
	public boolean dataParsed = false;
	@Override
	public synchronized void parseData(InputSource input) {		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The content handler matches on localName, which the parser fills only when namespace-aware.
		spf.setNamespaceAware(true);
		SAXParser sp;
		try {
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities; ignore parsers that do not support these features
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			InitContentHandler sh = new InitContentHandler(stationItems, settingsItem, adCallItem, brandItem);
			xr.setContentHandler(sh);
			xr.parse(input);
			
			popupMessage = sh.getPopupMessage();
			toastMessage = sh.getToastMessage();
			popupMessageId = sh.getPopupMessageId();
			
			// A user id in the response replaces the stored one and resets the "UsedSkips" setting
			// to 100, which is saved immediately.
			if (sh.getUserId() != null) {
				userId = sh.getUserId();
				
				MainApplication mainApplication = ListenMainApplication.getInstance();
				mainApplication.settings.set("UsedSkips", 100);
				mainApplication.settings.save();
			}
			
			error = sh.getError();
			
			Preferences locationSettings = ListenMainApplication.getInstance().locationSettings;
			// For multi-location stations, restore the location saved under the root id, or fall
			// back to the station's default.
			for (int i = 0; i < stationItems.size(); i++)
			{
				StationItem currentStationItem = stationItems.get(i);
				if (currentStationItem.hasMultipleLocations() == true)
				{
					if (locationSettings.contains(currentStationItem.getRootAttribute("id")))
						currentStationItem.setCurrentStation(locationSettings.getString(currentStationItem.getRootAttribute("id")));
					else
						currentStationItem.setDefaultStation();
				}
			}
			dataParsed = true;
		} catch (ParserConfigurationException e) {
			dataParsed = false; error = true;
		} catch (SAXException e) {
			dataParsed = false; error = true;
		} catch (IOException e) {
			dataParsed = false; error = true;
		}
		
		// Runs even after a failed parse. With a token, notification waits for the premium status
		// feed to call update; without one, observers are told now.
		if (ListenMainApplication.getInstance().getAuthorizationToken() != null) startPremiumStatusFeed(this);
		else {
			setChanged();
			notifyObservers(settingsItem);
		}
		
		return;
	}
	
	public void setUserId(String id) {
		userId = id;
	}
	
	@Override
	public void startFeed() {
		// The header is removed when there is no token, so a previously set token is not sent.
		String authToken = ListenMainApplication.getInstance().getAuthorizationToken();
		if (authToken != null) replaceHeader("Authorization", authToken);
		else removeHeader("Authorization");
		
		super.startFeed();
	}
	
	public void startPremiumStatusFeed(Observer observer) {
		// Stopped first so that the feed restarts with the new settings. addObserver on
		// java.util.Observable ignores an observer that is already registered, so repeated calls
		// do not duplicate notifications.
		premiumStatusFeed.stopFeed();
		premiumStatusFeed.setMaxLoadErrors(0);
		// The feed gets no allowance for load errors and an update interval of -1.
		premiumStatusFeed.setUpdateInterval(-1);
		premiumStatusFeed.addObserver(observer);
		ListenUrls.getPremiumStatusUrl();
		premiumStatusFeed.setUrl(ListenUrls.getPremiumStatusUrl());
		premiumStatusFeed.startFeed();
	}
	
	@Override
	public void update(Observable arg0, Object arg1) {
		// Ignores every observable except the premium status feed.
		if (arg0 == premiumStatusFeed) {
			try {
				// A failure here, such as a null status item, is caught and printed, so observers
				// are still notified.
				premiumStatusFeed.getPremiumStatusItem().toString();
			} catch (Exception ex) {
				ex.getMessage();
				ex.printStackTrace();
			}
			setChanged();
			notifyObservers(settingsItem);
		}
	}
	
	public StationItem getStation(int num){
		// Indexes outside the range 0 to size minus 1 return null instead of throwing.
		if (num < stationItems.size() && num >= 0)
			return stationItems.get(num);
		else
			return null;
	}
}
