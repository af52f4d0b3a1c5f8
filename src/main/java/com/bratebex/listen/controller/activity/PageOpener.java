/*
 * Carries a page and an optional show name from a worker thread back to the UI thread, where
 * ShowOpener acts on them.
 */
package com.bratebex.listen.controller.activity;

public class PageOpener implements Runnable {
	public final MainActivity activity;
	public final String showName;
	public final int page;
	
	public PageOpener(MainActivity activity, String showName, int page) {
		this.activity = activity;
		this.showName = showName;
		this.page = page;
	}
	
	@Override
	public void run() {
		activity.runOnUiThread(new ShowOpener(this));
	}
}
