/*
 * Keeps the app's subscribed shows in step with the server and with the episode feed built from
 * them. Local changes come first: add and remove edit the in-memory list, notify listeners, then
 * post or delete over HttpUtils. A successful reply copies the server id and restarts the
 * subscriptions feed; its update replaces the list, notifies, and starts the audibles feed for
 * shows not filtered out, whose own update notifies again. init must run once so HTTP replies
 * reach onSuccess.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.ListenUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsManager implements HttpUtils.ResponseListener, Observer {
	
	public static interface SubscriptionsListener {
		void subscriptionsUpdated();
		void subscriptionsFilterUpdated();
	}

	
	private static final String TAG = "SubscriptionsManager";
	
	private static SubscriptionsManager instance = null;
	
	private static final String SUBSCRIPTION_TYPE = "subscribe";
	private static final int UPDATE_INTERVAL_SECS = 10 * 60;
	
	private HttpUtils httpUtils = new HttpUtils();
	private SubscriptionsFeed subscriptionsFeed = new SubscriptionsFeed();
	/**
	 * Copy-on-write lists let getSubscribedShows iterate a snapshot while update clears and
	 * refills the list.
	 */
	private List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
	/**
	 * Show ids whose episodes are kept out of the audibles feed and the filtered show list; held
	 * only in memory.
	 */
	private List<Integer> filteredSubscriptions = new CopyOnWriteArrayList<Integer>();
	private AudiblesFeed audiblesFeed = new AudiblesFeed();
	
	/**
	 * Listeners are called in add order on the calling thread and must not be added or removed
	 * during a callback, since the loop iterates this plain list.
	 */
	private List<SubscriptionsListener> listeners = new ArrayList<SubscriptionsListener>();
	
	private boolean initialised = false;
	
	private ListenMainApplication app = ListenMainApplication.getInstance();
	
	
	private SubscriptionsManager() {
		
	}
	
	
	public static SubscriptionsManager getInstance() {
		if (instance == null) {
			instance = new SubscriptionsManager();
		}
		return instance;
	}
	
	
	public void addListener(SubscriptionsListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	
	public void addSubscription(ShowItem show) {
		if (show != null) {
			String line = show.toString();
		}
		Subscription subscription = new Subscription(show.getId());
        // Subscriptions compare by entity id, so this blocks a second subscription to the same
        // show; the new one has id 0 until onSuccess fills in the server's id.
        if (!subscriptions.contains(subscription)) {
        	subscriptions.add(subscription);
        	handleSubscriptionsUpdated();
        	String body = ListenUrls.getAddSubscriptionBody(SUBSCRIPTION_TYPE, -1, show.getEntityType(), subscription.getEntityId());
        	httpUtils.post(ListenUrls.getSubscriptionsUrl(), body);
        }
	}


	public void addSubscriptionFilter(ShowItem show) {
		if (show != null) {
			String line = show.toString();
		}
		if (show != null && !filteredSubscriptions.contains(show.getId())) {
			filteredSubscriptions.add(show.getId());
			handleSubscriptionsFilterUpdated();
		}
	}

	
	public void clearSubscriptions() {
		subscriptions.clear();
	}


	public int countSubscriptions() {
		return subscriptions.size();
	}
	
	
	public ArrayList<AudibleItem> getAudibles() {
		ArrayList<AudibleItem> audibles = audiblesFeed.getAllAudibles();
		return audibles;
	}
	
	
	public List<ShowItem> getSubscribedShows(boolean filtered) {
		ArrayList<ShowItem> subscribedShows = new ArrayList<ShowItem>();
		if (subscriptions != null) {
			for (Subscription subscription : subscriptions) {
				// Subscriptions whose show is not in the app's shows feed are left out; with
				// filtered set, so are shows in the filter list.
				ShowItem show = app.showsFeed.getShowItem(subscription.getEntityId());
				if (show != null) {
					if (!filtered || !hasSubscriptionFilter(show)) {
						subscribedShows.add(show);
					}
				}
			}
		}
		return subscribedShows;
	}
	
	
	public void handleSubscriptionsFilterUpdated() {
		for (SubscriptionsListener listener : listeners) {
			listener.subscriptionsFilterUpdated();
		}
	}

	
	public void handleSubscriptionsUpdated() {
		for (SubscriptionsListener listener : listeners) {
			listener.subscriptionsUpdated();
		}
	}
	
	
	public boolean hasSubscription(ShowItem show) {
		if (show != null) {
			String line = show.toString();
			// A probe holding only the show id is enough, since equality uses entity ids.
			Subscription subscription = new Subscription(show.getId());
	        return subscriptions.contains(subscription);
		}
        return false;
	}


	public boolean hasSubscriptionFilter(ShowItem show) {
		String line = show.toString();
		return filteredSubscriptions.contains(show.getId());
	}


	public boolean hasSubscriptions() {
        return (subscriptions.size() > 0);
	}
	
	
	public void init() {
		if (!initialised) {
			httpUtils.setResponseListener(this);
			initialised = true;
		}
	}
	
	
	@Override
	public void onFailure(String requestId, String url, int responseCode) {
		
	}


	@Override
	public void onSuccess(String requestId, JSONObject response) {
		try {
			String line = response.toString(2);
			// An added subscription takes its server id from the reply, so removing it before the
			// reload below deletes the server's copy.
			JSONArray metadata = response.optJSONArray("entity_metadata");
			// A reply without an entity_metadata array skips the id copy and only triggers the
			// reload; a JSONException skips the reload too.
			int i = (metadata != null) ? subscriptions.indexOf(new Subscription(metadata.getJSONObject(0).getInt("entity_id"))) : -1;
			if (i >= 0) {
				subscriptions.get(i).id = response.getInt("id");
			}
			startSubscriptionsFeed();
		}
		catch (JSONException e) { }
	}
	
	
	public void removeListener(SubscriptionsListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	
	public void removeSubscription(ShowItem show) {
		if (show != null) {
			String line = show.toString();
		}
		Subscription subscription = new Subscription(show.getId());
        int i = subscriptions.indexOf(subscription);
        if (i >= 0) {
        	// The probe has no server id, so the stored instance is fetched to supply the id the
        	// DELETE URL needs.
        	subscription = subscriptions.get(i);
        	subscriptions.remove(subscription);
            handleSubscriptionsUpdated();
            httpUtils.delete(ListenUrls.getSubscriptionsUrl(SUBSCRIPTION_TYPE, subscription.getId()));
        }
	}


	public void removeSubscriptionFilter(ShowItem show) {
		if (show != null) {
			String line = show.toString();
		}
		if (show != null && filteredSubscriptions.contains(show.getId())) {
			// Integer.valueOf selects List.remove(Object); a plain int would be read as an index.
			filteredSubscriptions.remove(Integer.valueOf(show.getId()));
			handleSubscriptionsFilterUpdated();
		}
	}

	
	public void startAudiblesFeed() {
		ArrayList<ShowItem> showList = new ArrayList<ShowItem>();
		List<ShowItem> subscribedShows = getSubscribedShows(true);
		for (ShowItem show : subscribedShows) {
			if (show != null) {
				showList.add(show);
			}
		}
		audiblesFeed.clear();
		if (showList.size() > 0) {
			audiblesFeed.stopFeed();
			// 10 * 60 * 1000 = 600000 is passed here.
			audiblesFeed.setUpdateInterval(UPDATE_INTERVAL_SECS * 1000);
			audiblesFeed.setMaxLoadErrors(0);
			audiblesFeed.addObserver(this);
			audiblesFeed.setUrl(ListenUrls.getAudiblesUrl(showList));
			String url = audiblesFeed.getUrl();
			audiblesFeed.startFeed();
		}
		else {
			// With no shows to fetch the feed is not restarted, but listeners are still notified.
			handleSubscriptionsUpdated();
		}
	}
	
		
	public void startSubscriptionsFeed() {
		// Stopping first lets the feed restart on the freshly built URL; addObserver ignores an
		// observer already registered, so repeated starts add no duplicate.
		subscriptionsFeed.stopFeed();
		subscriptionsFeed.addObserver(this);
		subscriptionsFeed.setMaxLoadErrors(0);
		subscriptionsFeed.setUpdateInterval(UPDATE_INTERVAL_SECS);
		String url = ListenUrls.getSubscriptionsUrl(SUBSCRIPTION_TYPE);
		subscriptionsFeed.setUrl(url);
		subscriptionsFeed.startFeed();
	}
	
	
	public void stopAudiblesFeed() {
		audiblesFeed.stopFeed();
		audiblesFeed.deleteObserver(this);
	}
	
	
	public void stopSubscriptionsFeed() {
		subscriptionsFeed.stopFeed();
		subscriptionsFeed.deleteObserver(this);
	}
	
	
	@Override
	public void update(Observable observable, Object data) {
		if (observable == subscriptionsFeed) {
			// On a parse error the feed sends the exception, and getSubscriptions then returns the
			// list from the last good parse, or null if none.
			if (data != null) {
				String line = data.toString();
				ArrayList<Subscription> subscriptionsList = subscriptionsFeed.getSubscriptions();
				if (subscriptionsList != null) {
					// Clear then addAll replaces the whole list with the server's view, dropping
					// any local entry the server did not return.
					subscriptions.clear();
					subscriptions.addAll(subscriptionsList);
					handleSubscriptionsUpdated();
					startAudiblesFeed();
				}
			}
		}
		else if (observable == audiblesFeed) {
			int size = audiblesFeed.getAllAudibles().size();
			// Episode loads only notify; getAudibles reads the feed directly.
			handleSubscriptionsUpdated();
		}
	}


}
