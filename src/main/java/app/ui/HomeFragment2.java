/*
 * Builds and maintains the home screen list. It inflates the layout, fills a HomePageManager from
 * the featured stations and the highlighted and regular blocks of the blocks feed, and binds those
 * items to a HomeAdapter in a vertical RecyclerView. While resumed and user-visible, the fragment
 * observes the station, blocks, current-station, listening and video feeds and listens for audio
 * events; each notification rebuilds the items on the UI thread, or updates only the
 * continue-listening row. A self-rescheduling three-second handler task refreshes the adapter's
 * promo list. The click listeners handed to the adapter route taps to station changes, premium
 * dialogs, browser fragments, deep links, email, on-demand playback and the video event screen.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.VideoEventActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BlockItem;
import com.bratebex.listen.model.DeepLink;
import com.bratebex.listen.model.DeepLinkManager;
import com.bratebex.listen.model.HomePageManager;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.view.SpeedLinearLayoutManager;
import com.google.android.gms.ads.AdSize;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;

import app.adapters.HomeAdapter;
import app.api.Analytics;
import app.launch.PlayerActivity;
import app.media.Logger;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;

import java.net.URI;
import java.util.Observable;
import java.util.Observer;

public class HomeFragment2 extends BaseListenFragment implements Observer {

    /**
     * Holds the fragment from the end of a successful onCreateView until onDestroy, and is null
     * outside that window, so static callers must check for null.
     */
    public static HomeFragment2 currentInstance = null;

    public RecyclerView recyclerView;
    public HomeAdapter adapter;

    public HomePageManager pageManager;

    /**
     * May return null before the view is created, after destruction, or when view setup threw.
     */
    public static HomeFragment2 getInstance() {
        return currentInstance;
    }

    /**
     * Attaches an empty argument Bundle, so getArguments on this fragment returns a Bundle rather
     * than null.
     */
    public static HomeFragment2 newInstance() {
        HomeFragment2 fragment = new HomeFragment2();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_home,  container, false);
        try {
            app.setCurrentStationInfo();
            recyclerView = (RecyclerView) rootView.findViewById(IdRes.recItems);

            pageManager = new HomePageManager();
            // The same three sources (featured stations, highlighted blocks, all blocks) are
            // passed on every later rebuild, so the list always reflects the current state of
            // these feeds.
            pageManager.updateItems(app.getFeaturedStations(), app.blocksFeed.getHighlightedBlocks(), app.blocksFeed.getBlocks());

            adapter = new HomeAdapter(pageManager.getItems());
            // Each listener below reads its data from the tapped view's tag, so the adapter must
            // set tags of the matching types (StationListItem, BlockItem, AudibleOnDemandItem,
            // VideoEventItem).
            adapter.setMoreStationsButtonListener(onMoreStationsButtonListener);
            adapter.setStationButtonListener(onStationButtonListener);
            adapter.setStationMoreListener(onStationMoreButtonListener);
            adapter.setMessageStationButtonListener(onMessageStationButtonListener);
            adapter.setPlaylistButtonListener(onPlaylistButtonListener);
            adapter.setPromoGenericButtonListener(onPromoGenericButtonListener);
            adapter.setPromoAudioButtonListener(onPromoAudioButtonListener);
            adapter.setPromoTopCloseButtonListener(onPromoTopCloseButtonListener);
            adapter.setPromoPremiumButtonListener(onPremiumButtonListener);
            adapter.setPromoListListener(promoListListener);
            adapter.setAudibleButtonListener(onOptionsButtonListener);
            adapter.setPlayButtonListener(onPlayButtonListener);
            adapter.setViewAllButtonListener(onViewAllButtonListener);
            adapter.setVideoEventButtonListener(onVideoEventButtonListener);

            // Computed once per view creation from the current width, so a later width change
            // keeps the earlier banner size until the view is rebuilt.
            AdSize adSize = getAdSize();
            adapter.setAdSize(adSize);

            // Stable ids let the RecyclerView match existing rows to items across the frequent
            // notifyDataSetChanged calls instead of rebinding every view blindly.
            adapter.setHasStableIds(true);

            LinearLayoutManager llm = new SpeedLinearLayoutManager(app);
            llm.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(llm);
            // A zero change duration stops the default crossfade on rows that are updated every
            // few seconds by refreshes and the promo timer.
            recyclerView.getItemAnimator().setChangeDuration(0);

            // Runs only the first time the app reports the promo as not yet displayed. The flag is
            // set first, so later view creations skip this scroll.
            if (app.isPromoDisplayed() == false) {

                app.setPromoDisplayed(true);
                // LinearLayoutManager records this as a pending position and applies it at the
                // first layout, which happens after the adapter is attached below; half a second
                // later the list glides back to the top row.
                recyclerView.scrollToPosition(1);

                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }, 500l);
            }

            recyclerView.setAdapter(adapter);

            // currentInstance is set only if the whole setup succeeds; an exception goes on to the
            // caller rather than leaving an incomplete view.
            currentInstance = this;
        } catch (Exception e) {
            throw e;
        }

        return rootView;
    }

    /**
     * Converts the display width from pixels to density-independent units for the adaptive banner.
     * For example, 1080 px at density 2.625 gives 411.43, truncated to 411.
     */
    public AdSize getAdSize() {
        // Requires the fragment to be attached, since getActivity is dereferenced directly.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    @Override
    public void onDestroy() {
        // Cleared before the superclass call so that getInstance stops handing out a fragment that
        // is being destroyed.
        currentInstance = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing before posting keeps at most one pending promo task. The timer starts even when
        // the fragment is not user-visible, because this happens before the visibility check.
        uiHandler.removeCallbacks(promoListUpdateRunnable);
        uiHandler.postDelayed(promoListUpdateRunnable, 3000);

        // A fragment that is not visible returns here without refreshing or registering any
        // observer; the deleteObserver calls in onPause are harmless for an Observable that never
        // added this fragment.
        if(!getUserVisibleHint())
            return;

        // An exception here ends the remaining registrations without any report, because the catch
        // block is empty.
        try {
            refresh();

            if (app != null) {
                app.appStationsFeed.addObserver(this);
                app.blocksFeed.addObserver(this);
                app.currentStationFeed.addObserver(this);

                ListeningManager.getInstance().addObserver(this);

                // Registers this fragment so that audioEventReceived is called for local playback;
                // the Chromecast registration covers the same events from a cast session.
                app.addAudioEventListener(this);

                AimChromecast.getInstance().addAudioEventListener(this);

                VideoManager.getInstance().addObserver(this);

                // Runs after refresh, so a call that ends in a full refresh rebuilds the list a
                // second time.
                refreshContinueListening();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistration mirrors onResume. Apart from the ListeningManager, everything is
            // inside the app null check, including the cancellation of the promo timer.
            ListeningManager.getInstance().deleteObserver(this);

            if (app != null) {
                app.removeAudioEventListener(this);

                AimChromecast.getInstance().removeAudioEventListener(this);

                cancelPromoListUpdateTimer();

                app.appStationsFeed.deleteObserver(this);
                app.blocksFeed.deleteObserver(this);
                app.currentStationFeed.deleteObserver(this);

                VideoManager.getInstance().deleteObserver(this);
            }
        } catch(Exception e) {

        }
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        super.audioEventReceived(audioEvent);
        if (audioEvent.type == AudioEvent.AudioType.LIVE || audioEvent.type == AudioEvent.AudioType.LIVE_SEEKABLE) {
            switch (audioEvent.state) {
                case PLAYING:
                case PAUSED:
                case STOPPED:
                    refresh();
                    break;
            }
        }
    }

    /**
     * Removes only the pending promo task; the handler's other queued work is left alone.
     */
    public void cancelPromoListUpdateTimer() {
        uiHandler.removeCallbacks(promoListUpdateRunnable);
    }

    /**
     * Each run posts into the RecyclerView's queue, notifies the adapter's promo list and
     * schedules itself again three seconds later. The chain ends when the adapter is null, when
     * the RecyclerView is null, or when onPause removes the callback.
     */
    public Runnable promoListUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (recyclerView != null) {
                    recyclerView.post(new Runnable() {
                        public void run() {
                            try {
                                if (adapter != null) {
                                    adapter.notifyPromoListChanged();

                                    //keep updating periodically
                                    uiHandler.removeCallbacks(promoListUpdateRunnable);
                                    uiHandler.postDelayed(promoListUpdateRunnable, 3000);
                                }
                            } catch (Exception e2) {

                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The adapter calls onChange when its promo list changes. Restarting the countdown means the
     * next automatic update comes a full three seconds after that change, not on the old schedule.
     */
    public HomeAdapter.PromoListChangeListener promoListListener = new HomeAdapter.PromoListChangeListener() {
        public void onChange() {

            cancelPromoListUpdateTimer();

            uiHandler.postDelayed(promoListUpdateRunnable, 3000);
        }
    };

    /**
     * Dispatches on the identity of the Observable. The four feeds trigger a full rebuild, the
     * ListeningManager only triggers the continue-listening update, and any other observable is
     * ignored.
     */
    @Override
    public void update(Observable arg0, Object arg1) {

        Logger.d("UPD update()");

        if (arg0 == app.appStationsFeed) {
            Logger.d("observable == appStationsFeed");
            refresh();
        } else if (arg0 == app.blocksFeed) {
            Logger.d("UPD observable == app.blocksFeed");
            refresh();
        } else if (arg0 == app.currentStationFeed) {
            Logger.d("observable == app.currentStationFeed");
            refresh();
        } else if (arg0 == VideoManager.getInstance()) {
            Logger.d("observable == VideoManager.getInstance()");
            refresh();
        } else if (arg0 == ListeningManager.getInstance()) {
            refreshContinueListening();
        }
    }

    /**
     * Observer and audio callbacks may arrive off the main thread, so the rebuild and adapter
     * notification are posted to the UI thread. This requires an attached activity; failures
     * inside the rebuild are swallowed.
     */
    public void refresh() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (app != null && app.appStationsFeed != null) {

                        pageManager.updateItems(app.getFeaturedStations(), app.blocksFeed.getHighlightedBlocks(), app.blocksFeed.getBlocks());

                        adapter.notifyDataSetChanged(true);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * An alias kept for callers outside this class; it does exactly what refresh does.
     */
    public void updateNowPlayingStation() {
        refresh();
    }

    public void refreshContinueListening() {
        // For example, with a count of 2 only the continue-listening row is notified, while a
        // count of 1 or 0 takes the full refresh path.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    //with several audibles only the continue listening row is updated, else everything is refreshed
                    if (ListeningManager.getInstance().countAudibles() > 1) {
                        adapter.notifyContinueListeningChanged();
                    } else {
                        refresh();
                    }
                } catch (Exception e) {
                    e.getMessage();
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Opens the full station list above the home screen.
     */
    public View.OnClickListener onMoreStationsButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            addFragmentOnTop2(AllStationsFragment2.newInstance(), false);
        }
    };

    /**
     * A premium station tapped by a non-premium user opens the upsell dialog for that station.
     * Otherwise the station is resolved by name through the init feed's root stations, playback
     * switches to it, and the list is rebuilt at once so the selected station is highlighted
     * without waiting for a feed notification.
     */
    public View.OnClickListener onStationButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            StationListItem stationListItem = (StationListItem) v.getTag();

            if (stationListItem.isPremium() && app.isUserPremium() == false) {
                showPremiumDialog(0, stationListItem);
            } else {
                StationItem rootStationListItem = app.initFeed.getRootStationByName(stationListItem.stationName);
                changeStation(rootStationListItem, false);

                pageManager.updateItems(app.getFeaturedStations(), app.blocksFeed.getHighlightedBlocks(), app.blocksFeed.getBlocks());
                adapter.notifyDataSetChanged(false);
            }
        }
    };

    public View.OnClickListener onPremiumButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            showPremiumDialog(0);
        }
    };

    /**
     * The tag must hold a StationListItem and the host activity must be a PlayerActivity, or the
     * casts throw.
     */
    public View.OnClickListener onStationMoreButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            StationListItem stationListItem = (StationListItem) view.getTag();
            PlayerActivity parentActivity = (PlayerActivity) getActivity();
            parentActivity.startStationMoreActivity(stationListItem.stationCode);
        }
    };

    /**
     * Opens an email chooser addressed to the current station's studio. The analytics event uses
     * the current station's id, so a current station must be set.
     */
    public View.OnClickListener onMessageStationButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            //send analytics event
            Analytics.getInstance().sendEvent("station list", "message studio", app.currentStation.getId(), 0);

            //send email
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            emailIntent.setType("message/rfc822");

            String studioEmail = app.getCurrentStationStudioEmail();
            // The fixed fallback address is used only when the station provides no studio email.
            if (studioEmail == null) studioEmail = "studio@broadcaster.example";

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {studioEmail});
            try {
                // The chooser is wrapped because startActivity throws ActivityNotFoundException
                // when no app can handle the send; a localized toast is shown instead.
                startActivity(Intent.createChooser(emailIntent, "Send Mail"));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), app.getLanguageString("no_email_app_text"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Shows the current station's playlist page in a browser fragment titled and coloured for that
     * station. Nothing is shown if the fragment has no host.
     */
    public View.OnClickListener onPlaylistButtonListener = new View.OnClickListener() {
        public void onClick(View v) {

            //send analytics event
            Analytics.getInstance().sendEvent("station list", "playlist", null, 0);

            BrowserFragment bf = BrowserFragment.newInstance();
            bf.setUrl(app.getCurrentStationPlaylistUrl());
            bf.setTitle(app.getCurrentStationName() + " " + app.getLanguageString("settings_playlist_title"));
            bf.setHeaderColor(app.getCurrentStationBackgroundColor());
            if (host != null)
                ((MainActivity) host).addFragmentOnTopWithFade(bf, true);
        }
    };

    /**
     * Opens a preview for the tapped episode and reuses onPlayButtonListener for its play button,
     * so playing from the dialog follows the same path as the list's play button.
     */
    public View.OnClickListener onOptionsButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            EpisodePreviewDialog epd = EpisodePreviewDialog.newInstance();
            AudibleOnDemandItem oodi = (AudibleOnDemandItem) v.getTag();
            epd.setEpisode(oodi);
            epd.setShow(app.showsFeed.getShowItemByName(oodi.getShow()));
            epd.setOnPlayClickListener(onPlayButtonListener);
            epd.show(getChildFragmentManager(), "EpisodePreviewDialog");
        }
    };

    /**
     * A premium-only block shown to a non-premium user opens the generic upsell dialog. Otherwise
     * an http or https URL opens in the browser fragment, a URL in the app's own scheme is handled
     * as a deep link, and any other or null URL does nothing.
     */
    public View.OnClickListener onPromoGenericButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            BlockItem block = (BlockItem) v.getTag();

            if (block.isPremiumOnly && app.isUserPremium() == false) {

                showPremiumDialog(0);

            } else {

                String url = block.url;

                // The "http" prefix also matches "https".
                if (url != null && url.startsWith("http")) {

                    Analytics analytics = Analytics.getInstance();

                    //strip the query parameters for analytics
                    Logger.d("FA stripParameters(" + url + ")");
                    // The analytics label keeps the scheme, authority, path and fragment but drops
                    // the query. If the URL cannot be parsed as a URI, the full URL is sent
                    // instead.
                    String strippedUrl;
                    try {
                        URI uri = new URI(url);
                        strippedUrl = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toString();
                    } catch (Exception e) {
                        strippedUrl = url;
                    }

                    analytics.sendEvent("feed", "open", strippedUrl, 0);

                    BrowserFragment bf = BrowserFragment.newInstance();
                    bf.setUrl(url);
                    bf.setTitle(block.title);
                    if (host != null)
                        ((MainActivity) host).addFragmentOnTopWithFade(bf, true);
                } else if (url != null && url.startsWith(getString(StringResources.url_scheme))) {

                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    DeepLinkManager.getInstance().setLink(Uri.parse(url));
                    DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
                    deepLink.setFromBlocksFeed(true);
                    if (host != null)
                        ((MainActivity) host).handleDeepLink(deepLink);
                }
            }
        }
    };

    /**
     * The block and the index of the tapped audio button are stored in two keyed tags; a missing
     * button index would throw when it is unboxed to an int. A null URL or an unparsed deep link
     * ends the tap.
     */
    public View.OnClickListener onPromoAudioButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            Logger.d("HAP onPromoAudioButtonListener()");
            BlockItem block = (BlockItem) v.getTag(StringResources.block_button_1);
            int audioButtonPos = (Integer) v.getTag(StringResources.block_button_2);
            String url = block.getButtonUrl(audioButtonPos);
            Logger.d("HAP url: " + url);

            if (url != null) {
                DeepLinkManager.getInstance().setLink(Uri.parse(url));
                DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
                if (deepLink != null) {
                    deepLink.setFromBlocksFeed(true);

                    // For premium-only blocks and non-premium users, the show for the upsell
                    // dialog is looked up from the link's first segment: first as a show key, then
                    // through a box-set station's id, then as a show app URL. The generic dialog
                    // is used when all three lookups fail.
                    if (block.isPremiumOnly && app.isUserPremium() == false) {
                        ShowItem showItem = app.showsFeed.getShowItem(deepLink.segment1);

                        if (showItem == null) {
                            StationListItem station = app.boxSetStationsFeed.getStationListItem(deepLink.segment1);
                            Logger.d("DEEP station: " + station);

                            if (station != null) {
                                showItem = app.showsFeed.getShowItemByStationId(station.stationId);
                            }

                            if (showItem == null) {
                                showItem = app.showsFeed.getShowItemByAppUrl(deepLink.segment1);
                            }
                        }

                        if (showItem != null) {
                            showPremiumDialog(0, showItem);
                        } else {
                            showPremiumDialog(0);
                        }
                    } else {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                        if (host != null)
                            ((MainActivity) host).handleDeepLink(deepLink);
                    }
                }
            }
        }
    };

    /**
     * Marks the tapped block as closed and rebuilds the list right away, so the next build of the
     * items can leave it out.
     */
    public View.OnClickListener onPromoTopCloseButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            Logger.d("onPromoTopCloseButtonListener()");
            BlockItem block = (BlockItem) v.getTag();
            block.closed = true;
            pageManager.updateItems(app.getFeaturedStations(), app.blocksFeed.getHighlightedBlocks(), app.blocksFeed.getBlocks());
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Plays the tapped on-demand item, unless the user is not premium and the item is
     * premium-only, in which case the upsell dialog for its show opens. An expired item does
     * nothing, and any live stream is stopped first.
     */
    public View.OnClickListener onPlayButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) v.getTag();

            Logger.d("AUD onPlayButtonListener()");
            Logger.d("AUD onDemandItem: " + onDemandItem.toString());

            boolean isUserPremium = app.isUserPremium();
            if (isUserPremium || !onDemandItem.isPremiumOnly) {
                if (!onDemandItem.isExpired()) {
                    if (app.isPlaying()) {
                        app.stopStreaming();
                    }

                    // Haptic feedback is given only when the tap switches to a different item, not
                    // when it toggles the item already selected.
                    if (!app.isOnDemandSelected(onDemandItem)) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }

                    // When the tapped item is already selected and playing, the tap toggles pause
                    // and resume. Otherwise playback restarts with a one-item playlist.
                    if (app.isOnDemandSelected(onDemandItem) && app.isOnDemandPlaying()) {
                        app.pauseResumeOnDemand();
                        if (app.isOnDemandPaused()) {
                            Analytics.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0);
                        }
                    } else {
                        Analytics.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0);

                        app.stopOnDemand();
                        app.playlist.clear();
                        app.playlist.add(onDemandItem);
                        app.playlistIdx = 0;
                        updateNowPlaying2();

                        app.initOnDemand(app.playlist, 0, false);

                        int position = 0;

                        // resume 15 seconds before the saved position, unless too close to either end
                        OnDemandInfo odi = app.getOnDemandInfo(onDemandItem.id);
                        // Worked cases: saved 60000 ms gives 45000; saved 12000 gives 0; saved
                        // 610000 with a duration of 600000 gives 595000, which exceeds 585000 and
                        // so becomes 0.
                        if (odi != null) {
                            position = odi.position;
                            if (position > 15000) {
                                position -= 15000;
                                if (position > odi.duration - 15000)
                                    position = 0;
                            } else
                                position = 0;
                        }

                        app.startOnDemand(position);
                    }
                }
            } else {
                showPremiumDialog(0, app.showsFeed.getShowItemByName(onDemandItem.show));
            }
        }
    };

    /**
     * Delegates to the main activity's "later" handler through its static instance and passes a
     * null view; nothing happens when no instance exists.
     */
    public View.OnClickListener onViewAllButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            Logger.d("onViewAllButtonListener()");
            MainActivity mainActivity = MainActivity.getMainActivityInstance();
            if (mainActivity != null) {
                mainActivity.onLaterButtonListener(null);
            }
        }
    };

    /**
     * Opens the video event screen with the tapped item passed as an intent extra, after logging a
     * click event labelled with the event title.
     */
    public View.OnClickListener onVideoEventButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            Logger.d("onVideoEventButtonListener()");

            VideoEventItem videoEventItem = (VideoEventItem) v.getTag();

            Analytics.getInstance().sendEvent("event", "click_event_signposting_homescreen", videoEventItem.title, 1);

            final Intent videoEventActivity = new Intent(getActivity(), VideoEventActivity.class);
            videoEventActivity.putExtra("videoEventItem", videoEventItem);
            startActivity(videoEventActivity);
        }
    };

    /**
     * Delegates to the base class helper that scrolls the home RecyclerView to its first row.
     */
    public void scrollToTop() {
        Logger.d("SCR scrollToTop()");
        scrollListToTop(recyclerView);
    }
}
