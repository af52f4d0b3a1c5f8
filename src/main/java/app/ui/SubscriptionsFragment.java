/*
 * Shows the subscriptions tab. It chooses between a login prompt, an empty state and a list of
 * episodes that AudiblesAdapter renders from SubscriptionsPageManager. The play button replaces
 * the playlist with a single item and resumes slightly before the saved position, while row and
 * options taps open an EpisodePreviewDialog that reuses the same play listener. The fragment
 * listens to SubscriptionsManager from view creation to view destruction and observes pageManager
 * while resumed; both paths end in subscriptionsUpdated, which rebuilds the list and re-runs
 * refresh. The audibles feed is started in onResume and on filter changes, and stopped when the
 * view is destroyed.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AudiblesAdapter;
import app.api.Analytics;
import app.launch.PlayerActivity;
import app.media.Logger;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;

import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.model.SubscriptionsPageManager;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.Observable;
import java.util.Observer;

public class SubscriptionsFragment extends BaseListenFragment implements Observer, SubscriptionsManager.SubscriptionsListener {

    /**
     * Set at the end of onCreateView and cleared in onDestroyView, so it is null whenever no
     * subscriptions view exists; the most recently created view wins.
     */
    public static SubscriptionsFragment currentInstance = null;
    public static SubscriptionsFragment getInstance() {
        return currentInstance;
    }

    /**
     * Attaches an empty arguments Bundle, so everything the fragment shows comes from app state
     * and the managers, not from arguments.
     */
    public static SubscriptionsFragment newInstance() {
        SubscriptionsFragment fragment = new SubscriptionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each fragment instance owns one page manager. updateItems must run before getItems so the
     * adapter receives a fresh list.
     */
    public SubscriptionsPageManager pageManager = new SubscriptionsPageManager();

    public SubscriptionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view tag must hold an AudibleOnDemandItem, which both the adapter rows and
     * EpisodePreviewDialog set, or the cast throws. The item either goes through the premium gate,
     * is ignored when expired, toggles pause, or starts as a new single-item playlist.
     */
    public View.OnClickListener onPlayButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) view.getTag();
            Logger.d("AUD onPlayButtonListener()");
            Logger.d("AUD onDemandItem: " + onDemandItem.toString());
            // The premium dialog receives the show found by the item's show name, which may be
            // null when the feed has no such show.
            if (!app.isUserPremium() && onDemandItem.isPremiumOnly) {
                showPremiumDialog(0, app.showsFeed.getShowItemByName(onDemandItem.show));
            } else {
                if (!onDemandItem.isExpired()) {
                    // Live streaming is stopped first so the on-demand item never plays alongside
                    // it.
                    if (app.isPlaying()) {
                        app.stopStreaming();
                    }
                    // Haptic feedback fires only when switching to a different item, not when
                    // toggling the one already selected.
                    if (!app.isOnDemandSelected(onDemandItem)) {
                        // on demand item was not the currently selected item on demand

                        // haptic feedback
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                    // A selected item that is playing gets pause/resume. The analytics event is
                    // sent only if the item is paused after the toggle.
                    if (app.isOnDemandSelected(onDemandItem) && app.isOnDemandPlaying()) {
                        // on demand item was selected and playing
                        app.pauseResumeOnDemand();

                        // analytics
                        if (app.isOnDemandPaused()) {
                            // was playing - now paused
                            Analytics.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);
                        }

                    } else {
                        // analytics
                        Analytics.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);
                        // set up a new playlist of one for this on demand
                        app.stopOnDemand();
                        // Order matters here: the current on-demand stops, the playlist becomes
                        // exactly this item at index 0, the now-playing UI updates, and playback
                        // is initialised before startOnDemand is given the resume position.
                        app.playlist.clear();
                        app.playlist.add(onDemandItem);
                        app.playlistIdx = 0;
                        updateNowPlaying2();
                        app.initOnDemand(app.playlist, 0, false);
                        // Resume example: saved position 60000 and duration 300000 give 45000. A
                        // position of 10000 gives 0. A position of 310000 with duration 300000
                        // gives 295000, which is more than 285000, so playback starts at 0.
                        int resumePosition = 0;
                        OnDemandInfo onDemandInfo = app.getOnDemandInfo(onDemandItem.id);
                        if (onDemandInfo != null) {
                            // resume playback position on an on demand
                            int position = onDemandInfo.position;
                            if (position > 15000) {
                                // on demand is long enough to attempt resume
                                position -= 15000;
                                // After the 15000 rewind, this test holds exactly when the saved
                                // position is no greater than the duration.
                                if (position <= onDemandInfo.duration - 15000) {
                                    // rewound position still lies within the duration
                                    resumePosition = position;
                                }
                            }
                        }
                        app.startOnDemand(resumePosition);
                    }
                }
            }
        }
    };

    /**
     * Opens a preview sheet for the tagged item, hosted in the child fragment manager, with this
     * fragment's play listener. The show may come back null from the name lookup, in which case
     * the dialog skips its page view and its show-image fallback.
     */
    public View.OnClickListener onOptionsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EpisodePreviewDialog previewDialog = EpisodePreviewDialog.newInstance();
            AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) view.getTag();
            previewDialog.setEpisode(onDemandItem);
            previewDialog.setShow(app.showsFeed.getShowItemByName(onDemandItem.getShow()));
            previewDialog.setOnPlayClickListener(onPlayButtonListener);
            previewDialog.show(getChildFragmentManager(), "EpisodePreviewDialog");
        }
    };

    public View.OnClickListener onSubscriptionFilterAllButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pushes the full subscriptions list on top of the current page; the second argument
            // is passed as false.
            addFragmentOnTop2(SubscriptionsAllFragment.newInstance(), false);
        }
    };

    public View.OnClickListener onLoginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("fromSettings", true);
            startActivityForResult(intent, 1234);
        }
    };

    public View.OnClickListener onBrowseShowsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switches the host to page 2 only when a PlayerActivity instance exists, and casts
            // that instance to MainActivity.
            if (PlayerActivity.getInstance() != null) {
                ((MainActivity) PlayerActivity.getInstance()).switchPage(2, true);
            }
        }
    };

    public AudiblesAdapter adapter;
    public ScrollView loginScrollView;
    public ScrollView emptyScrollView;
    public RecyclerView subscriptionsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_subscriptions, container, false);


        // empty

        emptyScrollView = (ScrollView) rootView.findViewById(IdRes.lytEmpty);

        // Fills #APP_NAME# in the empty-state text, then colours the first occurrence of the app
        // name in the app colour. Any exception from the span is swallowed, which leaves the text
        // uncoloured.
        String emptyText = app.getLanguageString("show_subscriptions_none");
        emptyText = emptyText.replace("#APP_NAME#", app.getString(StringResources.app_name));
        SpannableString spannedString = new SpannableString(emptyText);
        try {
            if (emptyText.contains(app.getString(StringResources.app_name))) {
                int startIndexOfLink = emptyText.indexOf(app.getString(StringResources.app_name));
                spannedString.setSpan(new ForegroundColorSpan(app.getAppColor()), startIndexOfLink, startIndexOfLink + app.getString(StringResources.app_name).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
        }
        ((TextView) emptyScrollView.findViewById(IdRes.txtEmpty)).setText(spannedString);
        emptyScrollView.findViewById(IdRes.lytButton).setOnClickListener(onBrowseShowsButtonListener);
        ((CardView) emptyScrollView.findViewById(IdRes.btnEmpty)).setCardBackgroundColor(app.getAppBackgroundColor());
        ((TextView) emptyScrollView.findViewById(IdRes.txtTitle)).setText(app.getLanguageString("show_subscriptions_none_button"));
        emptyScrollView.findViewById(IdRes.lytButton).setOnClickListener(onBrowseShowsButtonListener);

        // The login panel reuses the same child ids (txtTitle, lytButton) as the empty panel, so
        // each lookup is scoped to its own ScrollView.
        loginScrollView = (ScrollView) rootView.findViewById(IdRes.lytLogin);
        ((TextView) loginScrollView.findViewById(IdRes.txtLogin)).setText(app.getLanguageString("show_subscriptions_login"));
        ((CardView) loginScrollView.findViewById(IdRes.btnLogin)).setCardBackgroundColor(app.getAppBackgroundColor());
        ((TextView) loginScrollView.findViewById(IdRes.txtTitle)).setText(app.getLanguageString("show_subscriptions_login_button"));
        loginScrollView.findViewById(IdRes.lytButton).setOnClickListener(onLoginButtonListener);

        subscriptionsList = (RecyclerView) rootView.findViewById(IdRes.recItems);

        // Builds the item list before the adapter exists so the first submitList already has data.
        pageManager.updateItems();

        adapter = new AudiblesAdapter();
        adapter.submitList(pageManager.getItems());
        // Row taps and the options button both open the preview dialog.
        adapter.setAudibleButtonListener(onOptionsButtonListener);
        adapter.setPlayButtonListener(onPlayButtonListener);
        adapter.setOptionsButtonListener(onOptionsButtonListener);
        adapter.setSubscriptionFilterAllButtonListener(onSubscriptionFilterAllButtonListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(app);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The list's size is not treated as fixed because items are replaced through submitList
        // after every subscriptions update.
        subscriptionsList.setHasFixedSize(false);
        subscriptionsList.setLayoutManager(layoutManager);
        subscriptionsList.setAdapter(adapter);

        // The listener is registered on every view creation and removed in onDestroyView.
        SubscriptionsManager.getInstance().addListener(this);

        // The static reference is only published once the view and adapter are ready.
        currentInstance = this;

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        currentInstance = null;
        // Removing the listener here pairs with its registration in onCreateView, so callbacks
        // never reach a destroyed view. The feed is stopped at the same time.
        SubscriptionsManager.getInstance().removeListener(this);
        SubscriptionsManager.getInstance().stopAudiblesFeed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addObserver in onResume, so page-manager changes only rebuild the list while
        // the fragment is resumed.
        pageManager.deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        pageManager.addObserver(this);
        // Redraws the rows, restarts the feed and re-runs refresh, so login or subscription
        // changes made while paused, such as after the login activity returns, show on return.
        adapter.notifyDataSetChanged();
        SubscriptionsManager.getInstance().startAudiblesFeed();
        refresh();
    }

    /**
     * Exactly one panel is visible: the login prompt when logged out, the empty state when logged
     * in without subscriptions, and the list otherwise.
     */
    public final void refresh() {
        if (!app.isUserLoggedIn()) {
            loginScrollView.setVisibility(View.VISIBLE);
            emptyScrollView.setVisibility(View.GONE);
            subscriptionsList.setVisibility(View.GONE);
        } else {
            if (!SubscriptionsManager.getInstance().hasSubscriptions()) {
                emptyScrollView.setVisibility(View.VISIBLE);
                loginScrollView.setVisibility(View.GONE);
                subscriptionsList.setVisibility(View.GONE);
            } else {
                subscriptionsList.setVisibility(View.VISIBLE);
                emptyScrollView.setVisibility(View.GONE);
                loginScrollView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only logs; the list is not moved.
     */
    public void scrollToTop() {
        Logger.d("SCR scrollToTop()");
    }

    @Override
    public void subscriptionsUpdated() {
        // Posting to the list view defers the rebuild to the main thread's queue; the items are
        // recomputed, resubmitted and the visible panel re-evaluated.
        subscriptionsList.post(new Runnable() {
            @Override
            public void run() {
                pageManager.updateItems();
                adapter.submitList(pageManager.getItems());
                refresh();
            }
        });
    }

    @Override
    public void subscriptionsFilterUpdated() {
        // update the audibles list when the subscription filter is changed
        SubscriptionsManager.getInstance().startAudiblesFeed();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only notifications from this fragment's own page manager trigger a rebuild; the argument
        // is ignored.
        if (observable == pageManager) {
            subscriptionsUpdated();
        }
    }

}
