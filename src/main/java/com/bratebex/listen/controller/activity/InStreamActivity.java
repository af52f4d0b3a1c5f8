/*
 * Shows an in-stream ad as HTML in a transparent WebView, counting down from a duration passed in
 * the intent and finishing when time runs out. It also finishes on back, or when the page's
 * JavaScript bridge asks to close. onCreate reads "url" and "durationMilliseconds", starts the
 * one-second countdown, sets up the WebView and starts an EventFeed at that url. update loads the
 * HTML string the feed delivers, and finishes when the data is not a string.
 */
package com.bratebex.listen.controller.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.api.Analytics;
import app.api.PanelCloseListener;
import app.api.FullScreenWebController;
import app.launch.PlayerActivity;
import app.media.Logger;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.model.EventFeed;

import java.util.Observable;

public class InStreamActivity extends PlayerActivity {
	public static final int INSTREAM_AD_PADDING_MS = 2000;
	
	public String url;
	public EventFeed eventFeed = new EventFeed();
	public WebView webView = null;
	
	/**
	 * Whole seconds left. The ad closes once this goes below zero, so 5000 ms counts 5 down to 0
	 * and closes on the tick that reaches -1, about 6 seconds.
	 */
	public int remainingSeconds = 0;

	/**
	 * Each run is posted on handler and moves to the UI thread to decrement and reschedule through
	 * setRemainingTime, forming a one-second loop.
	 */
	public Runnable closeTimerTask = new Runnable() {
		@Override
		public void run() {

			Logger.d("INS closeTimerTask()");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					--remainingSeconds;

					setRemainingTime();
				}
			});
		}
	};

	/**
	 * Hides the root before finish() and turns off the exit animation, so the ad disappears at
	 * once; the JavaScript close callback also calls this, passing null.
	 */
	public void onBackButtonListener(View v) {
		Logger.d("onBackButtonListener()");

		Analytics.getInstance().sendEvent("advert", "close", "instream", 0L);

		findViewById(IdRes.root).setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutRes.activity_instream);
		
		if (app != null && app.frameworkInitialised) {
			setTitle(listenApp.getLanguageString("access_instream_page"));
			Analytics.getInstance().sendPageView("/instream/");

			try {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception e) {

			}

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				url = extras.getString("url");
				// Integer division truncates, so 2500 ms gives 2 seconds.
				remainingSeconds = extras.getInt("durationMilliseconds") / 1000;
				
				setRemainingTime();
				
				webView = (WebView) findViewById(IdRes.webInStream);
				
				final FullScreenWebController webController = new FullScreenWebController();
				webController.setOnCloseFullScreenListener(new PanelCloseListener() {
		            @Override
		            public void onClosePanel() {
		                // JavaScript interface callbacks run off the UI thread, so closing is
		                // posted back to it.
		                runOnUiThread(() -> onBackButtonListener(null));
		            }
		        });

		        WebSettings webSettings = webView.getSettings();
		        webSettings.setJavaScriptEnabled(true); // enable javascript
				webSettings.setDomStorageEnabled(true);
		        // zoom to show without need to manually rotate
		        webSettings.setLoadWithOverviewMode(true);
		        // The page can call the controller under the name "jsinterface", which is how it
		        // can close this screen.
		        webView.addJavascriptInterface(webController, "jsinterface");

				// set webview transparent background
				webView.setBackgroundColor(0x00000000);
				
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				webView.setBackgroundResource(android.R.color.transparent);

				Logger.d("INS startFeed(" + url + ")");
				// Stops any earlier run of the feed before it is reconfigured and started.
				eventFeed.stopFeed();
				eventFeed.addObserver(activity);
				eventFeed.setUpdateInterval(-1);
				eventFeed.setMaxLoadErrors(0);
				eventFeed.setUrl(url);
				eventFeed.startFeed();
			}
		}
	}
	
	@Override
	public void onDestroy() {		
		// Unregisters and stops the feed, and removes pending ticks so closeTimerTask cannot call
		// finish after destruction.
		if (eventFeed != null) {
			eventFeed.deleteObserver(activity);
			eventFeed.stopFeed();
			
			Logger.d("INS cancelSleepTimer()");
			if (handler != null) {
				handler.removeCallbacks(closeTimerTask);
			}
		}
		
		super.onDestroy();	
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				Analytics.getInstance().sendEvent("advert", "close", "instream", 0L);

				findViewById(IdRes.root).setVisibility(View.GONE);
				finish();
				overridePendingTransition(0, 0);

				return true;
			}
			default: {
				return super.onKeyDown(keyCode, event);
			}
		}
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		
		if (webView != null) {
			// pauseTimers pauses JavaScript timers for all WebViews in the process, not only this
			// one; onResume resumes them.
			webView.pauseTimers();
			webView.onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (webView != null) {
			webView.resumeTimers();
			webView.onResume();
		}
	}
	
	/**
	 * The only place the countdown continues. A negative count logs a timeout event and closes the
	 * screen; otherwise the next tick is scheduled one second later.
	 */
	public void setRemainingTime() {		
		if (remainingSeconds < 0) {
			Analytics.getInstance().sendEvent("advert", "timeout", "instream", 0L);

			findViewById(IdRes.root).setVisibility(View.GONE);
			finish();
            overridePendingTransition(0, 0);
		} else {
			if (handler != null)
				handler.postDelayed(closeTimerTask, 1000);
		}
	}

	// update from feed
	@Override
	public void update(Observable observable, Object data) {
		Logger.d("INS update()");
		
		// String data is the ad HTML. The pending tick is removed before reposting, so only one
		// tick chain runs, and the count itself is not reset.
		if (observable == eventFeed) {
			if (data != null && data instanceof String) {
				final String music = (String) data;
				
				runOnUiThread(new Runnable() {
					public void run() {
						Logger.d("INS setCloseTimer()");
						if (handler != null) {
							handler.removeCallbacks(closeTimerTask);
							handler.postDelayed(closeTimerTask, 1000);
						}

						webView.loadDataWithBaseURL("ignore://this", music, "text/html", "utf-8", "");
					}
				});
			}
			else {
				// Null or non-string data from the feed closes the ad at once.
				runOnUiThread(new Runnable() {
					public void run() {
						findViewById(IdRes.root).setVisibility(View.GONE);
						finish();
                        overridePendingTransition(0, 0);
					}
				});
			}
		}
	}
}
