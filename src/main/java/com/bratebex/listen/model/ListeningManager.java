/*
 * Tracks how far the signed-in user has listened to on-demand audio, mirroring a server-side list
 * of "listened_until" subscriptions in memory. Player events arrive through audioEventReceived,
 * which reads stored progress to resume or restart playback and writes progress back through
 * updateAudible, deleteAudible and postAudible. Remote writes go through httpUtils; after init
 * registers this object as its listener, each successful reply restarts the subscriptions feed.
 * The feed then calls update, which rebuilds the local list and notifies observers. The singleton,
 * the local subscriptions list and the playlist index recorded on play are shared by all of these
 * paths.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.ListenUrls;

import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * Plays three roles: Observable for screens that show the list, Observer of its own
 * SubscriptionsFeed, and ResponseListener for the requests it sends.
 */
public class ListeningManager extends Observable implements HttpUtils.ResponseListener, Observer {

    private final static String TAG = ListeningManager.class.getSimpleName();
    private static ListeningManager instance = null;

    /**
     * Used for the feed URL, the add-subscription body and the delete URL, so all three address
     * the same subscription kind.
     */
    private static final String    SUBSCRIPTION_TYPE = "listened_until";
    /**
     * In PROGRESS handling, a remaining duration below this many milliseconds counts as finished
     * and removes the entry.
     */
    private static final int    UPDATE_PROGRESS_INTERVAL_MS = 1000 * 10;
    /**
     * Also used in PROGRESS handling: below this playback position, only entries already in the
     * list are updated.
     */
    private static final int    UPDATE_INITIAL_INTERVAL_MS = 1000 * 30; // Post an update after 30 secs
    private static final int UPDATE_INTERVAL_SECS = 60 * 10;

    private HttpUtils httpUtils = new HttpUtils();
    private Gson gson = new Gson();

    public ListenMainApplication app;

    private SubscriptionsFeed   subscriptionsFeed;
    /**
     * Copy-on-write, so the for-each loops in getAudible, getProgressMs and resetProgressMs
     * iterate a snapshot while update clears and refills the list.
     */
    private List<Subscription>  subscriptions;

    /**
     * Set only by init; until then postAudible and the feed start and stop methods do nothing.
     */
    private boolean initialised = false;
    /**
     * Recorded on each PLAYING event and read on STOPPED instead of the current playlistIdx.
     */
    private int lastPlayedPlaylistIdx = 0;

    private ListeningManager() {
        app = ListenMainApplication.getInstance();
        // Initialise the data objects
        subscriptionsFeed = new SubscriptionsFeed();
        subscriptions = new CopyOnWriteArrayList<>();
    }

    /**
     * Created lazily on the first call; the constructor reads ListenMainApplication.getInstance(),
     * so the application instance must exist by then.
     */
    public static ListeningManager getInstance() {
        if (instance == null) {
            instance = new ListeningManager();
        }
        return instance;
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
    }

