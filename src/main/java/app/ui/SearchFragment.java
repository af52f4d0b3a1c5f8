/*
 * Hosts a tabbed search screen, a ViewPager2 of SearchResultsFragment pages for all results,
 * stations, podcasts and, when enabled, shows, driven by a SearchView in the options menu. A
 * submitted query is validated and passed to the SearchPageManager singleton; emptying the field
 * or destroying the view clears that manager. TabLayoutMediator creates the tabs from the
 * adapter's count, they then get custom labelled views, and every tab is restyled whenever a page
 * is selected. currentQuery survives menu rebuilds because onPrepareOptionsMenu writes it back
 * into the SearchView.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import pk.AppUtils;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.font.FontCache;

import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.search.SearchType;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * UI Fragment
 */
public class SearchFragment extends BaseListenFragment
{
	public static final String logTag = SearchFragment.class.getSimpleName();

	public static SearchFragment instance;
	
	public ViewPager2 pager;
	public SearchPagerAdapter pagerAdapter;
	/**
	 * Read by SearchPagerAdapter.getItemCount; onViewCreated sets it to 4 or 3 before the tabs are
	 * created, so the shows page exists only when shows search is enabled.
	 */
	public int pageCount = 4;
	public SearchView searchView = null;
	public String currentQuery = null;
	
	public static SearchFragment getInstance()
	{
		return instance;
	}
	
	public static SearchFragment newInstance() 
	{
		SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment; 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		// Inflate the layout
		rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_search, parent, false);
		rootView.setBackgroundColor(app.getAppBackgroundColor());
		
		pager = (ViewPager2) rootView.findViewById(IdRes.pgrSearch);
		
		// Adapter is built on this fragment, so the page fragments are owned by this fragment's
		// child fragment manager rather than the activity's fragment manager.
		pagerAdapter = new SearchPagerAdapter(getActivity());
		pager.setAdapter(pagerAdapter);
		pager.registerOnPageChangeCallback(pageChangeListener);
		// Swiping is off, so the page changes only through a tab tap or switchPage.
		pager.setUserInputEnabled(false);
		
		setHasOptionsMenu(true);
		
		instance = this;
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// add in tabs
		if (SearchPageManager.getInstance().isEnabledShows())
		{
			pageCount = 4;
		}
		else
		{
			pageCount = 3;
		}
        TabLayout tlyTab = (TabLayout) view.findViewById(IdRes.lytTab);
        // pageCount must already be set here, because attach() creates one tab per adapter item;
        // the configure callback is empty since each label comes from the custom view set below.
        new TabLayoutMediator(tlyTab, pager, (tab, position) -> { }).attach();
		
