package com.bratebex.listen.controller.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bratebex.listen.model.StationItem;
import com.google.android.material.tabs.TabLayout;

import app.res.IdRes;
import app.res.LayoutRes;

import app.launch.PlayerActivity;

import app.adapters.StationTabsAdapter;

import app.api.ImageLoader;

import app.media.Logger;

/**
 * Lets the user pick a region for one station. The activity reads the station id and a
 * fromSettings flag from the launching intent. It shows the station's splash logo and a region
 * message, then fills a ViewPager and TabLayout from a StationTabsAdapter built for that station.
 * applyStationColors tints the header and tabs with the station's colour. The back key closes the
 * screen only when it was opened from settings; otherwise the key is swallowed.
 */
public class RegionActivity extends PlayerActivity {
	
    /**
     * Read from the intent; decides whether the back key may close this screen.
     */
    public boolean fromSettings = false;

	public StationTabsAdapter pagerAdapter;
	public ViewPager viewPager;

	public StationItem station;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_region);

		if (app != null && app.frameworkInitialised) {
			setTitle(listenApp.getLanguageString("access_region_page"));

			try {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception _ex) { }
			
			String stationId = getIntent().getStringExtra("stationId");
			fromSettings = getIntent().getBooleanExtra("fromSettings", false);
			String stationBrandCode = getIntent().getStringExtra("stationBrandCode");
			
			// This single station is used by the logo, the tab adapter and applyStationColors.
			station = listenApp.initFeed.getStation(stationId);

			ImageView logo = (ImageView) findViewById(IdRes.imgLogo);

			try {
				ImageLoader.with(activity)
					.load(station.getSplashLogoUrl())
					.into(logo);
			} catch (Exception ex) {
				logo.setImageBitmap(null);
			}

			((TextView) findViewById(IdRes.txtInfo)).setText(listenApp.getLanguageString("region_message"));
			
			pagerAdapter = new StationTabsAdapter(getSupportFragmentManager(), -1, station);

			viewPager = (ViewPager) findViewById(IdRes.viewPager);
			viewPager.setAdapter(pagerAdapter);
			// Keeps three pages on each side of the current page alive, so switching between
			// nearby tabs does not rebuild them.
			viewPager.setOffscreenPageLimit(3);

			TabLayout tabLayout = (TabLayout) findViewById(IdRes.tabLayout);
			// The tab titles and count come from the pager adapter attached above.
			tabLayout.setupWithViewPager(viewPager);
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromSettings) {
				findViewById(IdRes.root).setVisibility(View.GONE);
				finish();
				overridePendingTransition(0, 0);
			} else {
				// Returning true consumes the key, so without fromSettings the back key leaves the
				// user on this screen.
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		Logger.d("onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void updateNowPlaying() {

	}
	
	@Override
	public void applyStationColors() {
		super.applyStationColors();
		((FrameLayout) findViewById(IdRes.lytHeader)).setBackgroundColor(Color.parseColor(station.getColor()));
		TabLayout tabLayout = (TabLayout) findViewById(IdRes.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(station.getColor()));

		// Unselected tab text stays a fixed dark grey; only the selected tab uses the station
		// colour.
		tabLayout.setTabTextColors(Color.parseColor("#3B3B3B"), Color.parseColor(station.getColor()));
	}

}
