/*
 * Shows one brand's page: its stations plus promotional blocks in a RecyclerView, built by a
 * BrandPageManager and drawn by HomeAdapter. onCreateView selects the stations for the brand code
 * in the arguments, takes a name and colour from the first one, fills the adapter, then starts two
 * feeds: a blocks feed owned by this fragment and the application's shared brand shows feed. While
 * resumed the fragment observes both feeds, and each notification rebuilds the items on the UI
 * thread. The first time highlighted blocks appear, the list jumps to row 1 and smooth-scrolls
 * back to the top.
 */
package app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.HomeAdapter;
import app.api.Analytics;
import app.api.ListenUrls;
import app.media.Logger;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.BlockItem;
import com.bratebex.listen.model.BlocksFeed;
import com.bratebex.listen.model.BrandPageManager;
import com.bratebex.listen.model.HomePageManager;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.view.SpeedLinearLayoutManager;

import java.util.ArrayList;
import java.util.Observable;

public class BrandFragment extends HomeFragment2 {

    /**
     * Set the first time refresh finds highlighted blocks, so the scroll-to-top effect runs once
     * per fragment instance.
     */
    public boolean promoDisplayed = false;

    /**
     * The brand code travels in the arguments under "stationBrandCode" and is read back in
     * onCreateView.
     */
    public static BrandFragment newInstance(String brandCode) {
        BrandFragment result = new BrandFragment();

        Bundle args = new Bundle();
        args.putString("stationBrandCode", brandCode);
        result.setArguments(args);

        return result;
    }

    public BrandFragment() {
    }

    public boolean isPromoDisplayed() {
        return promoDisplayed;
    }

    public void setPromoDisplayed(boolean promoDisplayed) {
        this.promoDisplayed = promoDisplayed;
    }

    public String brandCode = null;
    public ArrayList<StationListItem> stations;
    public String brandName = null;
    /**
     * Starts transparent; onCreateView replaces it with the app colour and then with the first
     * station's colour if that parses.
     */
    public int brandColor = Color.TRANSPARENT;
    /**
     * Each fragment owns its own BlocksFeed, unlike brandShowsFeed, which lives on the application
     * object and is shared.
     */
    public BlocksFeed blocksFeed = new BlocksFeed();

