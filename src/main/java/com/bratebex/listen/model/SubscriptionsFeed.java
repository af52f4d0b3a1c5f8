/*
 * Loads the user's subscriptions as JSON into a SubscriptionsDataItem and reports each load to
 * observers. startFeed refreshes the Authorization header from the application token before every
 * start, and setUrl clears loaded so isLoaded stays false until the new URL parses.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import advert.Feed;

public class SubscriptionsFeed extends Feed {

	private static final String TAG = "SubscriptionsFeed";
	
	private Gson gson = new Gson();
	public SubscriptionsDataItem subscriptionsDataItem;
	public boolean loaded = false;
	
	
	public SubscriptionsFeed() {
		
	}


	public ArrayList<Subscription> getSubscriptions() {
        if (subscriptionsDataItem != null && subscriptionsDataItem.data != null) {
        	// Copies before sorting so the parsed data keeps its order; the copy is newest first
        	// via Subscription.compareTo.
        	ArrayList<Subscription> subscriptions = new ArrayList<Subscription>(subscriptionsDataItem.data);
            Collections.sort(subscriptions);
            return subscriptions;
        }
        return null;
    }
	
	
	public boolean isLoaded() {
		return loaded;
	}
	
	
	@Override
	public void parseData(InputStream stream) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			subscriptionsDataItem = gson.fromJson(reader, SubscriptionsDataItem.class);
			loaded = true;
		}
		catch (JsonSyntaxException e) {
			// Observers get the exception itself, not a list, and subscriptionsDataItem keeps its
			// previous value because the assignment never ran.
			setChanged();
	 		notifyObservers(e);
			return;
		}
		
		setChanged();
 		// Passes the unsorted parsed list.
 		notifyObservers(subscriptionsDataItem.data);
	}

	
	@Override
    public void setUrl(String url) {
		loaded = false;
		super.setUrl(url);
	}
	
	
	@Override
	public void startFeed() {
		String authString = ListenMainApplication.getInstance().getAuthorizationToken();
        if (authString != null) {
        	replaceHeader("Authorization", authString);
        }
        else {
     		removeHeader("Authorization");
        }
        super.startFeed();
	}
}
