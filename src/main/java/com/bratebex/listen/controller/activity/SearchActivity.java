/*
 * Search screen with a toolbar search field above a tab strip and a ViewPager2 of result pages.
 * onCreate takes the page count from SearchPageManager and installs SearchPagerAdapter. After the
 * first layout it links the tabs to the pager and gives each tab a custom view from getTabView. On
 * each page selection, pageChangeListener restyles every tab through styleTab, comparing each tab
 * with the pager's current item. The options menu opens the SearchView already expanded.
 */
package com.bratebex.listen.controller.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.font.FontCache;
import app.launch.PlayerActivity;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuRes;
import app.ui.SearchResultsFragment;

import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.search.SearchType;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class SearchActivity extends PlayerActivity {
	
	/**
	 * Number of pages and tabs; getItemCount returns it, so it is set before the adapter is
	 * attached, as onCreate does.
	 */
	public int tabCount = 4;
	public SearchView searchView = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_search);					

		// Set the background color of this activity
		findViewById(IdRes.root).setBackgroundColor(listenApp.getAppBackgroundColor());			
		
		// Set the action bar
		setSupportActionBar((Toolbar)findViewById(IdRes.tlbMain));
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setSubtitle("");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);			
		}		
		
		// Show the shows tab only if it is enabled in the search page manager
		if (SearchPageManager.getInstance().isEnabledShows()) {
			// With shows enabled there are four pages: all, stations, podcasts and shows. Without
			// shows there are three, and position 3 is never requested.
			tabCount = 4;
		} else {
			tabCount = 3;
		}
		
		// Initialise the pager
		pager = (ViewPager2)findViewById(IdRes.pgrSearch);
		pagerAdapter = new SearchPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
		pager.registerOnPageChangeCallback(pageChangeListener);
		// Swiping is off, so pages change only when a tab is selected.
		pager.setUserInputEnabled(false);		
		
		findViewById(IdRes.root).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first so the tab setup runs once, on the first
				// layout pass, and not on every relayout.
				findViewById(IdRes.root).getViewTreeObserver().removeGlobalOnLayoutListener(this);				
				
				// Initialise the layout tab
				TabLayout lytTab = (TabLayout)findViewById(IdRes.lytTab);					
				lytTab.setTabTextColors(getResources().getColor(ColorRes.my_list_tab_unselected_text), getResources().getColor(ColorRes.my_list_tab_selected_text));					
				// The strategy leaves tabs untouched because their titles come from the custom
				// views set in the loop below; attach creates one tab per adapter item, so the
				// loop covers tabCount tabs.
				TabLayoutMediator mediator = new TabLayoutMediator(lytTab, pager, new TabLayoutMediator.TabConfigurationStrategy() {					
					@Override
					public void onConfigureTab(TabLayout.Tab tab, int position) {
						// Do nothing...
					}
				});
				mediator.attach(); 
				
				// Iterate the tabs and set the custom tab views
				for (int i =0; i < lytTab.getTabCount(); i++) {
					TabLayout.Tab tab = lytTab.getTabAt(i);
											
					View view = pagerAdapter.getTabView(i);
					  										
					tab.setCustomView(view);
				}				

			}
		});	
		
		// Read the query if this activity has been launched by the search dialog
        Intent receivedIntent = getIntent();
        if (Intent.ACTION_SEARCH.equals(receivedIntent.getAction())) {
            receivedIntent.getStringExtra(SearchManager.QUERY);
        } 
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}		
	
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Read the query if this activity has been launched by the search dialog
        Intent receivedIntent = intent;
        if (Intent.ACTION_SEARCH.equals(receivedIntent.getAction())) {
            receivedIntent.getStringExtra(SearchManager.QUERY);
        }        
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {			
		// Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.search_menu, menu);
        
        MenuItem menuSearch = (MenuItem)menu.findItem(IdRes.menSearch);
        
        if (menuSearch != null) {
			// Expanding the action view and un-iconifying the SearchView opens the text field
			// straight away instead of showing only an icon.
			menuSearch.expandActionView();
			searchView = (SearchView) menuSearch.getActionView();
			
			if (searchView != null) {
				searchView.setIconified(false); 
				searchView.setOnQueryTextListener(queryListener); 
				searchView.setQueryHint(listenApp.getLanguageString("search_hint"));
			}	        	
        }
	     	    
        return true;
	}
	
	public SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			searchView.clearFocus();
			// Returning false after dropping focus lets SearchView carry out its default submit
			// handling.
			return false;
		}		
		@Override
		public boolean onQueryTextChange(String newText) {
			// False leaves each text change to SearchView's default handling; nothing here reacts
			// while the user types.
			return false;
		}
	};	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	int itemId = item.getItemId();
		// This item is the up arrow enabled in onCreate, and it closes the screen.
		if (itemId == android.R.id.home) {					
			finish();
			return true;
	    } 

	   return super.onOptionsItemSelected(item);
	}    
	
	public SearchPagerAdapter pagerAdapter;	
	 	
	
	/**
	 * The main pager adapter class.
	 * 
	 */
	public class SearchPagerAdapter extends FragmentStateAdapter {		
				
		public SearchPagerAdapter(FragmentActivity f) {
			super(f);
		}

	    @Override
	    public Fragment createFragment(int position) {
	    	Fragment fragment = null;
	    	// Each page lists the search results of its tab's type; position 3 (shows) exists only with four tabs.
	    	switch (position) {
	    		case 0 :	
	    			fragment = SearchResultsFragment.newInstance(SearchType.ALL);
	    			break;
	    		case 1 :
	    			fragment = SearchResultsFragment.newInstance(SearchType.STATIONS);
	    			break;
	    		case 2 :
	    			fragment = SearchResultsFragment.newInstance(SearchType.PODCASTS);
	    			break;	    			
	    		// Any position other than 0 to 2 maps to shows; with three tabs the pager never
	    		// asks for it.
	    		default :
	    			fragment = SearchResultsFragment.newInstance(SearchType.SHOWS);
	    			break;
	    	} 	    	
	        return fragment;
	    }

	    @Override
	    public int getItemCount() {
	        return tabCount;
	    }
	    
		/**
		 * Get the tab view for the given position
		 */
		public View getTabView(int position) {
	    	View view = null;				
			
	    	// A new view is inflated without a parent on every call; onCreate calls this once per
	    	// tab.
	    	view = LayoutInflater.from(SearchActivity.this).inflate(LayoutRes.tab_my_list, null);	
	    	
			TextView txtTab = (TextView)view.findViewById(IdRes.txtTab);						

			// Tab titles follow all, stations, podcasts, shows, the page order in createFragment.
			switch (position) {
				case 0 :
					txtTab.setText(listenApp.getLanguageString("search_tab_all"));
					break;
					
				case 1 :
					txtTab.setText(listenApp.getLanguageString("search_tab_stations"));
					break;
					
				case 2 :
					txtTab.setText(listenApp.getLanguageString("search_tab_podcasts"));
					break;
					
				case 3 :
					txtTab.setText(listenApp.getLanguageString("search_tab_shows"));
					break;					
			}			
			
			// For a position outside 0 to 3 no case matches and the tab keeps the layout's default
			// text.
			return view;
		}
		
	}
	
	/**
	 * Passed as the typeface style in styleTab; 0 is Typeface.NORMAL, so the weight comes from the
	 * chosen font file alone.
	 */
	public static final int zeroValue = 0;
	public ViewPager2 pager;
	    
	
	/**
	 * Any exception, such as a tab with no custom view or a custom view that is not a TextView, is
	 * printed and that tab keeps its previous look.
	 */
	public final void styleTab(TabLayout.Tab tab) {
		try {
			// Get the custom tab view
			View view = tab.getCustomView();
			TextView txt = (TextView)view;
				
			// Selected - bold, colored text
			if (tab.getPosition() == pager.getCurrentItem()) {
				// Selection is decided by matching the tab's position with the pager's current
				// item, so tabs and pages must keep the same order.
				txt.setTypeface(FontCache.getTypeface("Montserrat-SemiBold.ttf"), zeroValue);
				txt.setTextColor(getResources().getColor(ColorRes.my_list_tab_selected_text));
				
			} else {
				txt.setTypeface(FontCache.getTypeface("Montserrat-Regular.ttf"), zeroValue);
				txt.setTextColor(getResources().getColor(ColorRes.my_list_tab_unselected_text));
			}	
					
		} catch (Exception e) {
			e.printStackTrace();
		}					
				
	}
    	
	/**
	 * Pager change listener
	 * 
	 */
    public ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {	
	    @Override
	    public void onPageSelected(int position) {
	    	super.onPageSelected(position);	

			TabLayout lyt = ((TabLayout)findViewById(IdRes.lytTab));

			try {
				// Iterate the tabs and apply custom styles
				for (int i =0; i < lyt.getTabCount(); i++) {
					TabLayout.Tab tab = lyt.getTabAt(i);
					styleTab(tab);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			} 			
	    }	
	};		
	
}
