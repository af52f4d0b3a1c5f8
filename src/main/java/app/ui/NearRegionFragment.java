/*
 * Shows which regional variants of the current station are near the user and lets them pick one.
 * onCreateView resolves the station from the stationId argument and subscribes this fragment to
 * nearFeed. onViewCreated builds the list and, if fine-location permission is held, asks the fused
 * location client for the last known location; otherwise it shows a card that requests the
 * permission. A found location starts the feed with coordinates, and a failed lookup falls back to
 * the Wi-Fi IP address. Each feed result reaches update, which maps region names onto the
 * station's location entries for the adapter, and tapping a region saves it, switches station and
 * closes the activity.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RegionStationAdapter;
import app.api.ListenUrls;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.NearStationFeed;
import com.bratebex.listen.model.StationItem;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class NearRegionFragment
        extends BaseListenFragment
        implements Observer {

    // interface

    public View.OnClickListener onStationButtonListener = new View.OnClickListener() {
        // Each row button carries its region name as the view tag. With a name, the choice is
        // stored in location settings under the station's id attribute and made current, streaming
        // is stopped, and the station restarts with that region. Without a name nothing changes,
        // but the activity still closes.
        public void onClick(View v) {
            String regionName;
            regionName = (String)v.getTag();
            if (regionName != null) {
                listenApp.locationSettings.set(station.getRootAttribute("id"),regionName);
                listenApp.locationSettings.save();
                station.setCurrentStation(regionName);

                // stop the stream
                app.stopStreaming();

                // change station
                changeStationWithTag(station, false, null);
            }

            // hide our layout
            getActivity().findViewById(IdRes.root).setVisibility(View.GONE);

            // close the activity
            getActivity().finish();
            // Zero enter and exit animations make the close instant, which matches the root view
            // having just been hidden.
            getActivity().overridePendingTransition(0, 0);
        }
    };

    public View.OnClickListener onGrantAccessButtonListener = new View.OnClickListener() {
        // Asks for fine location with request code 1, the only code onRequestPermissionsResult
        // acts on to continue the location lookup.
        public void onClick(View v) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            } else {
                // No explanation needed, we can request the permission.

                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }
    };

    // fields
    public ListenMainApplication listenApp;
    /**
     * Set in onCreateView from the stationId argument and read by onViewCreated, both feed URLs
     * and update, so the fragment needs that argument to work.
     */
    public StationItem station;
    /**
     * The same list object is handed to the adapter; update clears it and refills it in place with
     * the location maps of the regions the feed names.
     */
    public ArrayList<Map<String,String>> stationLocations = new ArrayList<>();
    /**
     * Owned by this fragment: onCreateView subscribes to it, onDestroyView unsubscribes and stops
     * it.
     */
    public NearStationFeed nearFeed = new NearStationFeed();
    public RecyclerView recyclerView;
    public RegionStationAdapter stationAdapter;
    public FusedLocationProviderClient locationClient;
    public LinearLayout grantLocationLayout;
    public CardView regionStationCard;

    // ********************************
    // ***** default constructors *****
    // ********************************

    public NearRegionFragment() {
        super();
    }

    // ********************************
    // ***** lifecycle functions  *****
    // ********************************

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        String stationId;

        // store the current application context
        listenApp = ListenMainApplication.getInstance();

        // observe the feed
        nearFeed.addObserver(this);

        // instantiate the location client
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // retrieve the station ID
        Bundle args = getArguments();
        // Without arguments station stays unset, and onViewCreated reads its colour, so callers
        // must supply stationId.
        if (args != null) {
            stationId = args.getString("stationId");
            station = listenApp.initFeed.getStation(stationId);
        }

        // inflate the layout for this fragment
        return inflater.inflate(LayoutRes.fragment_near_region, container, false);
    }

    @Override
    public void onDestroyView() {
        // stop observing the feed; onCreateView observes it again and onViewCreated restarts it
        nearFeed.deleteObserver(this);
        nearFeed.stopFeed();
        super.onDestroyView();
    }

    /**
     * Acts only on request code 1 from the grant card. When the permission is granted, the prompt
     * is swapped for the list and the same last-location lookup as in onViewCreated runs; a denial
     * leaves the prompt in place.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        grantLocationLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // get our last known location
                        locationClient
                                .getLastLocation()
                                .addOnSuccessListener(getActivity(), new OnSuccessListener() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                Location location;
                                                location = (android.location.Location)o;
                                                // getLastLocation can succeed with no cached
                                                // location; in that case no feed is started and the
                                                // list stays empty.
                                                if (location != null) {
                                                    // Cached on the application object, so the fix is
                                                    // shared state beyond this fragment.
                                                    listenApp.currentLocation = location;
                                                    startNearStationFeed(listenApp.currentLocation.getLatitude(),
                                                            listenApp.currentLocation.getLongitude());
                                                }
                                            }
                                        }
                                )
                                .addOnFailureListener(
                                        getActivity(),
                                        new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // When the location task fails, the device's Wi-Fi
                                                // IPv4 address is used instead, and
                                                // startNearStationFeedIp decides whether it is worth
                                                // sending.
                                                WifiManager wifiMgr;
                                                WifiInfo wifiInfo;
                                                wifiMgr = (WifiManager)
                                                        getActivity().getApplicationContext().
                                                                getSystemService(Context.WIFI_SERVICE);
                                                wifiInfo = wifiMgr.getConnectionInfo();
                                                int ip = wifiInfo.getIpAddress();
                                                String ipAddress = Formatter.formatIpAddress(ip);
                                                startNearStationFeedIp(ipAddress);
                                            }
                                        }
                                );
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView.LayoutManager layoutManager;
        int stationColor;
        TextView postcodeTitle;
        TextView postcodePrompt;

        // set up the recycler
        recyclerView = (RecyclerView)view.findViewById(IdRes.recNearItems);
        // The adapter wraps the same stationLocations list that update mutates, so refreshes need
        // only a change notification.
        stationAdapter = new RegionStationAdapter(stationLocations);
        stationAdapter.setStationButtonListener(onStationButtonListener);
        // parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for other
        // strings; the darkened result tints both the row buttons and the grant card.
        stationColor = Color.parseColor(station.getColor());
        stationAdapter.setStationButtonColor(darkenColor(stationColor));

        // set up a vertical layout manager
        layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);

        // A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(stationAdapter);

        // get our grant location layout
        grantLocationLayout = view.findViewById(IdRes.lytGrantLocation);
        regionStationCard = view.findViewById(IdRes.crdRegionStation);

        // use language engine for display text
        postcodeTitle = view.findViewById(IdRes.txtInvalidPostcode);
        postcodeTitle.setText(listenApp.getLanguageString("location_permission"));
        postcodePrompt = view.findViewById(IdRes.txtRegion);
        postcodePrompt.setText(listenApp.getLanguageString("grant_access"));

        // check for a permission
        if (ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED) {
            grantLocationLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // get our last known location
            locationClient
                    .getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    Location location;
                                    location = (android.location.Location)o;
                                    if (location != null) {
                                        listenApp.currentLocation = location;
                                        startNearStationFeed(listenApp.currentLocation.getLatitude(),
                                                listenApp.currentLocation.getLongitude());
                                    }
                                }
                            }
                    )
                    .addOnFailureListener(
                            getActivity(),
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    WifiManager wifiMgr;
                                    WifiInfo wifiInfo;

                                    wifiMgr = (WifiManager)
                                            getActivity().getApplicationContext().
                                                    getSystemService(Context.WIFI_SERVICE);
                                    wifiInfo = wifiMgr.getConnectionInfo();
                                    int ip = wifiInfo.getIpAddress();
                                    String ipAddress = Formatter.formatIpAddress(ip);
                                    startNearStationFeedIp(ipAddress);
                                }
                            }
                    );
        } else {
            grantLocationLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // set up our card
            regionStationCard.setCardBackgroundColor(darkenColor(stationColor));
            regionStationCard.setOnClickListener(onGrantAccessButtonListener);
        }
    }

    /**
     * Replaces any running request: the feed is stopped, set to an update interval of -1 and a
     * load-error limit of 3, pointed at the coordinate URL for this station, then started. Results
     * arrive in update.
     */
    public void startNearStationFeed(final double latitude,
                                     final double longitude) {
        nearFeed.stopFeed();
        nearFeed.setUpdateInterval(-1);
        nearFeed.setMaxLoadErrors(3);
        nearFeed.setUrl(ListenUrls.getNearStationUrl(latitude, longitude, station.getId()));
        nearFeed.startFeed();
    }

    public void startNearStationFeedIp(String ipAddress) {
        // A private (behind a router) or unset (0.0.0.0, off Wi-Fi) address places no one, so the
        // lookup goes without it and the server places the request's own address.
        try {
            InetAddress address = InetAddress.getByName(ipAddress);
            if (address.isSiteLocalAddress() || address.isAnyLocalAddress()) ipAddress = null;
        } catch (UnknownHostException e) {
            ipAddress = null;
        }
        nearFeed.stopFeed();
        nearFeed.setUpdateInterval(-1);
        nearFeed.setMaxLoadErrors(3);
        nearFeed.setUrl(ListenUrls.getNearStationIPUrl(ipAddress, station.getId()));
        nearFeed.startFeed();
    }

    // ***************************
    // ***** implementations *****
    // ***************************

    @Override
    public void update(final Observable observable, final Object o) {
        // The list is rebuilt inside runOnUiThread so that the adapter is changed on the main
        // thread, whichever thread the feed notifies from.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (observable instanceof NearStationFeed) {
                    List<String> regionNames;

                    // The feed passes its result as a list of region names.
                    regionNames = (List<String>)o;

                    stationLocations.clear();

                    for (String name : regionNames) {
                        Map<String,String> regionInfo;

                        // Names the station has no location entry for are dropped, so the list can
                        // be shorter than the feed result; for example, names [A, B] with only A
                        // known give one row.
                        regionInfo = station.getLocation(name);
                        if (regionInfo != null) {
                            stationLocations.add(regionInfo);
                        }
                    }

                    // setLocation receives the list object the adapter already holds, and the full
                    // data-set change then redraws every row.
                    stationAdapter.setLocation(stationLocations);
                    stationAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
