/*
 * Runnable posted by ShowsFragment.update that rebuilds the fragment's page items from
 * app.showsFeed and then notifies its adapter on the UI thread.
 */
package app.ui;

public class ShowsRefresher implements Runnable

{

    public final ShowsFragment fragment ;

    public ShowsRefresher( ShowsFragment fragment ) { this.fragment = fragment ; }

    @Override
    public void run() { 
        this.fragment.showPageManager.updateItems(this.fragment.app.showsFeed.getShows(), this.fragment.app.showsFeed.getHighlightedShows());
    	this.fragment.adapter.notifyDataSetChanged();

    } 
    
}
