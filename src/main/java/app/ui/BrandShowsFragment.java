/*
 * Shows the shows of one brand in a two-column grid fed from app.brandShowsFeed, reusing the click
 * listeners it inherits from ShowsFragment. onCreateView builds page items through
 * showPageManager2 and binds them to adapter2; it does not call the inherited onCreateView, so the
 * inherited fields and ShowsFragment.instance are not set for this screen. onResume registers the
 * fragment as an observer of the feed and onPause removes it, so feed changes only arrive between
 * those two calls. Each feed notification posts a BrandShowsRefresher, which rebuilds the items
 * and notifies adapter2 on the UI thread.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.ShowRow;
import app.api.Analytics;
import app.media.Logger;
import app.res.DimenIds;
import app.res.IdRes;
import app.res.LayoutRes;
import app.widget.GridSpacingItemDecoration;

import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowPageManager;

import java.util.ArrayList;
import java.util.Observable;

public class BrandShowsFragment extends ShowsFragment

{
	public SwipeRefreshLayout swipeRefresh2;
	public RecyclerView recyclerView2;
	public ShowRow adapter2;
	/**
	 * The fields suffixed 2 are separate from the inherited swipeRefresh, recyclerView, adapter
	 * and showPageManager; this class and BrandShowsRefresher only read and write the suffixed
	 * ones.
	 */
	public ShowPageManager showPageManager2 = new ShowPageManager();
    
	// Factory method to make the fragment
	public static BrandShowsFragment newInstance(String brandCode, ArrayList<Integer> brandStationIds) {
		
		BrandShowsFragment fragment = new BrandShowsFragment();
		Bundle args = new Bundle();
		// The brand code is stored under "stationBrandCode"; onResume reads it from there.
		args.putString("stationBrandCode", brandCode);
		// Stored for onResume, which reads the list back under the same key when the user id has
		// changed.
		args.putIntegerArrayList("brandStationIds", brandStationIds);
		fragment.setArguments(args);
		return fragment;
		
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	

		rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_shows, container, false);
        
		// Setup the refresh layout, recycler and adapter
        swipeRefresh2 = (SwipeRefreshLayout) rootView.findViewById(IdRes.swpItems);
        // Pulling down can't start a refresh; the spinner only appears when the code sets it.
        swipeRefresh2.setEnabled(false);
        // The spinner is shown only while the feed has no shows yet. Posting it runs setRefreshing
        // after the current UI work, once the inflated view is attached.
        if (app.brandShowsFeed.getShows().size() == 0) {
			swipeRefresh2.post(new Runnable() {
		        @Override
		        public void run() {
		        	swipeRefresh2.setRefreshing(true);
		        }
		    });
        }
		
        recyclerView2 = (RecyclerView) rootView.findViewById(IdRes.recItems);
		
		// The items are built before the adapter is created. Later refreshes call updateItems on
		// the same manager and then notifyDataSetChanged on adapter2.
		showPageManager2.updateItems(app.brandShowsFeed.getShows(), app.brandShowsFeed.getHighlightedShows());
		adapter2 = new ShowRow(showPageManager2.getItems());
		
		adapter2.setShowButtonListener(onShowButtonListener);
		adapter2.setSignInButtonListener(onSignInButtonListener);

	    // Setup the layout and adapter
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);		

		// Allow multiple layouts
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
		    @Override
		    public int getSpanSize(int position) {
		        // A SHOW item takes one of the two columns and any other type spans the full row.
		        // Example: items [header, show, show, show] give a header row, a row of two shows,
		        // then one show alone.
		        switch (PageItemType.fromInt(adapter2.getItemViewType(position))) {
		            case SHOW:     return 1;
	            	default:		return 2;
		        }
		    }
		});
		
        recyclerView2.setHasFixedSize(false);
        recyclerView2.setLayoutManager(layoutManager);
        
        int spacing = (int) getResources().getDimension(DimenIds.large_size);
        // The first argument, 2, matches the span count given to the GridLayoutManager above.
        recyclerView2.addItemDecoration(new GridSpacingItemDecoration(2, spacing, true));         
       
        recyclerView2.setAdapter(adapter2);

		return rootView;
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause () {
		super.onPause();
		app.brandShowsFeed.deleteObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration happens before the visibility check, so a resumed page still gets feed
		// updates while hidden.
		app.brandShowsFeed.addObserver(this);

		// Only refresh while visible to the user
		if (getUserVisibleHint() == false)
			return;
		
		Logger.d("15M onResume()");

		// The list is rebuilt here only when userIdChanged reports a change; otherwise observer
		// updates keep it current.
		if (userIdChanged()) {

			Logger.d("15M Refresh list");
     		
    		final ArrayList<Integer> brandStationIds = getArguments().getIntegerArrayList("brandStationIds");
			showPageManager2.updateItems(app.brandShowsFeed.getShows(), app.brandShowsFeed.getHighlightedShows());
    		
    		adapter2.notifyDataSetChanged();
		}

        // The brand code is read from the key and type that newInstance puts.
        String stationBrandCode = this.getArguments().getString("stationBrandCode");
        // A page view is sent on every resume that passes the visibility check, tagged with the
        // brand code.
        Analytics.getInstance().sendPageView("/brand/", stationBrandCode, "shows");
	}
	
	@Override
	public void update(Observable observable, Object data) { 
		Logger.d("update()");
		
		// Only refresh if necessary. 
		if (observable == app.brandShowsFeed) {
			Logger.d("UPD observable == brandShowsFeed");
			
			Logger.d("UPD refresh()");
					
			// recyclerView2 is null until onCreateView has run. Observable calls update on the
			// thread that notified, so the refresh is posted to the view to run on the UI thread.
			if (recyclerView2 != null) 
				recyclerView2.post(new BrandShowsRefresher(this));
				
		}
	}
	
}
