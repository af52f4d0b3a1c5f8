/*
 * Sleeps about one second, then sets the source fragment's feed show, stops it, sets update
 * interval -1, load-error limit 0 and the show's audibles URL, and restarts it.
 */
package app.ui;

import app.api.ListenUrls;

public class FeedRefreshTask implements Runnable {

	public final AudiblesFragment source;
	
	public FeedRefreshTask(AudiblesFragment source)
	{
		this.source = source;
	}
	
	@Override
	public void run() 
	{
		try { Thread.sleep(1000); } catch (Exception e) {}
		source.feed.setShow(source.show);
		source.feed.stopFeed();
		source.feed.setUpdateInterval(-1);
		source.feed.setMaxLoadErrors(0);
		source.feed.setUrl(ListenUrls.getAudiblesUrl(source.show));
		ListenUrls.getAudiblesUrl(source.show);
		source.feed.startFeed();
	}
}
