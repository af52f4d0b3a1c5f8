/*
 * Builds the rows for the full subscriptions page: a sort row labelled with the current sort's
 * name, then every subscribed show, filtered ones included, ordered by that sort's comparator.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.Logger;

public class SubscriptionsAllPageManager {
	
	private Sort currentSort = Sort.NEW_ACTIVITY;
		
	private ListenMainApplication app = ListenMainApplication.getInstance();
	
	
	public SubscriptionsAllPageManager() {
		
	}
	
	
	public ArrayList<PageItem> getItems() {
		Logger.d("updateItems()");
		ArrayList<PageItem> items = new ArrayList<PageItem>();
		items.add(new PageItem(PageItemType.SORT, currentSort.getLanguageStringName()));
		List<ShowItem> shows = SubscriptionsManager.getInstance().getSubscribedShows(false);
		// getSubscribedShows returns a new list, so sorting it leaves the manager's state
		// untouched.
		Collections.sort(shows, currentSort.getComparator());
		for (ShowItem show : shows) {
			items.add(new PageItem(PageItemType.SHOW, show));
		}
		return items;
	}
	
	
	public void setCurrentSort(Sort currentSort) {
		this.currentSort = currentSort;
	}

}