    public View.OnClickListener onMoreStationsButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            MoreStationsFragment fragment = MoreStationsFragment.newInstance();
            addFragmentOnTop2(fragment, false);
        }
    };

    /**
     * The view's tag carries the StationListItem bound by the adapter. A premium station tapped by
     * a non-premium user opens the premium dialog instead of switching.
     */
    public View.OnClickListener onStationButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            StationListItem item = (StationListItem) view.getTag();

            if (item.isPremium() && !app.isUserPremium()) {
                showPremiumDialog(0, item);
            } else {
                // The station is found by name in initFeed, not by id, before switching to it.
                changeStation(app.initFeed.getRootStationByName(item.stationName), false);

                // The list is rebuilt after the switch so the rows reflect the new current
                // station.
                pageManager.updateItems(stations, blocksFeed.getHighlightedBlocks(), blocksFeed.getBlocks(), brandName, brandColor);
                adapter.notifyDataSetChanged(false);
            }
        }
    };

    /**
     * Passes the brand code and its station ids, in the same order as stations, to
     * BrandShowsFragment.
     */
    public View.OnClickListener showsButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // ids of this brand's stations
            ArrayList<Integer> stationIds = new ArrayList<Integer>();
            for(StationListItem i : stations) {
                stationIds.add(i.stationId);
            }


            BrandShowsFragment fragment = BrandShowsFragment.newInstance(brandCode, stationIds);
            addFragmentOnTop2(fragment, false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_home, container, false);

        // Without the application or its stations feed, the bare layout is returned: no list,
        // adapter or feeds are set up.
        if (app == null || app.appStationsFeed == null) {
            return rootView;
        }

        app.setCurrentStationInfo();

        brandCode = getArguments().getString("stationBrandCode");

        recyclerView = (RecyclerView) rootView.findViewById(IdRes.recItems);

        pageManager = new BrandPageManager();

        stations = app.appStationsFeed.getStationsByBrand(brandCode);
        // The first station in the brand list supplies the page's brand name and colour.
        StationListItem station = stations.get(0);

        brandName = station.getBrandName();
        // Falls back to the station's own name when it has no brand name.
        if (brandName == null) {
            brandName = stations.get(0).getName();
        }

        // The app colour is assigned first so it stays in place if parsing fails below.
        brandColor = app.getAppColor();
        try {
            // Color.parseColor throws on a string it cannot read; the catch below swallows it and
            // the app colour remains.
            brandColor = Color.parseColor(stations.get(0).stationBrandColour);
        } catch(Exception e) {
        }

        // The first build uses whatever blocksFeed holds before it has started, so the page can
        // show stations before any blocks load.
        pageManager.updateItems(stations, blocksFeed.getHighlightedBlocks(), blocksFeed.getBlocks(), brandName, brandColor);

        adapter = new HomeAdapter(pageManager.getItems());
        adapter.setMoreStationsButtonListener(onMoreStationsButtonListener);
        adapter.setStationButtonListener(onStationButtonListener);
        adapter.setStationMoreListener(onStationMoreButtonListener);
        adapter.setMessageStationButtonListener(onMessageStationButtonListener);
        adapter.setPlaylistButtonListener(onPlaylistButtonListener);
        adapter.setPromoGenericButtonListener(onPromoGenericButtonListener);
        adapter.setPromoAudioButtonListener(onPromoAudioButtonListener);
        adapter.setPromoTopCloseButtonListener(onPromoTopCloseButtonListener);
        adapter.setShowsButtonListener(showsButtonListener);
        adapter.setPromoListListener(promoListListener);
        adapter.setPromoPremiumButtonListener(onPremiumButtonListener);
        adapter.setAdSize(getAdSize());
        adapter.setHasStableIds(true);

        SpeedLinearLayoutManager layoutManager = new SpeedLinearLayoutManager(app);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(false);
        // A zero change duration makes updated rows swap at once instead of cross-fading on each
        // notify.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        HomeFragment2.currentInstance = this;

        app.setCurrentBrandName(brandName);

        setToolbarText(brandName);

        Logger.d("BLO startAppBlocksFeed()");

        if (app != null) {
            if (app.blocksFeed != null) {
                // The feed is stopped before being reconfigured so the new URL and settings take
                // effect on the restart.
                blocksFeed.stopFeed();
                blocksFeed.setUpdateInterval(600);
                // don't attempt to reload through RequestQueue if URL request fails:
                blocksFeed.setMaxLoadErrors(0);
                blocksFeed.setBackgroundUpdate(true);
                String appBlocksUrl = app.globalConfigFeed.getValue("all", "apmBrandBlocksUrl");
                // The URL template is filled by plain text replacement: a template
                // ".../#BRAND_CODE#/#APP_ID#" with code "abc" and app id "x1" becomes
                // ".../abc/x1".
                appBlocksUrl = appBlocksUrl.replace("#BRAND_CODE#", brandCode);
                String appId = ListenUrls.getBaseAppId();
                appBlocksUrl = appBlocksUrl.replace("#APP_ID#", appId);
                Logger.d("BLO appBlocksUrl: " + appBlocksUrl);
                blocksFeed.setUrl(appBlocksUrl);
                blocksFeed.startFeed();
            }
        }

        // Runs whether or not the blocks feed was started above.
        startBrandShowsFeed();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The observer condition here matches the one in onResume;
        // changing one without the other can unbalance add and remove.
        if (app != null && blocksFeed != null && app.brandShowsFeed != null) {
            // Both observers are removed together, mirroring the add in onResume.
            blocksFeed.deleteObserver(this);

            app.brandShowsFeed.deleteObserver(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (app != null && blocksFeed != null && app.brandShowsFeed != null) {
            blocksFeed.addObserver(this);

            app.brandShowsFeed.addObserver(this);
        }

        // A page view is sent only when the fragment's user-visible hint is true.
        if (this.getUserVisibleHint()) {
            Analytics.getInstance().sendPageView("/brand/", brandCode);
        }
    }

    @Override
    public void refresh() {
        refresh(false);
    }

    /**
     * Reconfigures the shared application feed for this brand; any other screen observing
     * brandShowsFeed sees the new brand's data.
     */
    public void startBrandShowsFeed() {
        Logger.d("startBrandShowsFeed()");

        app.brandShowsFeed.setUpdateInterval(-1);

        // don't attempt to reload through RequestQueue if URL request fails:
        app.brandShowsFeed.setMaxLoadErrors(0);

        // load updates in background (no loading bars)
        app.brandShowsFeed.setBackgroundUpdate(true);

        app.brandShowsFeed.setCache(app, true);

        app.brandShowsFeed.setUrl(ListenUrls.getBrandShowsUrl(brandCode));

        app.brandShowsFeed.setSortAZ(true);

        app.brandShowsFeed.startFeed();
    }

    /**
     * Dispatches by feed identity: station list or current station changes call refresh(true),
     * while block and shows updates call refresh(false).
     */
    @Override
    public void update(Observable o, Object arg) {
        Logger.d("UPD update()");
        if (o == app.appStationsFeed) {
            Logger.d("observable == appStationsFeed");
            refresh(true);
        } else if (o == blocksFeed) {
            Logger.d("UPD observable == blocksFeed");
            refresh();
        } else if (o == app.currentStationFeed) {
            Logger.d("observable == app.currentStationFeed");
            refresh(true);
        } else if (o == app.brandShowsFeed) {
            Logger.d("observable == app.brandShowsFeed");
            refresh();
        }
    }

    /**
     * Observer callbacks may arrive off the UI thread, so the rebuild is posted to the activity's
     * UI thread. stationsAdded is passed straight to HomeAdapter's notify overload.
     */
    public void refresh(final boolean stationsAdded) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {


                    // Skips the rebuild when any input is missing.
                    if (app == null
                            || stations == null
                            || blocksFeed == null) {
                        return;
                    }

                    stations.size();

                    pageManager.updateItems(stations, blocksFeed.getHighlightedBlocks(), blocksFeed.getBlocks(), brandName, brandColor);

                    adapter.notifyDataSetChanged(stationsAdded);

                    if (!isPromoDisplayed()) {
                        if (blocksFeed.hasHighlightedBlocks()) {
                            // at least one promo exists.
                            setPromoDisplayed(true);
                            // Jumps to row 1 at once, then posts the smooth scroll so it starts
                            // after the jump's layout pass, animating the top promo into view.
                            recyclerView.scrollToPosition(1);
                            recyclerView.post(new Runnable() {

                                @Override
                                public void run() {
                                    recyclerView.smoothScrollToPosition(0);
                                }
                            });
                        }
                    }
                } catch(Exception e) {

                }
            }

        });
    }


}
