/*
 * Builds the rows for the subscriptions page: a filter row carrying the total subscription count,
 * filtered ones included, a divider, then each episode from SubscriptionsManager followed by a
 * divider.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;
import java.util.Observable;

public class SubscriptionsPageManager extends Observable {
	
	private static final String TAG = "SubscriptionsPageManager";
	
	private ArrayList<PageItem> items = new ArrayList<PageItem>();

	private ListenMainApplication app = ListenMainApplication.getInstance();
	
	
	public SubscriptionsPageManager () {
		
	}
	
	
	public ArrayList<PageItem> getItems() {
		return items;
	}
	
	
	public void updateItems() {
		// A new list each time, so one returned earlier by getItems is left unchanged.
		items = new ArrayList<PageItem>();
		int subscriptionCount = SubscriptionsManager.getInstance().countSubscriptions();
		items.add(new PageItem(PageItemType.SUBSCRIPTION_FILTER, subscriptionCount));
		items.add(new PageItem(PageItemType.DIVIDER));
		for (AudibleItem audibleItem : SubscriptionsManager.getInstance().getAudibles()) {
			ShowItem show = app.showsFeed.getShowItem(audibleItem.getShowId());
			// Writes the show title into the shared AudibleItem itself.
			audibleItem.show = show.title;
			items.add(new PageItem(PageItemType.AUDIBLE, audibleItem));
			items.add(new PageItem(PageItemType.DIVIDER));
		}
	}
}
