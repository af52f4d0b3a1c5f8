/*
 * Builds the flat list of rows for a stations page. For a non-aggregator app it adds a large
 * heading and the app's own stations, then a section of related radio stations taken from the feed
 * with duplicates removed. An "all stations" section always follows with every radio station in
 * the feed. Premium-only stations are left out of both feed sections unless the app is premium.
 * Each updateItems rebuilds the same list object in place.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;

import app.media.Logger;

public class StationsPageManager {

    /**
     * getItems hands out this same instance, so holders see every rebuild.
     */
    private ArrayList<PageItem> items = new ArrayList<>();
    private ListenMainApplication app = ListenMainApplication.getInstance();

    public StationsPageManager() {
    }

    public ArrayList<PageItem> getItems() {
        return items;
    }

    public void updateItems(StationListFeed stationList) {
        Logger.debug("MOR updateItems()");
        items.clear();
        try {
            if (!app.isAggregator()) {
                items.add(new PageItem(PageItemType.TITLE_LARGE, app.getLanguageString("main_navbar_stations")));
                ArrayList<StationListItem> appStations = app.getAppStations();
                for (StationListItem station : appStations) {
                    items.add(new PageItem(PageItemType.STATION, station));
                }
            }
            if (stationList != null) {
                // A null or empty feed leaves only the own-stations section, or nothing for an
                // aggregator.
                if (stationList.getStations().size() > 0) {

                    if (!app.isAggregator()) {
                        // Add Something Else (Related) Stations
                        ArrayList<PageItem> relatedStations = new ArrayList<>();
                        ArrayList<StationListItem> appStations = app.getAppStations();
                        for (StationListItem brandStation : appStations) {
                            Logger.debug("MOR brandStation: " + brandStation.stationCode);
                            // App stations or related stations missing from the feed, and a null
                            // stationRelated, are skipped.
                            StationListItem appStation = stationList.getStationListItem(brandStation.stationCode);
                            if (appStation == null || appStation.stationRelated == null) {
                                continue;
                            }
                            for (StationListItem station : appStation.stationRelated) {
                                // Only radio entries are used, and each is looked up again in the
                                // feed so that its full record and premium flag come from there.
                                if (station.stationType.equals("radio")) {
                                    Logger.debug("MOR station.stationCode: " + station.stationCode);
                                    StationListItem item = stationList.getStationListItem(station.stationCode);
                                    if (item == null) {
                                        continue;
                                    }
                                    if (item.isPremium() && !app.isAppPremium()) {
                                        continue;
                                    }
                                    PageItem pageItem = new PageItem(PageItemType.STATION, item);
                                    // Duplicates across several app stations are dropped through
                                    // contains, which depends on PageItem's equals.
                                    if (!relatedStations.contains(pageItem)) {
                                        Logger.debug("MOR add: " + item.stationCode);
                                        relatedStations.add(pageItem);
                                    }
                                }
                            }
                        }
                        // The header is added only when at least one related station survived the
                        // filters.
                        if (relatedStations.size() > 0) {
                            items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("more_stations_something_else_header")));
                            items.addAll(relatedStations);
                        }
                    }

                    // Add All Stations
                    items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("more_stations_all_stations_header")));
                    // Stations already shown above are listed again here; no check is made against
                    // earlier sections.
                    for (StationListItem item : stationList.getStations()) {
                        if (item.stationType.equals("radio")) {
                            if (item.isPremium() && !app.isAppPremium()) {
                                continue;
                            }
                            PageItem pageItem = new PageItem(PageItemType.STATION, item);
                            items.add(pageItem);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception stops the rebuild, and items keeps whatever was added before the
            // failure.
            ex.printStackTrace();
        }
    }

}