    /**
     * Only ON_DEMAND events are handled; any exception, for example a ClassCastException when the
     * playlist entry is not an AudibleOnDemandItem, is printed and dropped.
     */
    public void audioEventReceived(AudioEvent event) {
        try {
            if (event.type == AudioEvent.AudioType.ON_DEMAND) {
                switch (event.state) {
                    // Pausing cancels the pending 30 s post and sends the live player position at
                    // once.
                    case PAUSED:
                        {
                            // Stop the initial update timer
                            stopInitialUpdateTimer();

                            // Post an update to the server
                            postAudible();
                        }
                        break;
                    case PLAYING:
                        {
                            AudibleOnDemandItem item = (AudibleOnDemandItem) app.playlist.get(app.playlistIdx);

                            lastPlayedPlaylistIdx = app.playlistIdx;

                            int progressMs = getProgressMs(item.id);
                            int durationMs = item.getDurationMs();
                            int nearEndReplayFudgeMs = 15000;
                            // Progress within 15 s of the end restarts playback, e.g. stored 50000
                            // ms on a 60000 ms item gives 65000 >= 60000, so the item is reset and
                            // rewound. If the player is at 0 with stored 30000 ms on a long item,
                            // playback seeks to 30000 instead and no timer starts.
                            if ((progressMs + nearEndReplayFudgeMs) >= durationMs) {
                                // At or near the end of the audible.
                                // Reseting progress so that we can listen again.
                                resetProgressMs(item.id);
                                app.seekOnDemand(0);
                                startInitialUpdateTimer();
                            } else if ((app.getOnDemandPosition() == 0) && (progressMs > 0)) {
                                // Resume from the stored position
                                app.seekOnDemand(progressMs);
                            } else {
                                startInitialUpdateTimer();
                            }
                        }
                        break;
                    case STOPPED:
                        {
                            // Uses the item from the last PLAYING event, so it throws and is
                            // caught if the playlist has since shrunk below that index.
                            AudibleOnDemandItem item = (AudibleOnDemandItem) app.playlist.get(lastPlayedPlaylistIdx);
                            String slug = Objects.toString(item);

                            // Post an update to the server
                            stopInitialUpdateTimer();
                            // Posts the stored progress (subscription value, or the player's
                            // OnDemandInfo position), not the live player position.
                            postAudible(item, getProgressMs(item.id));
                        }
                        break;
                    case PROGRESS:
                        if (event.data != null) {
                            AudibleOnDemandItem item = (AudibleOnDemandItem) app.playlist.get(app.playlistIdx);
                            int progressMs = event.data.getInt("progressMs");
                            int durationMs = event.data.getInt("durationMs");
                            // Post an update to the server
                            if (progressMs > UPDATE_INITIAL_INTERVAL_MS) {
                                // Example: at 45000 ms of a 50000 ms item, 45000 > 30000 and 5000
                                // < 10000, so the entry is deleted. At 20000 ms, only an entry
                                // already in the list is updated.
                                if (durationMs - progressMs < UPDATE_PROGRESS_INTERVAL_MS) {
                                    deleteAudible(item.id);
                                } else {
                                    // Update the position of the audible subscription
                                    updateAudible(item, progressMs);
                                }
                            }
                            else if (containsAudible(item.id)) {
                                // Update the position of the audible subscription
                                updateAudible(item, progressMs);
                            }
                        }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean containsAudible(String id) {
        return getAudible(id) != null;
    }

    public boolean containsAudibles() {
        return subscriptions.size() > 0;
    }

    public int countAudibles() {
        return subscriptions.size();
    }

    /**
     * Matches via indexOf on a probe Subscription built from the numeric id, so equality is
     * decided by Subscription.equals. The local removal and observer notification happen before
     * the remote DELETE is sent; a non-numeric id throws NumberFormatException.
     */
    public void deleteAudible(String id) {
        Subscription subscription = new Subscription(Integer.parseInt(id));
        int index = subscriptions.indexOf(subscription);
        if (index >= 0) {
            // Remove the subscription
            subscription = subscriptions.get(index);
            subscriptions.remove(subscription);
            setChanged();
            notifyObservers();
            // Perform the remote delete request
            String url = ListenUrls.getSubscriptionsUrl(SUBSCRIPTION_TYPE, subscription.getId());
            httpUtils.delete(url);
        }
    }

    @Override
    public void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
    }

    /**
     * Delegates with a cap of 1000, so entries past the thousandth converted item are left out.
     */
    public ArrayList<AudibleOnDemandItem> getAudibles() {
        // Return a max of 1000 audibles. Should always have less than this ...
        return getAudibles(1000);
    }

    /**
     * Compares the string id field, while getProgressMs and resetProgressMs compare the numeric
     * getId against Integer.parseInt(id).
     */
    public AudibleOnDemandItem getAudible(String id) {
        for (Subscription subscription : subscriptions) {
            AudibleItem audible = subscription.getAudible();
            if ((audible != null) && audible.id.equals(id))
                return audible.toAudibleOnDemandItem();
        }
        return null;
    }

    /**
     * Subscription values hold whole seconds, so "125" yields 125000 ms; a null value yields 0.
     * With no matching entry, the player's OnDemandInfo position is used, or 0 if there is none.
     */
    public int getProgressMs(String id) {
        for (Subscription subscription : subscriptions) {
            AudibleItem audible = subscription.getAudible();
            if ((audible != null) && (audible.getId() == Integer.parseInt(id))) {
                return (subscription.value != null) ? Integer.parseInt(subscription.value) * 1000 : 0;
            }
        }

        OnDemandInfo info = app.getOnDemandInfo(id);
        return (info != null) ? info.position : 0;
    }

    /**
     * Must run before any request for onSuccess to fire and before the initialised-gated methods
     * act.
     */
    public void init() {
        httpUtils.setResponseListener(this);
        initialised = true;
    }

    @Override
    public void onFailure(String s, String s1, int i) {

    }

    /**
     * Any successful reply, such as one to a post or delete, restarts the feed so the local list
     * is reloaded from the server.
     */
    @Override
    public void onSuccess(String location, JSONObject response) {
        try {
            String data = response.toString();
            // Request the My List subs ...
            startSubscriptionsFeed();
        } catch (Exception e) {
        }
    }

    /**
     * Progress is truncated to whole seconds, e.g. 45999 ms is sent as 45. Nothing is sent before
     * init or when the user is logged out.
     */
    public void postAudible(AudibleOnDemandItem audible, int progressMs) {
        if (initialised && app.isUserLoggedIn()) {
            String body = ListenUrls.getAddSubscriptionBody(SUBSCRIPTION_TYPE, progressMs / 1000, audible.type, Integer.parseInt(audible.id));
            httpUtils.post(ListenUrls.getSubscriptionsUrl(), body);
        }
    }

    /**
     * Changes only the in-memory value for every matching entry and sends nothing; observers are
     * not notified.
     */
    public void resetProgressMs(String id) {
        for (Subscription subscription : subscriptions) {
            AudibleItem audible = subscription.getAudible();
            if ((audible != null) && (audible.getId() == Integer.parseInt(id))) {
                subscription.value = "0";
            }
        }
    }

    /**
     * Removing any pending run first keeps at most one post queued, so a restart postpones the
     * post rather than adding a second one.
     */
    public void startInitialUpdateTimer() {
        app.handler.removeCallbacks(initialUpdateTimer);
        app.handler.postDelayed(initialUpdateTimer, UPDATE_INITIAL_INTERVAL_MS);
    }

    /**
     * The feed is stopped before being reconfigured. addObserver from java.util.Observable ignores
     * an observer already registered, so repeated starts do not cause duplicate update calls.
     */
    public void startSubscriptionsFeed() {
        if (initialised) {
            // Initialise the subscriptions feed and watch for changes
            subscriptionsFeed.stopFeed();
            subscriptionsFeed.addObserver(this);
            // Configure the feed and start it
            subscriptionsFeed.setMaxLoadErrors(0);
            subscriptionsFeed.setUpdateInterval(-1);
            String url = ListenUrls.getSubscriptionsUrl(SUBSCRIPTION_TYPE);
            subscriptionsFeed.setUrl(url);
            subscriptionsFeed.startFeed();
        }
    }

    public void stopInitialUpdateTimer() {
        app.handler.removeCallbacks(initialUpdateTimer);
    }

    /**
     * The feed is detached before the final postAudible, which sends the live position of the
     * current playlist item.
     */
    public void stopSubscriptionsFeed() {
        if (initialised) {
            subscriptionsFeed.stopFeed();
            subscriptionsFeed.deleteObserver(this);
            // Post an update to the server.
            postAudible();
        }
    }

    /**
     * Ignores notifications from other Observables and null arguments. The list is cleared and
     * refilled with only audible subscriptions, then observers are notified; any exception during
     * this is swallowed.
     */
    @Override
    public void update(Observable observable, Object arg) {
        if ((observable == subscriptionsFeed) && (arg != null)) {
            try {
                String ss = arg.toString();

                // Parse the MyList response
                ArrayList<Subscription> subs = subscriptionsFeed.getSubscriptions();
                if (subs != null) {
                    String log = subs.toString();

                    // Non-audible type subs are filtered out
                    subscriptions.clear();
                    for (Subscription sub : subs) {
                        if (sub.isAudible()) {
                            subscriptions.add(sub);
                        }
                    }

                    setChanged();
                    notifyObservers();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores the position in whole seconds on the existing local entry only and notifies
     * observers. There is no network call, and items not already in the list are ignored.
     */
    public void updateAudible(AudibleOnDemandItem audible, int progressMs) {
        if (app.isUserLoggedIn()) {
            Subscription subscription = new Subscription(Integer.parseInt(audible.id));
            int index = subscriptions.indexOf(subscription);
            if (index >= 0) {
                subscription = subscriptions.get(index);
                subscription.value = String.valueOf(progressMs / 1000);
                setChanged();
                notifyObservers();
            }
        }
    }

    // Timer which posts an update after the initial UPDATE_INITIAL_INTERVAL_MS of playback
    private Runnable initialUpdateTimer = new Runnable() {
        // Fires 30 s after startInitialUpdateTimer and posts the current item's live position.
        @Override
        public void run() {
            // Post an update to the server
            postAudible();
        }
    };

    /**
     * Entries without an audible, or whose show is not found in showsFeed, are skipped. The cap
     * counts added items only, not scanned subscriptions.
     */
    public ArrayList<AudibleOnDemandItem> getAudibles(int maxAudibles) {
        ArrayList<AudibleOnDemandItem> audibles = new ArrayList<>();

        // Convert the subscriptions
        for (int idx = 0; idx < subscriptions.size(); idx++) {
            Subscription subscription = subscriptions.get(idx);
            if (audibles.size() < maxAudibles) {
                AudibleItem audible = subscription.getAudible();
                if (audible != null) {
                    // This will be an AudibleOnDemandItem object
                    AudibleOnDemandItem item = audible.toAudibleOnDemandItem();

                    try {
                        // Also get the related show title
                        String showId = String.valueOf(audible.getShowId());
                        ShowItem showItem = app.showsFeed.getShowItem(showId);
                        if (showItem != null) {
                            item.show = showItem.title;
                            // Preserve the subscription order
                            item.order = idx;
                            audibles.add(item);
                        }
                    } catch (Exception e) {
                        String log = Objects.toString(item);
                        e.printStackTrace();
                    }
                } else {
                    String ss = subscription.toString();
                }
            }
        }
        return audibles;
    }

    /**
     * Requires init, a non-empty playlist and an in-range playlistIdx before reading the item, so
     * an empty or stale index sends nothing.
     */
    public void postAudible() {
        if (initialised && (app.playlist != null) && (app.playlist.size() > 0)
                && (app.playlistIdx >= 0 && app.playlistIdx < app.playlist.size())) {
            int progressMs = app.getOnDemandPosition();

            AudibleOnDemandItem audible = (AudibleOnDemandItem) app.playlist.get(app.playlistIdx);
            if (audible != null && app.isUserLoggedIn()) {
                // The live player position is truncated to seconds, the same as in the
                // two-argument overload.
                String body = ListenUrls.getAddSubscriptionBody(SUBSCRIPTION_TYPE, progressMs / 1000, audible.type, Integer.parseInt(audible.id));
                httpUtils.post(ListenUrls.getSubscriptionsUrl(), body);
            }
        }
    }
}
