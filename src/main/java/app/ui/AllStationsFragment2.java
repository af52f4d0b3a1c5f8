/*
 * Shows a scrolling list of stations from a station feed that reloads itself, and switches the
 * current station when one is tapped. onCreateView inflates the layout, builds the adapter over
 * the page manager's items and calls startFeed2. The feed then calls update as an Observer, which
 * on the UI thread either reloads the page manager and adapter or, when the feed has no stations,
 * shows a retry card whose button restarts the feed. The observer and audio listeners are added in
 * onResume and removed in onPause, and the feed is stopped in onDestroyView.
 */
package app.ui;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.StationPageAdapter;
import app.api.Analytics;
import app.api.ListenUrls;
import app.media.Logger;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.model.MoreStationsPageManager;
import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;

import java.util.Observable;
import java.util.Observer;

public class AllStationsFragment2 extends BaseListenFragment implements Observer
{
    public RecyclerView itemsList = null;
    public StationPageAdapter stationAdapter = null;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Builds the adapter's rows from the feed. The adapter receives pageManager.getItems() once in
     * onCreateView, and later refreshes only call updateItems and notifyDataSetChanged without
     * giving the adapter a new list.
     */
    public MoreStationsPageManager pageManager = new MoreStationsPageManager();

    /**
     * Created with the fragment rather than the view, so it and its data outlive onDestroyView. It
     * is restarted on every onCreateView.
     */
    public StationListFeed allStationsFeed = new StationListFeed();

    // LISTENER VIEWS

    public OnClickListener onStationButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // The clicked view's tag must hold a StationListItem; any other tag type throws
            // ClassCastException here.
            StationListItem stationListItem = (StationListItem) view.getTag();

            Logger.d("STA station: " + stationListItem.toString());
            Logger.d("STA stationName: " + stationListItem.stationName);

            // Looks up the root station by the tapped item's name in the app's init feed and
            // passes autoPlay as false.
            changeStation(app.initFeed.getRootStationByName(stationListItem.stationName), false);

            app.currentStationFeed.setStationListItem(stationListItem);
            app.setCurrentStationInfo(stationListItem);

            // The home screen is refreshed after the current station info is updated, so it reads
            // the new values before this overlay closes.
            HomeFragment.getInstance().refresh();

