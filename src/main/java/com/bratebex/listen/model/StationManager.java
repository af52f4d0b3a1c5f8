package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.welredor.WelredorManager;

import java.util.ArrayList;

import pk.AppUtils;

/**
 * Keeps the app's current station: selects it, moves to the next or previous station of the init
 * feed, prepares its stream in the quality the network and settings allow, and answers what kind
 * of station it is (HLS, live, premium).
 */
public class StationManager {

    private static StationManager instance = null;

    /**
     * This value is read when the instance is built. init() reads the app again once it has
     * started.
     */
    private ListenMainApplication app = ListenMainApplication.getInstance();
    private boolean hls = false;

    public static StationManager getInstance() {
        if (instance == null) {
            instance = new StationManager();
        }
        return instance;
    }

    /** Binds to the started app and selects its default station when none is current. */
    public void init() {
        app = ListenMainApplication.getInstance();
        if (app.currentStation == null) {
            setCurrentStation(app.getDefaultStation());
        } else {
            // A station that is already current is kept, and only its HLS flag is worked out
            // again.
            resetHlsInfo();
        }
    }

    public void setCurrentStation(StationItem station) {
        app.currentStation = station;
        app.setCurrentStationInfo();
        // resetHlsInfo reads app.currentStation, so it must run after the assignment above.
        resetHlsInfo();
    }

    /** Selects the station, records it as the last played one and prepares its stream. */
    public void changeStation(StationItem station, boolean autoStart) {
        if (station == null) {
            return;
        }
        setCurrentStation(station);
        WelredorManager.getInstance().trackStationPlay(app.currentStationListItem());
        app.settings.set("lastPlayedStationId", station.getId());
        // Deleting lastPlayedOd leaves the station as the only thing recorded as last played.
        app.settings.delete("lastPlayedOd");
        app.settings.save();
        app.initStream(station.getRootAttribute("name"), station.getDescription(), station.getHqUrl(), station.getLqUrl(), isHq(), autoStart);
    }

    /** Prepares the stream of the init feed's station with this id. */
    public void initStream(String stationId) {
        StationItem station = app.initFeed.getStation(stationId);
        if (station != null) {
            app.initStream(station.getRootAttribute("name"), station.getDescription(), station.getHqUrl(), station.getLqUrl(), isHq(), true);
        }
    }

    public void next() {
        move(1);
    }

    public void previous() {
        move(-1);
    }

    private void move(int step) {
        ArrayList<StationItem> stations = app.initFeed.stationItems;
        if (stations == null || stations.isEmpty()) {
            return;
        }
        int index = -1;
        if (app.currentStation != null) {
            // There is no break, so the last station with a matching id wins. With no current
            // station or no match, index stays -1.
            for (int i = 0; i < stations.size(); i++) {
                if (stations.get(i).getRootAttribute("id").equals(app.currentStation.getRootAttribute("id"))) {
                    index = i;
                }
            }
        }
        int size = stations.size();
        // Without a current index the search starts at 0 in either direction. Otherwise the index
        // wraps both ways. With 5 stations, 4 + 1 gives 0, and 0 - 1 gives (-1 % 5 + 5) % 5 = 4.
        int next = index < 0 ? 0 : ((index + step) % size + size) % size;
        // A premium-only station is passed over for an unpaid listener, as the stations tab
        // offers premium in its place; with none other free, the station stays.
        for (int tried = 0; tried < size; tried++, next = ((next + step) % size + size) % size) {
            if (!isPremiumOnlyForListener(stations.get(next))) {
                // The new station starts only if something was already playing.
                changeStation(stations.get(next), app.isPlaying());
                return;
            }
        }
    }

    /** The station's list entry is premium-only and the listener isn't premium. */
    private boolean isPremiumOnlyForListener(StationItem station) {
        StationListItem item = app.stationListItem(station.getId());
        // A station with no list entry is never treated as premium-only.
        return item != null && item.isPremium() && !app.isUserPremium();
    }

    /** High quality on WiFi, and on mobile data only when the listener asked for it. */
    public boolean isHq() {
        return AppUtils.isNetworkWiFi(app) || app.settings.getBoolean("hqOnMobileData");
    }

    public boolean isHls() {
        return hls;
    }

    /** A station is current and no on-demand item is playing in its place. */
    public boolean isLive() {
        return app.currentStation != null && app.currentOnDemand == null;
    }

    public boolean isPremium() {
        StationListItem item = app.currentStationListItem();
        return item != null && item.isPremium();
    }

    /** Works out again whether the current station streams over HLS. */
    public void resetHlsInfo() {
        StationListItem item = app.currentStation == null ? null : app.currentStationListItem();
        // HLS needs the list entry's hlsStreamEnabled to be 1 and an HLS HQ URL. Anything else,
        // including no current station, means not HLS.
        hls = item != null && item.hlsStreamEnabled == 1 && app.currentStation.getHLSHqUrl() != null;
    }
}
