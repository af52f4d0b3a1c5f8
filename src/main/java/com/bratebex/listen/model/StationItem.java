/*
 * Holds one map of attributes per station element read through SAX. Index 0 is the root entry and
 * indexes 1 and up are locations. currentStationIdx selects the map that the getters read. It
 * starts at 0, so the root is read until setCurrentStation or setDefaultStation is called. URL
 * getters fall back to the root when the current value does not start with "http". The location
 * queries always skip the root. Every getter assumes at least one entry has been added.
 */
package com.bratebex.listen.model;

import app.streaming.Preferences;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class StationItem {
	private static final String TAG = "StationItem";
	
	/**
	 * Insertion order sets the indexes, so the first station added becomes the root.
	 */
	private ArrayList<Map<String, String>> stations;
	private int currentStationIdx = 0;

	public StationItem() {
		stations = new ArrayList<Map<String, String>>();
	}

	// Falls back to the root entry when the station has no URL of its own
	private String getUrl(String attr) {
		String attrVal = getAttribute(attr);

		if (attrVal != null && attrVal.startsWith("http")) {
			return attrVal;
		}

		return getRootAttribute(attr);
	}

	/**
	 * Elements without an id attribute are dropped; each attribute is copied under its qualified
	 * name.
	 */
	public void add(Attributes stationAttr) {
		String stationId = stationAttr.getValue("id");

		if (stationId != null) {
			Map<String, String> station = new HashMap<String, String>();

			for (int i = 0; i < stationAttr.getLength(); ++i) {
				String attrName = stationAttr.getQName(i);
				String attrVal = stationAttr.getValue(i);

				station.put(attrName, attrVal);
			}

			stations.add(station);
		}
	}

	public String getAppId() {
		return getAttribute("app");
	}

	public String getAttribute(String attribute) {
		// Returns null when the selected station lacks the attribute.
		return stations.get(currentStationIdx).get(attribute);
	}

	public String getColor() {
		String color = null;
		String attribute = getAttribute("color");

		// Accepts only "#" plus six characters, e.g. "#FF0000"; "#F00", "red" or null all end in
		// "#000000".
		if (attribute != null && attribute.startsWith("#") && attribute.length() == 7) {
			color = getAttribute("color");
		}

		// Fall back to the default color
		if (null != color){
			return color;
		}
		else {
			return "#000000";
		}

	}

	public String getDescription() {
		return getAttribute("description");
	}

	public String getHLSHqUrl() {
		return getAttribute("highQualityHLSStreamUrl");
	}

	public String getHLSLqUrl() {
		return getAttribute("lowQualityHLSStreamUrl");
	}

	public String getHeaderLogoUrl() {
		return getUrl("headerWhiteLogo");
	}

	public String getHeroUrl() {
		return getUrl("hero");
	}

	public String getHqAndroidAuto() {
		// replace changes every occurrence, e.g. ".../BMUK_Android/..." becomes
		// ".../BMUK_AndroidAuto/..."; it throws NullPointerException when highQualityStreamUrl is
		// absent, as do the other three variants.
		return getAttribute("highQualityStreamUrl").replace("BMUK_Android", "BMUK_AndroidAuto");
	}

	public String getHqChromecastUrl() {
		return getAttribute("highQualityStreamUrl").replace("BMUK_Android", "BMUK_Chromecast");
	}

	public String getHqUrl() {
		return getAttribute("highQualityStreamUrl");
	}

	public String getId() {
		return getAttribute("id");
	}

	public Map<String, String> getLocation(String id) {
		// Searches the locations only and returns the first map whose id matches, or null.
		for (int i = 1; i < stations.size(); ++i) {
			Map<String, String> station = stations.get(i);

			if (station.get("id").equals(id)) {
				return station;
			}
		}

		return null;
	}

	public ArrayList<Map<String, String>> getLocations() {
		ArrayList<Map<String, String>> validStations = new ArrayList<Map<String, String>>();

		// A location counts only if it has a highQualityStreamUrl key; the list is new each call,
		// but its maps are the stored ones.
		for (int i = 1; i < stations.size(); ++i) {
			Map<String, String> station = stations.get(i);
			if (station.containsKey("highQualityStreamUrl")) {
				validStations.add(station);
			}
		}

		return validStations;
	}

	public ArrayList<Map<String, String>> getLocationsAZ() {
		ArrayList<Map<String, String>> validStations = getLocations();

		// Case-insensitive, so "bristol" sorts before "Cardiff".
		Collections.sort(validStations, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> o1, Map<String, String> o2) {
				return (o1.get("name")).compareToIgnoreCase((o2.get("name")));
			}
		});

		return validStations;
	}

	public String getLockscreenUrl() {
		return getUrl("lockscreenUrl");
	}

	public String getLoginMessage() {
		return getAttribute("loginMessage");
	}

	public String getLogoUrl() {
		return getUrl("listenbar");
	}

	public String getLqAndroidAuto() {
		return getAttribute("lowQualityStreamUrl").replace("BMUK_Android", "BMUK_AndroidAuto");
	}

	public String getLqChromecastUrl() {
		return getAttribute("lowQualityStreamUrl").replace("BMUK_Android", "BMUK_Chromecast");
	}

	public String getLqUrl() {
		return getAttribute("lowQualityStreamUrl");
	}

	public String getName() {
		return getAttribute("name");
	}

	public String getNielsenVcid() {
		return getAttribute("stationNielsenVcid");
	}

	public String getPremiumHLSHqUrl() {
		return getAttribute("highQualityHLSPremiumStreamUrl");
	}

	public String getPremiumHLSLqUrl() {
		return getAttribute("lowQualityHLSPremiumStreamUrl");
	}

	public String getPremiumHqUrl() {
		return getAttribute("highQualityPremiumStreamUrl");
	}

	public String getPremiumLqUrl() {
		return getAttribute("lowQualityPremiumStreamUrl");
	}

	public String getPrivacyUrl() {
		return getUrl("privacyUrl");
	}

	public String getRootAttribute(String attribute) {
		return stations.get(0).get(attribute);
	}

	public String getSplashLogoUrl() {
		return getUrl("splashLogoUrl");
	}

	public ArrayList<Map<String, String>> getStations() {
		return stations;
	}

	public String getStudioEmail() {
		return getAttribute("studioEmail");
	}

	public String getTermsUrl() {
		return getUrl("termsUrl");
	}

	/**
	 * Gives the same result as isHLS: both HLS URLs must be present and start with "http".
	 */
	public boolean hasHLSUrls() {
		return getAttribute("lowQualityHLSStreamUrl") != null
			&& getAttribute("highQualityHLSStreamUrl") != null
			&& getAttribute("lowQualityHLSStreamUrl").startsWith("http")
			&& getAttribute("highQualityHLSStreamUrl").startsWith("http");
	}

	public boolean hasMultipleLocations() {
		// True once the root plus at least one location have been added.
		return (stations.size() > 1);
	}

	public boolean hasPremiumHLSUrls() {
		return getAttribute("lowQualityHLSPremiumStreamUrl") != null
			&& getAttribute("highQualityHLSPremiumStreamUrl") != null
			&& getAttribute("lowQualityHLSPremiumStreamUrl").startsWith("http")
			&& getAttribute("highQualityHLSPremiumStreamUrl").startsWith("http");
	}

	public boolean hasPremiumUrls() {
		return getAttribute("lowQualityPremiumStreamUrl") != null
			&& getAttribute("highQualityPremiumStreamUrl") != null
			&& getAttribute("lowQualityPremiumStreamUrl").startsWith("http")
			&& getAttribute("highQualityPremiumStreamUrl").startsWith("http");
	}

	public boolean isFeatured() {
		// Reads the root regardless of the current station and is true only for the exact text
		// "1".
		String attribute = getRootAttribute("stationFeatured");
		return (attribute != null && attribute.equals("1"));
	}

	public boolean isHLS() {
		String lqUrl = getAttribute("lowQualityHLSStreamUrl");
		String hqUrl = getAttribute("highQualityHLSStreamUrl");

		return (lqUrl != null && lqUrl.startsWith("http") && hqUrl != null && hqUrl.startsWith("http"));
	}

	public boolean isLocationSet() {
		Preferences mLocationSettings = ListenMainApplication.getInstance().locationSettings;
		// With only the root there is nothing to choose, so the answer is true; otherwise the
		// location preferences must contain the root id.
		if (stations.size() > 1 && ! mLocationSettings.contains(this.getRootAttribute("id"))){
			return false;
		}
		return true;
	}

	public boolean isLoginRequired() {
		String attribute = getAttribute("loginRequired");
		// Matches only the lowercase text "yes".
		return (attribute != null && attribute.equals("yes"));
	}

	public boolean isPremiumHLS() {
		String lqUrl = getAttribute("lowQualityHLSPremiumStreamUrl");
		String hqUrl = getAttribute("highQualityHLSPremiumStreamUrl");

		return (lqUrl != null && lqUrl.startsWith("http") && hqUrl != null && hqUrl.startsWith("http"));
	}

    public void setCurrentStation(String id) {
		// The root is never selectable; the last matching location wins, and an unknown id leaves
		// the selection unchanged.
		for (int i = 1; i < stations.size(); ++i) {
			if (stations.get(i).get("id").equals(id)) {
				currentStationIdx = i;
			}
		}
	}

	public void setDefaultStation() {
		// Selects the first location; with only the root present, later getters throw
		// IndexOutOfBoundsException.
		currentStationIdx = 1;
	}
	
	public String setRootAttribute(String attr, String val) {
		// Writes into the root map and returns that key's previous value, or null.
		return stations.get(0).put(attr, val);
	}

	@Override
	public String toString() {
		return "StationItem{" +
				"id=" + getId() +
				", name=" + getName() +
				'}';
	}

	public boolean isFeatured(String appId) {
		// Compares against the current station's "app" attribute, while the featured flag itself
		// comes from the root.
		if (appId != null && appId.equals(getAppId())) {
			return isFeatured();
		}

		return false;
	}

	public void add(Map<String, String> station) {
		// contains compares maps by their entries, so a map equal to a stored one is not added
		// again.
		if (this.stations != null && ! this.stations.contains(station)) {
			this.stations.add(station);
		}
	}


}
