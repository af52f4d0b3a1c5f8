/*
 * Keeps the app's bookmarks as one shared list of Subscription entries, changing it locally first
 * and then mirroring each change to the server with a post or a delete. Every HTTP reply that
 * reaches onSuccess restarts the subscriptions feed, whose update then replaces the whole local
 * list with the server's. Observers are notified after each local add, delete and reload, and init
 * must run first so that replies reach onSuccess.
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

public class BookmarkManager extends Observable
        implements HttpUtils.ResponseListener, Observer
{
    private static final String TAG = BookmarkManager.class.getSimpleName();

    private static BookmarkManager instance = null;

    private SubscriptionsFeed subscriptionsFeed;

    private HttpUtils httpUtils = new HttpUtils();

    public ListenMainApplication app;

    private static final int UPDATE_INTERVAL_SECS = 600;

    private static final String SUBSCRIPTION_TYPE = "bookmark";

    /**
     * Copy-on-write, so for-each loops see a snapshot while feed reloads replace its contents.
     * Lookups build a Subscription from a numeric id and match it with the list's equality test.
     */
    private List<Subscription> subscriptions;

    public static BookmarkManager getInstance()
    {
        if (instance == null)
        {
            instance = new BookmarkManager();
        }
        return instance;
    }

    private BookmarkManager()
    {
        subscriptionsFeed = new SubscriptionsFeed();
        subscriptions = new CopyOnWriteArrayList<>();
        this.app = ListenMainApplication.getInstance();
    }

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric id. A duplicate is ignored;
     * otherwise observers are notified before the post is sent.
     */
    public void addBookmarkAudible(AudibleOnDemandItem item)
    {
        Subscription subscription = new Subscription(Integer.parseInt(item.id));
        if (!subscriptions.contains(subscription))
        {
            subscriptions.add(subscription);
            setChanged();
            notifyObservers();

            String body = ListenUrls.getAddSubscriptionBody(SUBSCRIPTION_TYPE, -1, item.type, subscription.getEntityId());
            httpUtils.post(ListenUrls.getSubscriptionsUrl(), body);
        }
    }

    @Override
    public void addObserver(Observer observer)
    {
        super.addObserver(observer);
    }

    /**
     * Empties only the local list: observers are not notified and the server is not contacted.
     */
    public void clearBookmarkAudibles()
    {
        subscriptions.clear();
    }

    public boolean containsBookmarkAudible(String id)
    {
        Subscription subscription = new Subscription(Integer.parseInt(id));
        return subscriptions.contains(subscription);
    }

    public boolean containsBookmarkAudibles()
    {
        return subscriptions.size() > 0;
    }

    /**
     * Deletes with the id of the stored entry, not the lookup key, because that entry carries the
     * server id that onSuccess wrote back. An id that is not bookmarked does nothing.
     */
    public void deleteBookmarkAudible(String id)
    {
        Subscription key = new Subscription(Integer.parseInt(id));
        int index = subscriptions.indexOf(key);
        if (index >= 0)
        {
            Subscription subscription = subscriptions.get(index);
            subscriptions.remove(subscription);
            setChanged();
            notifyObservers();

            httpUtils.delete(ListenUrls.getSubscriptionsUrl(SUBSCRIPTION_TYPE, subscription.getId()));
        }
    }

    @Override
    public void deleteObserver(Observer observer)
    {
        super.deleteObserver(observer);
    }

    /**
     * Returns the first entry whose audible id matches, or null. The result lacks the show title
     * that getBookmarkAudibles adds.
     */
    public AudibleOnDemandItem getBookmarkAudible(String id)
    {
        AudibleItem audible;

        for (Subscription subscription : subscriptions)
        {
            audible = subscription.getAudible();
            if (audible != null && audible.id.equals(id))
            {
                return audible.toAudibleOnDemandItem();
            }
        }

        return null;
    }

    /**
     * Each result's order is its index in the subscription list, so entries without an audible
     * leave gaps: audibles at 0 and 2 give orders 0 and 2. An exception while converting an entry
     * or looking up its show drops that entry silently.
     */
    public ArrayList<AudibleOnDemandItem> getBookmarkAudibles()
    {
        ArrayList<AudibleOnDemandItem> result = new ArrayList<>();

        AudibleItem audible;

        for (int index = 0; index < subscriptions.size(); index++)
        {
            audible = subscriptions.get(index).getAudible();
            if (audible != null)
            {
                try
                {
                    AudibleOnDemandItem audibleOnDemandItem = audible.toAudibleOnDemandItem();
                    ShowItem showItem = app.showsFeed.getShowItem(audible.getShowId());
                    audibleOnDemandItem.show = showItem.title;
                    audibleOnDemandItem.order = index;
                    result.add(audibleOnDemandItem);
                }
                catch (Exception ex)
                {
                    // IGNORE
                }
            }
        }

        return result;
    }

    public void init()
    {
        httpUtils.setResponseListener(this);
    }

    @Override
    public void onFailure(String url, String errorMessage, int errorCode)
    {
    }

    @Override
    public void onSuccess(String url, JSONObject response)
    {
        try
        {
            response.toString(2);
            // An added bookmark takes its server id from the reply, so deleting it before the
            // reload below deletes the server's copy.
            JSONArray metadata = response.optJSONArray("entity_metadata");
            // Without entity_metadata the index is -1 and only the reload runs. An empty array
            // makes getJSONObject throw, and the swallowed exception skips the reload.
            int index = (metadata != null) ? subscriptions.indexOf(new Subscription(metadata.getJSONObject(0).getInt("entity_id"))) : -1;
            if (index >= 0)
            {
                subscriptions.get(index).id = response.getInt("id");
            }
            startSubscriptionsFeed();
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * Stopping first means repeated calls restart one feed. Re-adding this observer is harmless
     * because Observable skips an observer that is already registered. The feed polls every 600
     * seconds, that is every ten minutes.
     */
    public void startSubscriptionsFeed()
    {
        subscriptionsFeed.stopFeed();
        subscriptionsFeed.addObserver(this);
        subscriptionsFeed.setMaxLoadErrors(2);
        subscriptionsFeed.setUpdateInterval(UPDATE_INTERVAL_SECS);

        String url = ListenUrls.getSubscriptionsUrl(SUBSCRIPTION_TYPE);
        subscriptionsFeed.setUrl(url);
        subscriptionsFeed.startFeed();
    }

    /**
     * Also detaches this manager, so reloads resume only after startSubscriptionsFeed runs again.
     */
    public void stopSubscriptionsFeed()
    {
        subscriptionsFeed.stopFeed();
        subscriptionsFeed.deleteObserver(this);
    }

    /**
     * Only feed notifications with non-null data count. The feed's list then replaces the local
     * one outright, dropping any local entry the server did not return.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if (observable == subscriptionsFeed)
        {
            if (data != null)
            {
                data.toString();

                ArrayList<Subscription> feedSubscriptions = subscriptionsFeed.getSubscriptions();
                if (feedSubscriptions != null)
                {
                    feedSubscriptions.toString();

                    subscriptions.clear();
                    subscriptions.addAll(feedSubscriptions);
                    setChanged();
                    notifyObservers();
                }
            }
        }
    }
}
