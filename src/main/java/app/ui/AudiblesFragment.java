/*
 * Shows one show's page of on-demand audibles: a list built from a feed for the current season, a
 * header image, and buttons for play/pause, season, subscription, sharing, sign-in and loading
 * more. setShow, and optionally setAnimEnabled, must run before onCreate and onCreateView, because
 * those read show and animEnabled. onCreateView builds the adapter from pageManager and loads the
 * image into imageTarget, which starts the postponed enter transition. When that transition ends,
 * or at once if animation is off, a FeedRefreshTask runs on a new thread. The feed then notifies
 * update(), which calls refresh() to rebuild the list on the UI thread, but only while the
 * fragment is observing, between onResume and onPause.
 */
package app.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.AudiblesPageManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.renvolia.framework.player.OnDemandInfo;

import app.adapters.PageItemAdapter;
import app.api.Analytics;
import app.api.ImageLoader;
import app.api.ListenUrls;
import app.media.Logger;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AudiblesFragment extends BaseListenFragment implements Observer {
    /**
     * Holds the fragment whose view was created most recently; onDestroyView sets it back to null.
     */
    public static AudiblesFragment instance;

    /**
     * May return null when no view exists.
     */
    public static AudiblesFragment getInstance() {
        return instance;
    }

    /**
     * The arguments bundle is empty. The show comes only from setShow, and onCreateView skips all
     * setup when show is null.
     */
    public static AudiblesFragment newInstance() {
        AudiblesFragment fragment = new AudiblesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    public ShowItem show;
    public AudiblesPageManager pageManager = new AudiblesPageManager();
    public PageItemAdapter adapter;
    public ImageView showImage;
    public ImageView premiumImage;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    /**
     * -1 means no season is chosen yet; refresh replaces it with the feed's default season.
     */
    public int season = -1;
    public AudiblesFeed feed = new AudiblesFeed();
    public String transitionName;
    /**
     * Read in onCreate to decide whether to postpone the enter transition, and again in
     * onCreateView, so it must be set before the fragment is created.
     */
    public boolean animEnabled = true;

    /**
     * Cached subscription state for show. onResume compares it with SubscriptionsManager to detect
     * a change made while the page was away.
     */
    public boolean subscribed = false;

    public View.OnClickListener onSeasonButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The button's tag must hold the season as an Integer; a null tag would throw when it
            // is unboxed.
            season = (int) v.getTag();

            Analytics.getInstance().sendPageView(show.getAnalyticsType(), show.id, String.valueOf(season));
            // Redraws from the already loaded feed contents for the new season; nothing is fetched
            // again.
            refresh();
        }
    };

    public View.OnClickListener onOptionsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            EpisodePreviewDialog dialog = EpisodePreviewDialog.newInstance();
            // The tag must be the episode. Passing onPlayButtonListener makes play in the dialog
            // follow the same path as the list's play button.
            dialog.setEpisode((AudibleOnDemandItem) v.getTag());
            dialog.setShow(show);
            dialog.setOnPlayClickListener(onPlayButtonListener);
            dialog.show(getChildFragmentManager(), "EpisodePreviewDialog");
        }
    };

    public View.OnClickListener onCloseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            prepareExitTransition();
            // prepareExitTransition first shows the header image again and hides the list, then
            // the fragment is closed.
            closeFragmentOnTop2();
        }
    };

    public View.OnClickListener onPlayButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            AudibleOnDemandItem audibleOnDemandItem = (AudibleOnDemandItem) v.getTag();

            Logger.d("AUD onPlayButtonListener()");

            Logger.d("AUD onDemandItem: " + audibleOnDemandItem.toString());

            // The premium check comes first, so a non-premium user gets the premium dialog even
            // for an expired item; expired items do nothing for other users.
            if (!app.isUserPremium() && (audibleOnDemandItem.isPremiumOnly)) {
                // show premium message
                showPremiumDialog(0, app.showsFeed.getShowItemByName(audibleOnDemandItem.show));
            } else if (!audibleOnDemandItem.isExpired()) {

                // NOTE: If playing, stop live stream before playing audible
                if (app.isPlaying()) {
                    app.stopStreaming();
                }

                // Haptic feedback fires only when a different item is being started, not on pause
                // or resume of the selected one.
                if (!app.isOnDemandSelected(audibleOnDemandItem))
                    v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);

                // if podcast is selected pause/resume
                if (app.isOnDemandSelected(audibleOnDemandItem) && app.isOnDemandPlaying()) {
                    // Reached only when this item is selected and playing; the toggle then pauses
                    // it, and the event is sent only if playback is paused afterwards.
                    app.pauseResumeOnDemand();
                    if (app.isOnDemandPaused()) // Now paused
                    {
                        Analytics.getInstance().sendEvent("queue", "play", audibleOnDemandItem.getAnalyticsId(), 0);
                    }
                } else // podcast is not selected so start streaming
                {
                    Analytics.getInstance().sendEvent("queue", "play", audibleOnDemandItem.getAnalyticsId(), 0);
                    // Any other case replaces the whole playlist with this single item at index 0.
                    app.stopOnDemand();
                    app.playlist.clear();
                    app.playlist.add(audibleOnDemandItem);

                    app.playlistIdx = 0;
                    updateNowPlaying2();

                    // initOnDemand must run before startOnDemand, which takes the resume offset in
                    // milliseconds.
                    app.initOnDemand(app.playlist, 0, false);

                    // Without saved info for this item, playback starts at 0.
                    int startingTime = 0;
                    // Get this items position if available, resuming 15 seconds earlier
                    OnDemandInfo onDemandInfo = app.getOnDemandInfo(audibleOnDemandItem.id);
                    if (onDemandInfo != null) {
                        startingTime = onDemandInfo.position;

                        if (startingTime > 15000) {
                            startingTime -= 15000;
                            // The resume point steps back 15 seconds. Example: position 600000 ms
                            // and duration 3600000 ms resumes at 585000 ms. Position 3590000 ms
                            // is past 3585000 ms, within the last 15
                            // seconds, so playback restarts at 0 instead.
                            if (onDemandInfo.position > (onDemandInfo.duration - 15000)) {
                                startingTime = 0;
                            }
                        } else {
                            // A saved position of 15000 ms or less also restarts at 0, because
                            // stepping back 15 seconds would go below zero.
                            startingTime = 0;
                        }
                    }

                    app.startOnDemand(startingTime);
                }
            }
        }
    };

    public View.OnClickListener onRefreshButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Shows the spinner and hides the retry card. The result arrives later through
            // update() once the feed notifies its observers.
            swipeRefresh.setRefreshing(true);
            rootView.findViewById(IdRes.lytRefresh).setVisibility(View.GONE);
            Logger.d("ANI startFeed()");
            new Thread(new FeedRefreshTask(AudiblesFragment.this)).start();
        }
    };

    public View.OnClickListener onSignInButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Logger.d("AUD onSignInButtonListener()");
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("fromSettings", true);
            intent.putExtra("audioPreviewIncentiveText", app.getAudioPreviewLoginMessage());
            // Request code 1234; onActivityResult only passes the result to the superclass.
            startActivityForResult(intent, 1234);
        }
    };

    public View.OnClickListener onShareButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            Logger.d("AUD onShareButtonListener()");
            Analytics.getInstance().sendEvent("drawer", "share", null, 0);

            // The language strings carry the placeholders #APP#, #SHOW# and #SHUTTLE_LINK#, which
            // are filled from the app name and the show.
            String subject = app.getLanguageString("share_subject").replace("#APP#", getString(StringResources.app_name));
            String message = app.getLanguageString("share_listen_again_show_no_handle")
                    .replace("#SHOW#", show.title)
                    .replace("#SHUTTLE_LINK#", show.shuttleUrl);

            String shareDeepLink = show.shuttleUrl;

            app.share(getActivity(), subject, message, shareDeepLink);
        }
    };

    public View.OnClickListener onLoadMoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Logger.d("AUD onLoadMoreButtonListener()");
            // Does nothing when the feed reports no next page.
            if (feed.hasNextPage()) {
                // Posted, so the spinner is turned on in a later pass of the UI message loop.
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                });
                int nextPage = feed.getNextPage();
                Logger.d("ANI startFeed()");
                // The feed is stopped and reconfigured (update interval -1, zero allowed load
                // errors) before its URL points to the next page and it is started again.
                feed.stopFeed();
                feed.setUpdateInterval(-1);
                feed.setMaxLoadErrors(0);
                feed.setUrl(ListenUrls.getAudiblesUrl(show, nextPage));
                Logger.d("audiblesUrl: " + ListenUrls.getAudiblesUrl(show, nextPage));
                feed.startFeed();
            }
        }
    };

    public View.OnClickListener onSubscriptionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Logger.d("AUD onSubscriptionButtonListener()");

            // This local show comes from the button's tag and hides the field of the same name.
            ShowItem show = (ShowItem) v.getTag();

            // Restricted content
            if (show.isPremiumOnly && !app.isUserPremium()) {
                // Premium Only
                showPremiumDialog(0, show);
            } else if (app.isUserLoggedIn()) {
                // Logged in
                if (SubscriptionsManager.getInstance().hasSubscription(show)) {
                    SubscriptionsManager.getInstance().removeSubscription(show);
                } else {
                    SubscriptionsManager.getInstance().addSubscription(show);
                }
                // Redraws the list so the subscription button shows the new state.
                adapter.notifyDataSetChanged();
            } else {
                // Not logged in
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("fromSettings", true);
                startActivityForResult(intent, 1234);
            }
            // Runs after every branch. After the login screen it can still be false, and onResume
            // compares again when the user returns.
            subscribed = SubscriptionsManager.getInstance().hasSubscription(show);
        }
    };

    /**
     * Requests the image at its original size. The loaded resource must be a BitmapDrawable. The
     * postponed enter transition starts only here, so with animation on, the feed fetch waits for
     * this image.
     */
    public BaseTarget imageTarget = new BaseTarget() {
        @Override
        public void getSize(final SizeReadyCallback cb) {
            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        }

        @Override
        public void onResourceReady(final Object obj, final com.bumptech.glide.request.transition.Transition trans) {
            Logger.d("ANI onResourceReady()");
            BitmapDrawable resource = (BitmapDrawable) obj;

            swipeRefresh.setVisibility(View.VISIBLE);
            showImage.setImageBitmap(((BitmapDrawable) resource).getBitmap());

            startPostponedEnterTransition();
        }

        @Override
        public void removeCallback(final SizeReadyCallback cb) {
        }
    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.d("ANI onCreate()");
        super.onCreate(savedInstanceState);

        // Holds back the enter transition until the image is ready. The move transition animates
        // the shared image, and when it ends the feed fetch starts on a background thread.
        if (animEnabled) {
            postponeEnterTransition();
            Transition transition = TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move);
            setSharedElementEnterTransition(transition);

            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    Logger.d("ANI onSharedElementEnd()");
                    Logger.d("ANI startFeed()");
                    new Thread(new FeedRefreshTask(AudiblesFragment.this)).start();
                }
            });
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Stored in rootView, which refresh and the refresh button later search for the retry
        // card.
        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_audibles, container, false);

        // With no show, only the bare layout is returned: no listeners, adapter or feed start.
        if (show != null) {
            app.sendAccessibilityEvent(app.getLanguageString("access_show_page").replace("#SHOW#", show.title));

            rootView.findViewById(IdRes.btnClose).setOnClickListener(onCloseButtonListener);

            rootView.findViewById(IdRes.btnClose).setContentDescription(app.getLanguageString("access_misc_close_button", "access_suffix_button"));

            Analytics.getInstance().sendPageView(show.getAnalyticsType(), show.id);

            showImage = (ImageView) rootView.findViewById(IdRes.imgShow);
            showImage.setTransitionName(transitionName);

            Logger.d("ANI transitionName: " + showImage.getTransitionName());

            premiumImage = (ImageView) rootView.findViewById(IdRes.imgPremium);
            if (show.isPremiumOnly) {
                premiumImage.setVisibility(View.VISIBLE);
            } else {
                premiumImage.setVisibility(View.GONE);
            }

            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(IdRes.swpItems);
            // Posted so the indicator is set after the view is attached; the view is disabled
            // next, so a pull gesture cannot start a refresh.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                }
            });
            swipeRefresh.setEnabled(false);
            recyclerView = (RecyclerView) rootView.findViewById(IdRes.recItems);
            // Builds the first item list from the feed's default season, before any fetch has run.
            season = feed.getDefaultSeason();
            pageManager.updateItems(show, feed, season);

            adapter = new PageItemAdapter(pageManager.getItems());
            // Both the audible row and its options button open the episode preview dialog.
            adapter.setAudibleButtonListener(onOptionsButtonListener);
            adapter.setPlayButtonListener(onPlayButtonListener);
            adapter.setOptionsButtonListener(onOptionsButtonListener);
            adapter.setSeasonButtonListener(onSeasonButtonListener);
            adapter.setSignInButtonListener(onSignInButtonListener);
            adapter.setShareButtonListener(onShareButtonListener);
            adapter.setShowEpisodeNumbers(show.isSerialPodcast());
            adapter.setLoadMoreButtonListener(onLoadMoreButtonListener);
            adapter.setSubscriptionButtonListener(onSubscriptionButtonListener);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(app);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // The list stays hidden until refresh finds a loaded feed; refresh then shows it and
            // hides the header image.
            recyclerView.setVisibility(View.GONE);

            setToolbarText(show.title);

            Logger.d("ANI Load show image");
            ImageLoader.with(getContext()).load(show.getImageUrl()).into(imageTarget);

            // Without animation no transition callback exists, so the fetch starts right away.
            if (!animEnabled) {
                Logger.d("ANI startFeed()");
                new Thread(new FeedRefreshTask(this)).start();
            }

            app.showsFeed.setShowViewed(show);
        }
        // Set even when show is null.
        instance = this;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
        // Stops the feed together with the view, so it no longer runs for a destroyed layout.
        feed.stopFeed();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Observing is off while paused, so feed updates in that time do not reach refresh().
        feed.deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        feed.addObserver(this);

        // The observer is added again before this check, so a fragment that is not visible still
        // receives feed updates but skips the change check.
        if (!getUserVisibleHint())
            return;

        Logger.d("15M onResume()");
        // Update the list if the user or the subscription has changed
        boolean refresh = false;
        // A changed user always refreshes; subscribed is not re-cached in this branch.
        if (userIdChanged()) {
            refresh = true;
        } else {
            // Example: subscribed was true at setShow, and the user unsubscribed on another
            // screen; hasSubscription now returns false, the values differ, and the list
            // refreshes.
            if (subscribed != SubscriptionsManager.getInstance().hasSubscription(show)) {
                refresh = true;
            }
            subscribed = SubscriptionsManager.getInstance().hasSubscription(show);
        }

        if (!refresh)
            return;

        Logger.d("15M Refresh list");
        refresh();
    }

    public void prepareExitTransition() {
        // Swallows any exception, such as the one when showImage or premiumImage were never bound
        // because show was null.
        try {
            showImage.setVisibility(View.VISIBLE);
            premiumImage.setVisibility((show.isPremiumOnly) ? View.VISIBLE : View.INVISIBLE);

            recyclerView.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    public void refresh() {
        Logger.d("STATE refresh()");
        Logger.d("audiblesFeed.isLoaded() + " + feed.isLoaded());
        // Does nothing until the feed has loaded. The work is moved to the UI thread because
        // update() may be called from the feed's thread.
        if (feed.isLoaded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                    recyclerView.setVisibility(View.VISIBLE);

                    // The header image and premium badge are hidden while the list is shown;
                    // prepareExitTransition restores them.
                    showImage.setVisibility(View.INVISIBLE);
                    premiumImage.setVisibility(View.INVISIBLE);
                    CardView lytRefresh = (CardView) rootView.findViewById(IdRes.lytRefresh);

                    lytRefresh.setCardBackgroundColor(app.getAppBackgroundColor());

                    // A loaded feed with no audibles shows the retry card instead, with its texts
                    // and the button that starts a new fetch.
                    if (feed.hasAudibles()) {
                        lytRefresh.setVisibility(View.GONE);
                        // Resolves the "no season" value -1 only after data has arrived.
                        if (season == -1) {
                            season = feed.getDefaultSeason();
                        }
                        pageManager.updateItems(show, feed, season);

                        adapter.setCurrentSeason(season);
                        adapter.notifyDataSetChanged();
                    } else {
                        lytRefresh.setVisibility(View.VISIBLE);
                        ((TextView) lytRefresh.findViewById(IdRes.txtRefresh)).setText(app.getLanguageString("audibles_retry"));
                        ((Button) lytRefresh.findViewById(IdRes.btnRefresh)).setText(app.getLanguageString("audibles_retry_button"));
                        lytRefresh.findViewById(IdRes.btnRefresh).setOnClickListener(onRefreshButtonListener);
                    }
                }
            });
        }
    }

    public void setAnimEnabled(final boolean animEnabled) {
        this.animEnabled = animEnabled;
    }

    public void setShow(final ShowItem show) {
        this.show = show;
        // The title becomes the transition name that onCreateView gives the header image.
        transitionName = show.getTitle();
        subscribed = SubscriptionsManager.getInstance().hasSubscription(show);
    }

    @Override
    public void update(final Observable observable, final Object data) {
        Logger.d("update()");
        // Only this fragment's own feed triggers a refresh; data is used only for logging.
        if (observable == feed) {
            Logger.d("observable == audiblesFeed");
            Logger.d("data: " + (data != null ? data.getClass().getSimpleName() : "null"));
            refresh();
        }
    }
}
