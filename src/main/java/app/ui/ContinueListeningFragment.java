/*
 * Lists the user's partly heard audio items from ListeningManager and plays them. pageManager
 * turns the manager's audibles into the adapter's list. The fragment observes ListeningManager
 * from onCreateView to onDestroyView and resubmits the list on the UI thread on each notification.
 * onResume shows exactly one of a login prompt, an empty notice or the list. The play listener,
 * which is also handed to the episode preview dialog, blocks premium items for non-premium users,
 * toggles pause for the selected item, or replaces the playlist with the tapped item and starts it
 * near its saved position.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PageAdapter;
import app.adapters.SwipeToDeleteCallback;
import app.api.Analytics;
import app.media.Logger;
import app.res.R;

import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.MyListPageManager;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.Observable;
import java.util.Observer;

public class ContinueListeningFragment extends BaseListenFragment implements Observer {
    /**
     * Converts the ListeningManager audibles into the adapter's item list on each refresh.
     */
    public MyListPageManager pageManager = new MyListPageManager();
    public ScrollView loginView;
    public ScrollView emptyView;
    public RecyclerView recyclerView;
    public PageAdapter adapter;

    public View.OnClickListener onPlayButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view must carry an AudibleOnDemandItem as its tag; the adapter and the
            // preview dialog both use this listener.
            AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) v.getTag();
            Logger.d("AUD onPlayButtonListener()");
            Logger.d("AUD onDemandItem: " + onDemandItem.toString());

            // A non-premium user tapping a premium-only item gets the premium dialog for the
            // item's show, looked up by name, and nothing plays.
            if (!app.isUserPremium() && onDemandItem.isPremiumOnly) {
                showPremiumDialog(0, app.showsFeed.getShowItemByName(onDemandItem.show));
            } else if (!onDemandItem.isExpired()) {
                // Live streaming is stopped before any on-demand action, so the two never play
                // together.
                if (app.isPlaying()) {
                    app.stopStreaming();
                }

                // Haptic feedback is given only when switching to a different item, not when
                // toggling the current one.
                if (!app.isOnDemandSelected(onDemandItem)) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }

                // For the selected item while it is playing, pauseResumeOnDemand toggles it. The
                // analytics event is sent only when isOnDemandPaused is true after that toggle.
                if (app.isOnDemandSelected(onDemandItem) && app.isOnDemandPlaying()) {
                    app.pauseResumeOnDemand();

                    if (app.isOnDemandPaused()) {
                        Analytics.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);
                    }
                } else {
                    // Reached for a new item, or for the selected item when it is not playing: the
                    // playlist is rebuilt to hold only this item.
                    Analytics.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);

                    // The order is: stop the old item, reset the playlist and its index, refresh
                    // the now-playing view, init at index 0, and then seek and start.
                    app.stopOnDemand();
                    app.playlist.clear();
                    app.playlist.add(onDemandItem);
                    app.playlistIdx = 0;
                    updateNowPlaying2();
                    app.initOnDemand(app.playlist, 0, false);

                    // Resume 15 seconds before the saved position, otherwise start from the beginning
                    int playPosition = 0;
                    OnDemandInfo onDemandInfo = app.getOnDemandInfo(onDemandItem.id);
                    if (onDemandInfo != null) {
                        int position = onDemandInfo.position;
                        // Positions are in milliseconds. Saved 60000 of 300000 gives 45000, and
                        // saved 10000 gives 0. The second test fails only when the saved position
                        // is past the duration, for example 310000 of 300000, which also gives 0.
                        if (position > 15000) {
                            position -= 15000;
                            if (position <= onDemandInfo.duration - 15000) {
                                playPosition = position;
                            }
                        }
                    }

                    app.startOnDemand(playPosition);
                }
            }
        }
    };

    /**
     * Opens a preview of the tagged episode and its show. The same play listener is passed in, so
     * playing from the dialog follows the rules above.
     */
    public View.OnClickListener onOptionsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EpisodePreviewDialog dialog = EpisodePreviewDialog.newInstance();
            AudibleOnDemandItem episode = (AudibleOnDemandItem) v.getTag();
            dialog.setEpisode(episode);
            dialog.setShow(app.showsFeed.getShowItemByName(episode.getShow()));
            dialog.setOnPlayClickListener(onPlayButtonListener);
            dialog.show(getChildFragmentManager(), "EpisodePreviewDialog");
        }
    };

    /**
     * Uses request code 1234. No result handler is defined here; onResume picks up the new login
     * state when the fragment is shown again.
     */
    public View.OnClickListener onLoginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent loginActivity = new Intent(getActivity(), LoginActivity.class);
            loginActivity.putExtra("fromSettings", true);
            startActivityForResult(loginActivity, 1234);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_continue_listening, container, false);

        // Views and the adapter are wired only when app is set.
        if (app != null) {
            emptyView = (ScrollView) rootView.findViewById(R.id.lytEmpty);
            TextView txtInfo1 = (TextView) emptyView.findViewById(R.id.txtInfo1);
            txtInfo1.setText(app.getLanguageString("my_list_continue_empty_info1"));
            String info = app.getLanguageString("my_list_continue_empty_info2");
            TextView txtInfo2 = (TextView) emptyView.findViewById(R.id.txtInfo2);
            txtInfo2.setText(info);

            loginView = (ScrollView) rootView.findViewById(R.id.lytLogin);
            TextView txtLogin = (TextView) loginView.findViewById(R.id.txtLogin);
            txtLogin.setText(app.getLanguageString("continue_listening_login"));
            CardView btnLogin = (CardView) loginView.findViewById(R.id.btnLogin);
            btnLogin.setCardBackgroundColor(app.getAppBackgroundColor());
            TextView btnLoginTitle = (TextView) loginView.findViewById(R.id.txtTitle);
            btnLoginTitle.setText(app.getLanguageString("continue_listening_login_button"));
            loginView.findViewById(R.id.lytButton).setOnClickListener(onLoginButtonListener);

            adapter = new PageAdapter();
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recItems);
            LinearLayoutManager layoutManager = new LinearLayoutManager(app);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // Swipe-to-delete works on the adapter.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback(adapter));
            itemTouchHelper.attachToRecyclerView(recyclerView);
            // Both the audible button and the options button open the preview dialog.
            adapter.setAudibleButtonListener(onOptionsButtonListener);
            adapter.setPlayButtonListener(onPlayButtonListener);
            adapter.setOptionsButtonListener(onOptionsButtonListener);
            adapter.submitList(pageManager.getItems(ListeningManager.getInstance().getAudibles(), false));
            // Registered here and removed in onDestroyView, so list updates arrive only while the
            // view exists.
            ListeningManager.getInstance().addObserver(this);
            if (!ListeningManager.getInstance().containsAudibles()) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        // A static handle to the fragment whose view is alive; onDestroyView clears it.
        instance = this;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state takes priority: a logged-out user sees only the login prompt, even when
        // audibles exist.
        if (!app.isUserLoggedIn()) {
            loginView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else if (!ListeningManager.getInstance().containsAudibles()) {
            emptyView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            loginView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ListeningManager.getInstance().deleteObserver(this);

        instance = null;
    }

    public ContinueListeningFragment() {
        super();
    }

    public static ContinueListeningFragment instance;

    public static ContinueListeningFragment getInstance() {
        return instance;
    }

    public static ContinueListeningFragment newInstance() {
        ContinueListeningFragment result = new ContinueListeningFragment();
        Bundle bundle = new Bundle();
        result.setArguments(bundle);
        return result;
    }

    /**
     * Only logs; the list does not move.
     */
    public void scrollToTop() {
        Logger.d("SCR scrollToTop()");
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable are ignored. The refresh is posted to the
        // RecyclerView so the adapter and visibility changes run on the UI thread. The login
        // prompt is left as onResume set it.
        if (observable == ListeningManager.getInstance()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.submitList(pageManager.getItems(ListeningManager.getInstance().getAudibles(), false));
                    if (!ListeningManager.getInstance().containsAudibles()) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
