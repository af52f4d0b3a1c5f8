/*
 * Samples the device's current network and GPS state, compares it with the last sample kept in
 * preferences, and records an up or down event for each availability flag that changed.
 * recordConnectivityChange builds a ContainerConnection snapshot and loads the previous one from
 * JSON under LAST_CONTAINER_CONNECTION, or from a default dated at install time. It adds a
 * ConnectivityEvent and JourneyEvent pair for each GPS, WiFi or mobile difference, then writes the
 * new snapshot back. That stored JSON is the only state carried between calls, so each result
 * depends on the call before it.
 */
package s;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norrilor.serendipity.internal.modules.connectivity.model.ContainerConnection;
import com.norrilor.serendipity.internal.storage.model.ConnectivityEvent;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import app.analytics.storage.PreferenceStore;

import actionstore.CacheSync;

import common.StringUtils;

import common.DebugFlags;

import common.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

public class ConnectivityRecorder {

    /**
     * The stored snapshot is overwritten on each call, so a flag that flips and flips back between
     * two calls produces no event.
     */
    public void recordConnectivityChange(Context context, PreferenceStore preferences) {
        long timestamp = System.currentTimeMillis();
        int connectionType;
        int availabilityWiFi;
        int availabilityMobile;
        int availabilityGPS;
        long timeOffset;
        ContainerConnection newContainerConnection;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the snapshot gets connection type 1 and 0 for WiFi, mobile and
        // GPS, without querying any of them.
        if (activeNetworkInfo == null) {
            timeOffset = TimeUtils.getTimeZoneOffset();
            newContainerConnection = new ContainerConnection(timestamp, 1, 0, 0, 0,
                    timeOffset);
        } else {
            // Maps the active network type to a code: mobile 10, WiMAX 5, WiFi, Bluetooth and
            // Ethernet all 2, any other type 0; the value 1 only comes from the no-network branch.
            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    connectionType = 10;
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    connectionType = 5;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_BLUETOOTH:
                case ConnectivityManager.TYPE_ETHERNET:
                    connectionType = 2;
                    break;
                default:
                    connectionType = 0;
                    break;
            }

            NetworkInfo wiFiNetwork;
            wiFiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // WiFi counts as 1 only when that network is CONNECTED, whereas mobile below counts as
            // 1 whenever it is available, even if not connected.
            availabilityWiFi = (wiFiNetwork != null && wiFiNetwork.getState() == NetworkInfo.State.CONNECTED) ? 1 : 0;

            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            availabilityMobile = (mobileNetwork != null && mobileNetwork.isAvailable()) ? 1 : 0;

            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // A null LocationManager reads as GPS 0 instead of throwing.
            availabilityGPS = (locationManager != null && locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) ? 1 : 0;

            timeOffset = TimeUtils.getTimeZoneOffset();
            newContainerConnection = new ContainerConnection(timestamp, connectionType, availabilityWiFi, availabilityMobile,
                    availabilityGPS, timeOffset);
        }

        List<ConnectivityEvent> connectivityEvents = new ArrayList<>();
        List<JourneyEvent> journeyEvents = new ArrayList<>();

        ContainerConnection previousContainerConnection;

        // Missing or empty JSON means there is no earlier sample. The fallback has every flag at
        // 0, so on a first call each flag that is now 1 yields an "up" event. For example, GPS on,
        // WiFi connected and mobile unavailable gives gps up and wifi up but nothing for net.
        String lastContainerConnectionJson = preferences.prefs.getString("LAST_CONTAINER_CONNECTION", null);
        if (StringUtils.isNotEmpty(lastContainerConnectionJson)) {
            previousContainerConnection = new Gson().fromJson(lastContainerConnectionJson, ContainerConnection.class);
        } else {
            long timeFirstStart = preferences.getInstallTimestamp();
            timeOffset = TimeUtils.getTimeZoneOffset();
            previousContainerConnection = new ContainerConnection(timeFirstStart, 1, 0, 0, 0,
                    timeOffset);
        }

        // Every event from this call shares the new snapshot's timestamp and this freshly read
        // time-zone offset.
        timeOffset = TimeUtils.getTimeZoneOffset();
        long eventTime = newContainerConnection.getTimestamp();

        // Only the three availability flags are compared, so a change of connection type with
        // unchanged flags emits nothing.
        if (previousContainerConnection.getAvailabilityGPS() != newContainerConnection.getAvailabilityGPS()) {
            // previous or default availability status is not equal to current status
            // add connectivity event
            String gpsStatus = (newContainerConnection.getAvailabilityGPS() == 0) ? "down" : "up";

            connectivityEvents.add(new ConnectivityEvent("connectivity", "gps", gpsStatus, "", eventTime, timeOffset));
            String gpsStatusJourney = newContainerConnection.getAvailabilityGPS() == 0 ? "down" : "up";

            journeyEvents.add(new JourneyEvent("connectivity", "gps", gpsStatusJourney, "", "", eventTime, timeOffset));
        }

        // Event status is "down" when the new flag is 0 and "up" otherwise, the same rule as for
        // GPS.
        if (previousContainerConnection.getAvailabilityWiFi() != newContainerConnection.getAvailabilityWiFi()) {
            String wiFiStatus = (newContainerConnection.getAvailabilityWiFi() == 0) ? "down" : "up";
            connectivityEvents.add(new ConnectivityEvent("connectivity", "wifi", wiFiStatus, "", eventTime, timeOffset));

            String wifiStatusJourney = (newContainerConnection.getAvailabilityWiFi() == 0) ? "down" : "up";

            journeyEvents.add(new JourneyEvent("connectivity", "wifi", wifiStatusJourney, "", "", eventTime, timeOffset));
        }

        if (previousContainerConnection.getAvailabilityMobile() != newContainerConnection.getAvailabilityMobile()) {
            String netStatus = (newContainerConnection.getAvailabilityMobile() == 0) ? "down" : "up";
            connectivityEvents.add(new ConnectivityEvent("connectivity", "net", netStatus, "", eventTime, timeOffset));

            String netStatusJourney = (newContainerConnection.getAvailabilityMobile() == 0) ? "down" : "up";

            journeyEvents.add(new JourneyEvent("connectivity", "net", netStatusJourney, "", "", eventTime, timeOffset));
        }

        // The new snapshot is stored before the events are persisted, so if saving events throws,
        // the next call compares against this snapshot and those transitions are not emitted
        // again.
        preferences.prefs.new Editor().putString("LAST_CONTAINER_CONNECTION", new Gson().toJson(newContainerConnection, ContainerConnection.class))
                .apply();
        // Empty lists are skipped, so a call with no flag changes writes only the snapshot.
        if (StringUtils.hasItems(connectivityEvents)) {
            CacheSync.saveConnectivityEvents(context, connectivityEvents);
        }
        if (StringUtils.hasItems(journeyEvents)) {
            preferences.saveJourneyEvents(context, journeyEvents);
        }
        connectivityEvents.clear();

        journeyEvents.clear();

        int ignored = DebugFlags.value;
        System.nanoTime();
    }
}
