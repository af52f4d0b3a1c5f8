/*
 * Builds the rows of the "More Stations" screen from the full station list. For apps that are not
 * aggregators, it first adds a section listing the radio stations related to each of the app's own
 * stations. It then adds an "all stations" section with every radio station. Premium stations are
 * left out unless the app is premium. Results go into one reused list that getItems returns.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;

import app.media.Logger;

/**
 * Generate "More Stations" screen items based on app station configuration.
 *
 */
public class MoreStationsPageManager {

    private ArrayList<PageItem> items = new  ArrayList<>();

    private ListenMainApplication app = ListenMainApplication.getInstance();

    /**
     * Returns the same list that updateItems clears and refills, so a caller holding it sees later
     * updates.
     */
    public ArrayList<PageItem> getItems() {
        return items;
    }

    public void updateItems(StationListFeed allStations) {
        Logger.d("MOR updateItems()");
        items.clear();

        ArrayList<StationListItem> stations = allStations.getStations();
        // With no stations at all, items stays empty and neither section is added.
        if (stations.size() > 0) {
            if (! app.isAggregator()) {
                // Show all stations related to the brand
                PageItem brandTitle = new PageItem(PageItemType.TITLE, app.getLanguageString("more_stations_something_else_header"));
                items.add(brandTitle);
                Logger.d("MOR app.appId: " + app.appId);
                ArrayList<StationListItem> brandStations = app.getAppStations();
                for (StationListItem brandStation : brandStations) {
                    Logger.d("MOR brandStation: " + brandStation.stationCode);
                    String stationCode = brandStation.stationCode;
                    StationListItem item = allStations.getStationListItem(stationCode);
                    // Brand stations missing from allStations, and a null stationRelated, are
                    // skipped.
                    if (item == null || item.stationRelated == null) {
                        continue;
                    }
                    ArrayList<StationListItem> related = item.stationRelated;
                    for (int i = 0; i < related.size(); i++) {
                        // Only related entries of type "radio" are considered. Each is looked up
                        // again in allStations, and a code missing from there is skipped.
                        if (related.get(i).stationType.equals("radio")) {
                            Logger.d("MOR station.stationCode: " + related.get(i).stationCode);
                            StationListItem station = allStations.getStationListItem(related.get(i).stationCode);
                            if (station == null) {
                                continue;
                            }

                            // Don't add premium stations if the user is not premium
                            if (! station.isPremium() || app.isAppPremium()) {
                                PageItem toAdd = new PageItem(PageItemType.STATION, station);
                                // contains relies on PageItem equality, so a station related to
                                // several brand stations is added once. The "all stations" section
                                // below does not check for duplicates.
                                if (!items.contains(toAdd)) {
                                    Logger.d("MOR add: " + station.stationCode);
                                    items.add(toAdd);
                                }
                            }
                        }
                    }
                }

                // No stations flagged up, then don't show this section
                if (items.size() == 1) {
                    items.clear();
                }
            }

            // Show the "All X Stations" section
            PageItem stationsTitle = new PageItem(PageItemType.TITLE, app.getLanguageString("more_stations_all_stations_header"));
            items.add(stationsTitle);

            // Keeps the order of allStations and adds each radio station that passes the premium
            // check.
            for (StationListItem station : stations) {
                if (station.stationType.equals("radio") && (! station.isPremium() || app.isAppPremium())) {
                PageItem toAdd = new PageItem(PageItemType.STATION, station);
                items.add(toAdd);
                }
            }
        }
    }
}
