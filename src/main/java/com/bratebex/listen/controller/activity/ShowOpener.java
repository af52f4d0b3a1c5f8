/*
 * Runs on the UI thread for a PageOpener. With no show name, it switches to the given page and
 * records it in history; otherwise it finds the show by name and opens its episode list over the
 * current page.
 */
package com.bratebex.listen.controller.activity;

import com.bratebex.listen.model.ShowItem;

import app.ui.AudiblesFragment;

public class ShowOpener implements Runnable {
	public final PageOpener opener;
	
	public ShowOpener(PageOpener opener) {
		this.opener = opener;
	}
	
	@Override
	public void run() {
		if (opener.showName == null) {
			opener.activity.switchPage(opener.page, true);
		} else {
			final ShowItem show = opener.activity.listenApp.showsFeed.getShowItemByName(opener.showName);
	    	if (show != null) {
	    		// Pops at most one entry, so a single fragment above the root is replaced; an
	    		// unknown show name does nothing.
	    		if (opener.activity.getSupportFragmentManager().getBackStackEntryCount() > 1) opener.activity.getSupportFragmentManager().popBackStackImmediate();
				AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
	    		audiblesFragment.setShow(show);
				audiblesFragment.setAnimEnabled(false);
	    		opener.activity.addFragmentOnTopWithFade(audiblesFragment, false);
	    	}
		}
	}
}