		for (int i = 0; i < tlyTab.getTabCount(); i++)
		{
			TabLayout.Tab tab = tlyTab.getTabAt(i);
			View v = LayoutInflater.from(getContext()).inflate(LayoutRes.tab_my_list, null);
			TextView title = (TextView) v.findViewById(IdRes.txtTab);
			
			switch (i)
			{
				case 0:
					String allText = app.getLanguageString("search_all");
					// An "all" label shorter than 6 characters gets two spaces on each side, so
					// "All" becomes "  All  " and its tab gets a wider label.
					if (allText.length() < 6)
					{
						title.setText("  " + allText + "  ");
					}
					else
					{
						title.setText(allText);
					}
					break;
				case 1:
					title.setText(app.getLanguageString("search_stations"));
					break;
				case 2:
					title.setText(app.getLanguageString("search_podcasts"));
					break;
				case 3:
					title.setText(app.getLanguageString("search_shows"));
					break;
			}
			tab.setCustomView(v);
		}

	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		MenuItem searchItem = menu.findItem(IdRes.menSearchView);
		if (searchItem != null)
		{
			// Expanding the action view and turning off iconified mode opens the search field at
			// once; a saved currentQuery is put back without submitting it, and the maximum width
			// lets the field fill the toolbar. The SearchView is kept so onPause and onDestroyView
			// can clear its focus.
			searchItem.expandActionView();
		    SearchView searchView = (SearchView) searchItem.getActionView();
		    this.searchView = searchView;
		    if (searchView != null)
		    {
		    	searchView.setIconified(false);
		        searchView.setOnQueryTextListener(queryListener);
		        searchView.setQueryHint(app.getLanguageString("search_hint"));
		        if (currentQuery != null)
		        {
		        	searchView.setQuery(currentQuery, false);
		        }
		        searchView.setMaxWidth(Integer.MAX_VALUE);
		    }
		}
	}

	@Override
	public void onPause()
	{
		if (searchView != null)
		{
			searchView.clearFocus();
		}
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onDestroyView()
	{
		if (searchView != null)
		{
			searchView.clearFocus();
		}
		// Results are cleared along with the view, and instance is reset before
		// super.onDestroyView, so getInstance() returns null from here on.
		SearchPageManager.getInstance().clear();
		instance = null;
		super.onDestroyView();
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

	public void switchPage(SearchType requestType)
	{
		// These indexes must match SearchPagerAdapter.createFragment and the tab labels in
		// onViewCreated: 0 all, 1 stations, 2 podcasts, 3 shows.
		switch (requestType)
		{
			case ALL:
				pager.setCurrentItem(0);
				break;
			case STATIONS:
				pager.setCurrentItem(1);
				break;
			case PODCASTS:
				pager.setCurrentItem(2);
				break;
			case SHOWS:
				pager.setCurrentItem(3);
				break;
			default:
				break;
		}
	}

	// -------------------------------------------------------------------------------
	// Search View Listener
	// ------------------------------------------------------------------------------- 	
    public SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
	    
        @Override
        public boolean onQueryTextChange(String query) {

	    	// An emptied field clears the manager's results and forgets currentQuery; non-empty
	    	// edits start no search until submit.
	    	if (query == null || query.length() == 0)
	    	{
	    		// clear the details
	    		SearchPageManager.getInstance().clear();
	    		currentQuery = null;
	    	}
	    	// Returning false leaves the SearchView's default handling of text changes in place.
	    	return false;
        }
	    
        @Override
        public boolean onQueryTextSubmit(String query) {
	    	
			// Checks run in order: with no network the search_error toast is shown; otherwise the
			// length must be 2 to 100 characters inclusive. "a" gets the too-short toast and a
			// 101-character query the too-long one; only an accepted query clears focus, starts
			// the search and becomes currentQuery.
			if (AppUtils.isNetworkConnected(getContext()))
			{
				// validation checks on the query
				if (query.length() < 2)
				{
					Toast.makeText(getActivity(), app.getLanguageString("search_query_short"), Toast.LENGTH_LONG).show();
				}
				else if (query.length() > 100)
				{
					Toast.makeText(getActivity(), app.getLanguageString("search_query_long"), Toast.LENGTH_LONG).show();
				}
				else
				{
					// search for all to populate the tabs
			    	searchView.clearFocus();
			    	SearchPageManager.getInstance().search(query);
			    	currentQuery = query;
				}
			}
			else
			{
				Toast.makeText(getActivity(), app.getLanguageString("search_error"), Toast.LENGTH_LONG).show();
			}
	    	return true; // don't use the default handling
	    }
    };
	    
    // -------------------------------------------------------------------------------
 	// Pager Adapter
 	// ------------------------------------------------------------------------------- 
    
    public class SearchPagerAdapter extends FragmentStateAdapter
    {
    	public SearchPagerAdapter(FragmentActivity fm) 
    	{
			super(SearchFragment.this);
		}

		@Override
	    public Fragment createFragment(int i) 
		{
	        Fragment fragment = null;
	        
	        // Positions outside 0 to 3 would give null, but getItemCount returns pageCount, which
	        // this class only sets to 3 or 4.
	        switch (i)
	        {
		        case 0:
		        	fragment = SearchResultsFragment.newInstance(SearchType.ALL);
		        	break;
		        case 1:
		        	fragment = SearchResultsFragment.newInstance(SearchType.STATIONS);
		        	break;
		        case 2:
		        	fragment = SearchResultsFragment.newInstance(SearchType.PODCASTS);
		        	break;
		        case 3:
		        	fragment = SearchResultsFragment.newInstance(SearchType.SHOWS);
		        	break;
	        }
	        return fragment;
	    }

	    @Override
	    public int getItemCount() 
	    {
	    	return pageCount;
	    }
    }
    
 	// -------------------------------------------------------------------------------
	// Pager Listener
	// ------------------------------------------------------------------------------- 	
    
    public ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback()
    {
        
        @Override
        public void onPageSelected(int position)
        {
            super.onPageSelected(position);
            // Every tab is restyled, not only the new one, so the previously selected tab returns
            // to the unselected style; styleTab catches its own errors, so one bad tab does not
            // stop the loop.
            TabLayout ml = ((TabLayout) rootView.findViewById(IdRes.lytTab));
            try 
            {
                for (int i=0; i < ml.getTabCount(); i++)
                {
                    TabLayout.Tab item = ml.getTabAt(i);
                    styleTab(item);
                }
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
    };
    
 	// ---------------------------------------------------------------------------
	// Styles the tab
 	// ---------------------------------------------------------------------------
    
    public final void styleTab(TabLayout.Tab tab) 
    {
        try 
        {
            // The tab's custom view itself must be a TextView; if not, or if it is null, the
            // exception is caught and printed and the tab keeps its look. The selected page gets
            // the SemiBold font and selected colour, every other tab the Regular font and
            // unselected colour.
            TextView txtView = (TextView) tab.getCustomView();
            if (tab.getPosition() == pager.getCurrentItem())
            {
            	txtView.setTypeface(FontCache.getTypeface("Montserrat-SemiBold.ttf"), Typeface.NORMAL);
            	txtView.setTextColor(getResources().getColor(ColorRes.my_list_tab_selected_text));
            }
            else
            {
            	txtView.setTypeface(FontCache.getTypeface("Montserrat-Regular.ttf"), Typeface.NORMAL);
            	txtView.setTextColor(getResources().getColor(ColorRes.my_list_tab_unselected_text));
            }
        }
        catch (Exception except) 
        {
            except.printStackTrace();
        }
    }
    
}
