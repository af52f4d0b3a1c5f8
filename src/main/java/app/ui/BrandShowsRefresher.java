/*
 * Runnable posted by BrandShowsFragment.update that rebuilds the fragment's page items from
 * app.brandShowsFeed and then notifies adapter2 of the change.
 */
package app.ui;

public class BrandShowsRefresher implements Runnable

{

    public final BrandShowsFragment fragment ;

    public BrandShowsRefresher( BrandShowsFragment fragment ) { this.fragment = fragment ; }

    @Override
    public void run() { 
        fragment.showPageManager2.updateItems(fragment.app.brandShowsFeed.getShows(), fragment.app.brandShowsFeed.getHighlightedShows());
    	fragment.adapter2.notifyDataSetChanged();

    } 
    
}
