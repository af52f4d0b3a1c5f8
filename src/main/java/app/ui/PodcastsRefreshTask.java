/*
 * Rebuilds PodcastsFragment's page items from the shows feed's recent podcasts and redraws its
 * adapter; PodcastsFragment.update posts it onto the list view so that it runs on the main thread.
 */
package app.ui;

public class PodcastsRefreshTask
    implements Runnable  {

    // fields
    public final PodcastsFragment fragment;

    // ********************************
    // ***** default constructors *****
    // ********************************

    public PodcastsRefreshTask(PodcastsFragment fragment) {
        this.fragment = fragment;
    }

    // ***************************
    // ***** implementations *****
    // ***************************

    public void run() {
        fragment.pageManager.updateItems(fragment.app.showsFeed.getPodcastsByRecent());
        fragment.podcastAdapter.notifyDataSetChanged();
    }

}