            closeFragmentOnTop2();
        }
    };

    public OnClickListener onCloseButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            closeFragmentOnTop2();
        }
    };

    public OnClickListener onRefreshButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Shows the spinner and hides the retry card before restarting; the next update call
            // turns the spinner off again.
            swipeRefresh.setRefreshing(true);
            rootView.findViewById(IdRes.lytRefresh).setVisibility(View.GONE);
            startFeed2();
        }
    };

    public AllStationsFragment2()
    {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AllStationsFragment2.
     */
    public static AllStationsFragment2 newInstance()
    {
        AllStationsFragment2 fragment = new AllStationsFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stops any fetch already running before reconfiguring, so a retry or a rebuilt view restarts
     * the single feed instead of starting it twice.
     */
    public void startFeed2()
    {
        Logger.d("startFeed()");
        allStationsFeed.stopFeed();

        allStationsFeed.setUpdateInterval(15);
        allStationsFeed.setMaxLoadErrors(0);

        // The aggregator setting chooses which of the two stations-and-related URLs the feed
        // loads.
        if (app.isAggregator())
        {
            allStationsFeed.setUrl(ListenUrls.getAggregatorAllStationsAndRelatedUrl());
            Logger.d("moreStationsUrl: " + ListenUrls.getAggregatorAllStationsAndRelatedUrl());
        }
        else
        {
            allStationsFeed.setUrl(ListenUrls.getAllStationsAndRelatedUrl());
            Logger.d("moreStationsUrl: " + ListenUrls.getAllStationsAndRelatedUrl());
        }

        allStationsFeed.startFeed();
    }

    @Override
    public void audioEventReceived(AudioEvent ae)
    {
        super.audioEventReceived(ae);
        AudioEvent.AudioType audioType = ae.type;
        // Only LIVE and LIVE_SEEKABLE events are handled, and of their states only PLAYING and
        // STOPPED redraw the list; every other event leaves the list unchanged.
        if (audioType == AudioEvent.AudioType.LIVE || audioType == AudioEvent.AudioType.LIVE_SEEKABLE)
        {
            switch (ae.state)
            {
                case PLAYING:
                case STOPPED:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.d("STA onCreateView() MORE");

        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_more_stations, container, false);

        app.sendAccessibilityEvent(app.getLanguageString("access_all_stations_page"));

        ((ImageButton) rootView.findViewById(IdRes.btnClose)).setOnClickListener(onCloseButtonListener);

        ((ImageButton) rootView.findViewById(IdRes.btnClose)).setContentDescription(app.getLanguageString("access_misc_close_button", "access_suffix_button"));

        swipeRefresh = rootView.findViewById(IdRes.swpItems);
        // The swipe gesture is off, so the layout serves only as a loading spinner driven by code.
        swipeRefresh.setEnabled(false);
        // Posted to the view's message queue so the spinner is switched on after the view is
        // attached and laid out, not during inflation.
        swipeRefresh.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeRefresh.setRefreshing(true);
            }
        });

        itemsList = (RecyclerView) rootView.findViewById(IdRes.recItems);

        // Fills the rows from whatever the feed object already holds, so a recreated view can show
        // earlier data before the restarted feed reports.
        pageManager.updateItems(allStationsFeed);

        stationAdapter = new StationPageAdapter(pageManager.getItems());
        stationAdapter.setStationButtonListener(onStationButtonListener);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(app);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        itemsList.setHasFixedSize(false);

        itemsList.setLayoutManager(mLayoutManager);
        itemsList.setAdapter(stationAdapter);

        setToolbarText(app.getLanguageString("more_stations_header"));

        startFeed2();

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops the feed when the view goes away; onCreateView starts it again.
        allStationsFeed.stopFeed();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        allStationsFeed.deleteObserver(this);
        app.removeAudioEventListener(this);
        AimChromecast.getInstance().removeAudioEventListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // When the fragment is not the visible page, it skips the analytics page view and the feed
        // observer. BaseListenFragment.setUserVisibleHint calls onResume again once the page
        // becomes visible.
        if (!getUserVisibleHint()) return;

        Analytics.getInstance().sendPageView("/home/stations/");

        allStationsFeed.addObserver(this);

        AimChromecast.getInstance().addAudioEventListener(this);
        app.addAudioEventListener(this);
    }

    public void refresh()
    {
        // Audio events may arrive off the UI thread, and the adapter must be notified on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                stationAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void update(Observable observable, Object data)
    {
        Logger.d("update()");

        // Only notifications from this fragment's own feed are handled.
        if (observable == allStationsFeed)
        {
            Logger.d("observable == allStationsFeed");

            // BaseListenFragment.onDestroy sets rootView to null, so feed updates that arrive
            // after that are dropped.
            if (rootView != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            swipeRefresh.setRefreshing(false);
                            CardView lytRefresh = (CardView) rootView.findViewById(IdRes.lytRefresh);
                            // The retry card is tinted to the app background on each update, even
                            // when it stays hidden.
                            lytRefresh.setCardBackgroundColor(app.getAppBackgroundColor());

                            // An empty feed leaves the rows already shown in place and only
                            // reveals the retry card over them.
                            if (allStationsFeed.hasStations())
                            {
                                pageManager.updateItems(allStationsFeed);
                                stationAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                lytRefresh.setVisibility(View.VISIBLE);
                                ((TextView) lytRefresh.findViewById(IdRes.txtRefresh)).setText(app.getLanguageString("audibles_retry"));
                                ((Button) lytRefresh.findViewById(IdRes.btnRefresh)).setText(app.getLanguageString("audibles_retry_button"));
                                lytRefresh.findViewById(IdRes.btnRefresh).setOnClickListener(onRefreshButtonListener);
                            }
                        } catch (Exception e)
                        {
                        }

                    }
                });
            }
        }
    }
}
