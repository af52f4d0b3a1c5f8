/*
 * Shows the user's podcasts in a two-column grid and opens a show page when one is tapped.
 * onCreateView takes the shows feed's recent podcasts, turns them into page items through
 * pageManager and binds them to a ShowRow adapter. While the fragment is resumed it observes the
 * shows feed, and each change posts a PodcastsRefreshTask that rebuilds the items and redraws the
 * list. Adult-only shows go through an age gate first, whose result comes back through
 * onActivityResult to open the show. A static reference to the live instance is kept from view
 * creation until view destruction.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.ShowRow;
import app.api.Analytics;
import app.media.Logger;
import app.res.DimenIds;
import app.res.IdRes;
import app.res.LayoutRes;
import app.widget.GridSpacingItemDecoration;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.AgeGateActivity;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.VideoEventActivity;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.PodcastsPageManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.video.VideoEventItem;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class PodcastsFragment
        extends BaseListenFragment
        implements Observer {

    /**
     * Set at the end of onCreateView and cleared in onDestroyView, so getInstance returns null
     * while no view exists.
     */
    public static PodcastsFragment current;

    public RecyclerView recyclerView;
    public ShowRow podcastAdapter;
    /**
     * Turns the podcast list into the page items the adapter shows; the adapter is built on its
     * getItems result, and PodcastsRefreshTask refreshes it through updateItems.
     */
    public PodcastsPageManager pageManager = new PodcastsPageManager();
    public SwipeRefreshLayout swipeRefresh;


    public PodcastsFragment() {
        // required empty constructor
    }

    public static PodcastsFragment newInstance() {
        Bundle args = new Bundle();
        PodcastsFragment fragment = new PodcastsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static PodcastsFragment getInstance() {
        return current;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShowItem showItem;

        super.onActivityResult(requestCode, resultCode, data);

        // 1239 is the age gate request sent by onShowButtonListener. On return with a showName
        // extra, the show is looked up by that name and opened with a fade and no extra animation;
        // a result without showName opens nothing.
        if (requestCode == 1239) {
            if (data != null && data.getStringExtra("showName") != null) {
                data.getStringExtra("showName");
                showItem = app.showsFeed.getShowItemByName(data.getStringExtra("showName"));
                AudiblesFragment showFragment = AudiblesFragment.newInstance();
                showFragment.setAnimEnabled(false);
                showFragment.setShow(showItem);
                if (host != null) {
                    ((MainActivity) host).addFragmentOnTopWithFade(showFragment, false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int dpSize;
        ArrayList<ShowItem> podcasts;

        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_podcasts, container, false);

        // Without the app or its shows feed, only the bare layout is returned and recyclerView,
        // podcastAdapter and swipeRefresh stay unset; update checks recyclerView for that case.
        if (app != null) {
            if (app.showsFeed != null) {
                swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(IdRes.swpItems);
                // Pull-to-refresh is switched off, so the layout serves only as a loading spinner.
                swipeRefresh.setEnabled(false);

                podcasts = app.showsFeed.getPodcastsByRecent();

                // An empty podcast list shows the spinner; setRefreshing is posted to the view's
                // queue rather than called straight away.
                if (podcasts.size() == 0) {
                    swipeRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(true);
                        }
                    });
                }

                // get a reference to the podcast list
                recyclerView = (RecyclerView) rootView.findViewById(IdRes.recItems);

                // push the podcasts to the page manager
                pageManager.updateItems(podcasts);

                // initialise the podcasts adapter
                podcastAdapter = new ShowRow(pageManager.getItems());
                podcastAdapter.setShowButtonListener(onShowButtonListener);
                podcastAdapter.setSignInButtonListener(onSignInButtonListener);
                podcastAdapter.setVideoEventButtonListener(onVideoEventButtonListener);

                final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                // The grid has 2 spans. Show and podcast tiles take 1 span, so two sit side by
                // side, and every other item type takes the full row; for example, [header,
                // podcast, podcast, podcast] gives a header row, a pair, then a single tile.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int spanSize;

                        switch (PageItemType.fromInt(podcastAdapter.getItemViewType(position))) {
                            case SHOW:
                            case SHOW_HIGHLIGHTED:
                            case PODCAST:
                            case PODCAST_HIGHLIGHTED:
                                spanSize = 1;
                                break;

                            default:
                                spanSize = 2;
                        }

                        return spanSize;
                    }
                });

                recyclerView.setHasFixedSize(false);
                recyclerView.setLayoutManager(layoutManager);

                // getDimension returns pixels, truncated to an int, and that value is used as the
                // spacing for the 2-span grid.
                dpSize = (int) getResources().getDimension(DimenIds.large_size);
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpSize, true));

                // assign the adapter to the list
                recyclerView.setAdapter(podcastAdapter);
            }
        }

        current = this;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        current = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The fragment stops observing on pause and observes again on resume, so feed changes
        // refresh the list only while it is resumed.
        if (app != null) {
            if (app.showsFeed != null) {
                app.showsFeed.deleteObserver(this);
            }
        }
    }

    @Override
    public void onResume () {
        super.onResume();

        if (app != null) {
            if (app.showsFeed != null) {
                app.showsFeed.addObserver(this);
            }
        }

        // When the fragment is not visible to the user, the rest is skipped; the remaining steps
        // only log.
        if (getUserVisibleHint() == false) { return; }

        Logger.d("15M onResume()");

        if (userIdChanged()) {
            Logger.d("15M Refresh list");
        }
    }

    public void scrollToTop() {
        Logger.d("SCR scrollToTop()");
        scrollListToTop(recyclerView);
    }

    @Override
    public void update(Observable observable, Object o) {
        Logger.d("update()");

        // Only changes to the shows feed count. The refresh is posted onto the RecyclerView so it
        // runs on the main thread, and it is skipped when no list was built.
        if (observable == app.showsFeed) {
            Logger.d("UPD observable == showsFeed");
            Logger.d("UPD refresh()");

            if (recyclerView != null) {
                recyclerView.post(new PodcastsRefreshTask(this));
            }
        }
    }

    // interface

    public View.OnClickListener onShowButtonListener = new View.OnClickListener() {
        // Each tile's tag holds its PageItem. Adult-only shows need the AgeOver18 setting; without
        // it the age gate opens with the show title and request code 1239. Plain SHOW tiles open
        // with their background image handed to the transition, and other tiles such as podcasts
        // open with a fade.
        public void onClick(View v) {
            PageItem pageItem;

            pageItem = (PageItem)v.getTag();

            if (pageItem.show.isAdultsOnly() && !app.settings.contains("AgeOver18")) {
                final Intent intent = new Intent(getActivity(), AgeGateActivity.class);
                intent.putExtra("showName", pageItem.show.getTitle());
                startActivityForResult(intent, 1239);
            } else {
                if (pageItem.type == PageItemType.SHOW) {
                    RelativeLayout parentLayout;
                    ImageView backgroundImage;

                    // The background image sits in the tile's RelativeLayout, so the lookup goes
                    // through the clicked view's parent.
                    parentLayout = (RelativeLayout)v.getParent();
                    backgroundImage = parentLayout.findViewById(IdRes.imgShowBack);
                    AudiblesFragment showFragment = AudiblesFragment.newInstance();
                    showFragment.setShow(pageItem.show);
                    if (host != null) {
                        ((MainActivity) host).addFragmentOnTopShow(showFragment, backgroundImage);
                    }
                } else {
                    AudiblesFragment showFragment = AudiblesFragment.newInstance();
                    showFragment.setAnimEnabled(false);
                    showFragment.setShow(pageItem.show);
                    if (host != null) {
                        ((MainActivity) host).addFragmentOnTopWithFade(showFragment, false);
                    }
                }
            }
        }
    };

    public View.OnClickListener onSignInButtonListener = new View.OnClickListener() {
        // Opens login as if from settings, passing the audio preview sign-in message, with request
        // code 1234.
        public void onClick(View v) {
            Logger.d("AUD onSignInButtonListener()");

            Intent intent = new Intent(getActivity(), LoginActivity.class);

            intent.putExtra("fromSettings", true);
            intent.putExtra("audioPreviewIncentiveText", app.getAudioPreviewLoginMessage());

            startActivityForResult(intent, 1234);
        }
    };

    public View.OnClickListener onVideoEventButtonListener = new View.OnClickListener() {
        // The tag holds the VideoEventItem. Its title is sent to analytics as a click event, and
        // the whole item is passed as an extra to the video event screen.
        public void onClick(View v) {
            VideoEventItem videoEventItem;

            Logger.d("onVideoEventButtonListener()");
            videoEventItem = (VideoEventItem)v.getTag();
            Analytics.getInstance().sendEvent("event",
                    "click_event_signposting_shows",
                    videoEventItem.title,
                    1L);

            Intent intent = new Intent(getActivity(), VideoEventActivity.class);
            intent.putExtra("videoEventItem", videoEventItem);

            startActivity(intent);
        }
    };
}
