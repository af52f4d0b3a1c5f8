/*
 * Hosts five tab pages in one content frame and stacks detail fragments above them, keeping the
 * toolbar, the tab highlight and the options menu in step with the fragment on top. Each tab is
 * the back stack entry named root_fragment. Back navigation pops fragments above that entry first,
 * then walks pageHistory, then finishes. onCreate builds the views and arms pendingDeepLinkCheck,
 * which consentReady later consumes to run a stored deep link or to restore the last station or
 * episode. The activity also observes one-shot feeds for logout, init reload, episode deep links
 * and premium status, and drives the first-run, rating, premium and consent prompts.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.transition.Fade;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.res.AnimRes;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuRes;
import app.launch.ConsentDismissClickListener;
import app.launch.ConsentInfoClickListener;
import app.launch.PlayerActivity;
import app.api.AlexaHelper;
import app.api.Analytics;
import app.api.ChromecastController;
import app.api.ImageLoader;
import app.api.ListenUrls;
import app.api.SerendipityManager;
import app.ui.AllStationsFragment2;
import app.ui.AudiblesFragment;
import app.ui.BrandFragment;
import app.ui.BrandShowsFragment;
import app.ui.BrowserFragment;
import app.ui.HomeFragment2;
import app.ui.LoadingDialog;
import app.ui.MoreStationsFragment;
import app.ui.MoreStationsFragment2;
import app.ui.MyListFragment;
import app.ui.RateDialogFragment;
import app.ui.SearchFragment;
import app.ui.SettingsFragment;
import app.ui.ShowsFragment;
import app.ui.StationsFragment;
import app.media.Logger;
import app.widget.AnimationEndCallback;
import app.widget.SwipeGestureListener;
import app.media2.DelayedRunnable;
import advert.Feed;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.DeepLink;
import com.bratebex.listen.model.DeepLinkManager;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.PremiumStatusItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SourcepointManager;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.material.snackbar.Snackbar;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Stack;

/**
 * Registered as the cast teardown listener in onCreate and unregistered in onDestroy. Its update
 * override receives every feed it subscribes itself to, and passes each notification on to the
 * PlayerActivity base.
 */
public class MainActivity extends PlayerActivity implements RateDialogFragment.RateDialogListener, ChromecastController.TeardownListener, SourcepointManager.SourcepointEventHandler {
	
	/**
	 * Tab ids rise from left to right. switchPage slides left when the new id is lower than the
	 * current one, and any id outside 0 to 3 is treated as the settings tab. NO_PAGE means no tab
	 * has been shown yet.
	 */
	public static final int NO_PAGE = -1;
	public static final int HOME_PAGE = 0;
	public static final int STATIONS_PAGE = 1;
	public static final int SHOWS_PAGE = 2;
	public static final int LATER_PAGE = 3;
	public static final int SETTINGS_PAGE = 4;
	
	/**
	 * Set in onCreate whenever the framework was initialised, even if setup inside the try failed.
	 * Cleared in onDestroy when listenApp is present, so callers of getMainActivityInstance must
	 * handle null.
	 */
	public static MainActivity me;
	
	public static MainActivity getMainActivityInstance() {
		return me;
	}
	
	/**
	 * Assigned only on onCreate's initialised path. onResume and setFragmentRoot test it for null;
	 * the other fragment helpers assume it is set.
	 */
	public FragmentManager fragmentManager;
	
	/**
	 * Created by logout and dismissed from update when the logout feed reports either an error or
	 * a completed logout.
	 */
	public LoadingDialog loadingDialog;
	
	public Toolbar toolbar;
	
	/**
	 * Bottom tab bar. Some fragment helpers hide it, and back navigation and closeFragmentOnTop
	 * make it visible again.
	 */
	public LinearLayout navMenu;
	public TextView homeTab;
	public TextView stationsTab;
	public TextView showsTab;
	public TextView laterTab;
	public TextView settingsTab;
	
	public ImageView homeIcon;
	public ImageView stationsIcon;
	public ImageView showsIcon;
	public ImageView laterIcon;
	public ImageView settingsIcon;
	
	
	/**
	 * Starts at NO_PAGE, so the first switchPage call always builds a tab. A call for the page
	 * already shown pops to the root or scrolls instead.
	 */
	public int currentPage = NO_PAGE;
	/**
	 * Pushed only by switchPage with addToHistory true, and only when the page actually changes,
	 * so the same id never appears twice in a row. onKeyDown pops the top and revisits the new top
	 * with addToHistory false.
	 */
	public Stack<Integer> pageHistory = new Stack<>();
	
	/**
	 * Record that the consent banner and the first-run play bar tip are in use, so back navigation
	 * and closeFragmentOnTop make those layouts visible again.
	 */
	public boolean gdprConsentShown = false;
	public boolean playBarInfoShown = false;
	
	/**
	 * Read by onCreateOptionsMenu. The toolbar update methods change it and then call
	 * invalidateOptionsMenu, so the menu is inflated again from the new resource.
	 */
	public int menuResId = MenuRes.main_menu;
	
	/**
	 * A single feed reused by every episode deep link. deepLinkEpisode points it at a show and
	 * subscribes this activity, update unsubscribes and calls deepLinkHandleAudible, and onDestroy
	 * stops it.
	 */
	public AudiblesFeed audiblesFeed = new AudiblesFeed();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// The layout is set before the initialisation check, so an activity started without an
		// initialised framework shows the bare layout and none of the setup below runs.
		setContentView(LayoutRes.activity_main);
		
		if (app != null && app.frameworkInitialised) {			
			try {
				
				// A non-breaking space keeps the title blank; the logo image and txtToolbar carry
				// the toolbar's content instead.
				setTitle("\u00A0");
				
				fragmentManager = getSupportFragmentManager();
				
				// The toolbar and tab bar fields are assigned here; the toolbar and tab methods
				// below assume both exist.
				initToolbar();
				initNavMenu();
				
				// consentReady stores displayPlayBarInfo together with firstRun the first time it
				// runs. The tip therefore appears on a later onCreate that has a current station,
				// and deleting the flag keeps it to a single showing.
				if (listenApp.currentStation != null && app.settings.contains("displayPlayBarInfo")) {
					showFirstRunInfo();
					app.settings.delete("displayPlayBarInfo");
					app.settings.save();
				}
				
				// firstRun is also written by consentReady, so rating uses are only counted on
				// starts after consent has been settled once.
				if (app.settings.contains("firstRun")) checkRate2();
				
				// Runs on every initialised start because each start counts toward the premium
				// prompt interval.
				checkPremiumPrompt();
	
				View nowPlayingButton = findViewById(IdRes.btnNowPlaying);
				if (nowPlayingButton != null) {
					
					// A swipe up opens the now playing screen through onNowPlayingButtonListener
					// with a null view. A press is handed back to the button's own onTouchEvent so
					// its normal pressed state and click handling still run.
					nowPlayingButton.setOnTouchListener(new SwipeGestureListener(this) {
						
						@Override
						public void onPressDown(MotionEvent e) {
							Logger.d("SWI onPressDown()");
							nowPlayingButton.onTouchEvent(e);

						}
						
						@Override
						public void onSingleTap() {
							Logger.d("SWI onSingleTap()");
						}
						
						@Override
					    public void onSwipeUp() {
					       Logger.d("SWI onSwipeUp()");
							onNowPlayingButtonListener(null);
						}
					});
				}
				
				findViewById(IdRes.btnNowPlaying).setContentDescription(listenApp.getLanguageString("access_playbar_button"));
			
			} catch (Exception e) {
				Logger.d("Exception: " + e.getMessage());
				app.frameworkInitialised = false;
				finish();
			}
			
			loadHiddenWebView2();
			
			// Sends the custom clear-stack action to any receivers registered for it.
			Intent intent = new Intent();
			intent.setAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
			sendBroadcast(intent);
			
			Feed.setDebugLogging(false);

			me = this;			
			ChromecastController.getInstance().setListener(this);
			
			// Initialise the subscriptions manager
			SubscriptionsManager.getInstance().init();
			BookmarkManager.getInstance().init();
			ListeningManager.getInstance().init();
			// Each manager is initialised for every user, but its feed starts only when someone is
			// logged in; logout stops the same three feeds.
			if (listenApp.isUserLoggedIn()) {
				SubscriptionsManager.getInstance().startSubscriptionsFeed();
				BookmarkManager.getInstance().startSubscriptionsFeed();
				ListeningManager.getInstance().startSubscriptionsFeed();
			}
			
			// The flag comes from the launching intent and is false when the intent or the extra
			// is absent.
			listenApp.setSkippedSession(getIntent() != null && getIntent().getBooleanExtra("skippedSession", false));
			
			// First tab build: with an empty back stack, setFragmentRoot adds the root entry
			// without a slide animation.
			switchPage(HOME_PAGE, true);
			
			pendingDeepLinkCheck = true; // Deep link and autoplay handling is done once consentReady() is called
			
		}	
	}
	
	/**
	 * One-shot gate between onCreate and consentReady. Only onCreate's initialised path sets it,
	 * and consentReady clears it before acting, so deep link and autoplay handling runs once per
	 * created activity even if consent is reported again.
	 */
	public boolean pendingDeepLinkCheck = false;
	
	/**
	 * Called once consent is settled. It writes the first-run flags on the first call ever. Then,
	 * on the UI thread, it marks consents granted and, if onCreate armed the gate, either handles
	 * a stored deep link or restores playback. Any exception is swallowed, which skips all of this
	 * silently.
	 */
	@Override
	public void consentReady() {
		try {
			if (app != null && listenApp != null) {
				if (!app.settings.contains("firstRun")) {
					app.settings.set("firstRun", true);
					app.settings.set("displayPlayBarInfo", true);
					app.settings.save();
				}
				// The work moves to the UI thread because it switches fragments and changes views.
				runOnUiThread(new Runnable() { 
					
					@Override
					public void run() {
						
						SerendipityManager.getInstance().setConsentsGranted(true);
						
						if (pendingDeepLinkCheck) {
							pendingDeepLinkCheck = false;
							Logger.d("DEEP DeepLinkManager.getInstance().hasLink(): " + DeepLinkManager.getInstance().hasLink());
							// A pending deep link wins over autoplay: when one is stored, no
							// station or episode is restored here.
							if (DeepLinkManager.getInstance().hasLink()) {		
				    			handleDeepLink(DeepLinkManager.getInstance().getDeepLink());
				    		} else {
				    			
				    			// Restoration runs only when neither a live stream nor an
				    			// on-demand episode is already playing.
				    			if (!app.isPlaying() && !app.isOnDemandPlaying()) {
				    				
				    				// The station choice falls through three sources: the last
				    				// played station id, then for non-aggregator apps the
				    				// configured deepLinkDefaultStation, then
				    				// initFeed.getStation(0). In aggregator apps the last played
				    				// lookup is the only source and may leave no current station.
				    				StationManager.getInstance().setCurrentStation(listenApp.initFeed.getStation(listenApp.settings.getString("lastPlayedStationId")));
									if (listenApp.currentStation == null && !listenApp.isAggregator()) {
										StationManager.getInstance().setCurrentStation(listenApp.initFeed.getStation(listenApp.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "deepLinkDefaultStation")));
										if (listenApp.currentStation == null) StationManager.getInstance().setCurrentStation(listenApp.initFeed.getStation(0));
									}
					
									hasLocationPermission();
									StationManager.getInstance().resetHlsInfo();
				    				
				    				// Playback is restored only with location permission. With
				    				// autoplay stored as 0, a still-valid last episode starts
				    				// through playAudibleOnDemand, or else changeStation runs for
				    				// the current station. With any other value or none, the last
				    				// episode is only loaded and positioned, and the station is
				    				// left alone.
				    				if (hasLocationPermission()) {
				    					
				    					if (listenApp.settings.contains("autoplay") && listenApp.settings.getInt("autoplay") == 0) {
				    					
						    				AudibleOnDemandItem audibleOnDemandItem = listenApp.retrieveLastPlayedOnDemand();
						    				// An episode qualifies when it exists, has not
						    				// expired, and is either not premium-only or the user
						    				// is premium.
						    				if (audibleOnDemandItem != null && !audibleOnDemandItem.isExpired() && (!audibleOnDemandItem.isPremiumOnly || listenApp.isUserPremium())) 
						    					listenApp.playAudibleOnDemand(audibleOnDemandItem);
						    				else {
						    					if (listenApp.currentStation != null) changeStation(listenApp.currentStation, false);
						    				}
				    					} else {
				    						
					    					AudibleOnDemandItem audibleOnDemandItem = listenApp.retrieveLastPlayedOnDemand();
						    				if (audibleOnDemandItem != null && !audibleOnDemandItem.isExpired() && (!audibleOnDemandItem.isPremiumOnly || listenApp.isUserPremium())) {
						    					// The resumed episode becomes a one-item playlist at
						    					// index 0 before initOnDemand prepares it.
						    					listenApp.playlist.clear();
						    					listenApp.playlist.add(audibleOnDemandItem);
						    					listenApp.playlistIdx = 0;
						    					listenApp.initOnDemand(listenApp.playlist, 0, false);
						    					
						    					OnDemandInfo onDemandInfo = app.getOnDemandInfo(audibleOnDemandItem.id);
						    					Logger.d("AUT info: " + (onDemandInfo != null ? onDemandInfo.toString() : "null"));
						    					// Worked example: saved 600000 ms of a 1800000 ms
						    					// episode resumes at 585000; saved 1790000 gives
						    					// 1775000, but 1790000 is past 1800000-15000, so it starts
						    					// at 0; saved 10000 also starts at 0.
						    					int startPosition = 0;
						    					if (onDemandInfo != null) {
						    						startPosition = onDemandInfo.position;
						    						Logger.d("AUT startPosition: " + startPosition);
						    						Logger.d("AUT duration: " + onDemandInfo.duration);
						    						// Resume 15 seconds before the saved position, or from the start if that is near the end
						    						if (startPosition > 15000) {
						    							int requestedPosition = startPosition - 15000;
						    							startPosition = startPosition > (onDemandInfo.duration - 15000) ? 0 : requestedPosition;	
						    						} else startPosition = 0;
						    					}
						    					
						    					listenApp.seekOnDemand(startPosition);
						    					
						    				}
				    					}
				    				}
				    				
				    				// These run whenever nothing was playing, with or without
				    				// location permission. The stopped-state feed uses the URL of
				    				// the chosen current station.
				    				updateNowPlaying();
				    				listenApp.startNowPlayingStoppedFeed(ListenUrls.getNowPlayingUrl(listenApp.currentStation));
				    			}
				    			// onCreate already showed HOME_PAGE, so this normally takes
				    			// switchPage's same-page path and pops to the root tab or scrolls
				    			// it to the top.
				    			switchPage(HOME_PAGE, true);

				    		}	
						}
					}
				});
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Called on every resume, after any activity result and after logout. When SourcepointManager
	 * is enabled, its message is loaded. Otherwise the built-in banner is filled and slid in when
	 * displayGdprConsentMessage allows it, or hidden. Exceptions are ignored.
	 */
	public void checkGdprConsent() {
		try {
			if (listenApp != null) {
				if (SourcepointManager.getInstance().isEnabled()) {
					SourcepointManager.getInstance().buildGDPRConsentLib(MainActivity.this);
					SourcepointManager.getInstance().loadMessage();
				} else {
					LinearLayout lytGdprConsent = (LinearLayout)findViewById(IdRes.lytGdprConsent);
					if (listenApp.displayGdprConsentMessage()) {
						TextView txtGdprConsent = (TextView)lytGdprConsent.findViewById(IdRes.txtGdprConsent);
						txtGdprConsent.setText(Html.fromHtml(listenApp.getLanguageString("gdpr_consent_info")));
						txtGdprConsent.setOnClickListener(new ConsentInfoClickListener(MainActivity.this, 0));
						Button btnGdprConsentDismiss = (Button)findViewById(IdRes.btnGdprConsentDismiss);
						btnGdprConsentDismiss.setText(listenApp.getLanguageString("gdpr_consent_dismiss"));
						btnGdprConsentDismiss.setContentDescription(listenApp.getLanguageString("gdpr_consent_dismiss"));
						btnGdprConsentDismiss.setOnClickListener(new ConsentDismissClickListener(MainActivity.this, lytGdprConsent));
						// Set before the slide starts, so back navigation makes the banner visible
						// again even while it is still animating in.
						gdprConsentShown = true;
						// Posting waits for a layout pass, so showGdprConsent reads the banner's
						// measured height. Before layout, getHeight returns 0 and the slide would
						// cover no distance.
						lytGdprConsent.post(new Runnable() {
							
							@Override
							public void run() {
								showGdprConsent(lytGdprConsent);
							}
						});
					} else {
						lytGdprConsent.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Slides the view down over 500 ms from one full height above its place to its place.
	 * fillAfter keeps it there when the animation ends, and a DelayedRunnable on the view is
	 * scheduled for the moment the slide finishes.
	 */
	public void showGdprConsent(View view) {
		Logger.d("GDPR showGdprConsent()");
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -view.getHeight(), 0.0f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		new Handler().postDelayed(new DelayedRunnable(view, 4), 500);
		view.startAnimation(animation);
	}
	
	/**
	 * Reverse of showGdprConsent: the view slides up by its own height over 500 ms and becomes
	 * GONE in onAnimationEnd, so it stays laid out until the slide is over.
	 */
	public void hideGdprConsent(View view) {
		view.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -view.getHeight());
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationEnd(Animation endedAnimation) {
				view.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation repeatedAnimation) {}
			
			@Override
			public void onAnimationStart(Animation startedAnimation) {}
		});
		view.startAnimation(animation);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs before the initialisation guard, so the consent logic runs even when setup did not.
		checkGdprConsent();
		
		try {
			if (app != null && listenApp != null && app.frameworkInitialised) {
				
				// A missing fragmentManager is treated as a count of 1, which resets the toolbar
				// to its root state.
				updateToolbarForBackStack(fragmentManager != null ? fragmentManager.getBackStackEntryCount() : 1);
				
				// Update the purchaser info
				RevenueCatManager.getInstance().updatePurchaserInfo();
				
				// Recheck premium status
				listenApp.initFeed.startPremiumStatusFeed(this);
				
				// Linking continues on each resume while AlexaHelper holds a link.
				if (AlexaHelper.getInstance().getLink() != null) AlexaHelper.getInstance().linkAppToApp();
			}
		} catch (Exception e) {}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.d("CC onCreateOptionsMenu()");
		// Cleared first because invalidateOptionsMenu calls this again, and menuResId may name a
		// different menu than last time.
		menu.clear();
		
		getMenuInflater().inflate(menuResId, menu);
		
		initCastButton(menu);
		
		// Runs on every menu rebuild but shows nothing unless firstRun is stored, casting is
		// enabled and the cast button is visible.
		showCastIntro(false);
		
		MenuItem miSearch = menu.findItem(IdRes.menSearch);
		// The item may be absent from the inflated menu, hence the null check; when present, its
		// visibility follows SearchPageManager.
		if (miSearch != null) miSearch.setVisible(SearchPageManager.getInstance().isEnabled());
		
		return true;
	}
	
	

	/**
	 * Method to CLOSE the current fragment on the top of the stack
	 */
	public void closeFragmentOnTop() {
		// Never pops the root tab entry. With a count of 3, one entry is popped and the toolbar
		// follows the new top fragment. With a count of 1, nothing is popped and the toolbar
		// returns to its root state. The pop is immediate, so the count read afterwards is
		// current.
		Logger.d("FRA closeFragmentOnTop()");
		navMenu.setVisibility(View.VISIBLE);
		if (playBarInfoShown) findViewById(IdRes.lytPlayBarInfo).setVisibility(View.VISIBLE);
		if (gdprConsentShown) findViewById(IdRes.lytGdprConsent).setVisibility(View.VISIBLE);
		Logger.d("FRA fragmentManager.getBackStackEntryCount(): " + fragmentManager.getBackStackEntryCount());
		if (fragmentManager.getBackStackEntryCount() > 1) fragmentManager.popBackStackImmediate();
		Logger.d("FRA fragmentManager.getBackStackEntryCount(): " + fragmentManager.getBackStackEntryCount());
		updateToolbarForBackStack(fragmentManager.getBackStackEntryCount());
	}
	
	/**
	 * Method to REPLACE the content fragment and add it to the back stack
	 * @param fragment
	 */
	public void addFragmentOnTop(Fragment fragment, boolean hideMenu) {
		// Returns without a transaction when the activity is destroyed. The back stack entry is
		// named after the fragment's simple class name. Plain commit throws if state has already
		// been saved, unlike the fade and shared-element variants.
		Logger.d("FRA addFragmentOnTop(" + fragment.getClass().getSimpleName() + ")");
		if (isDestroyed()) return;		
		if (hideMenu) navMenu.setVisibility(View.GONE);		
		fragmentManager.beginTransaction().replace(IdRes.lytContentFrame, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		updateToolbarForFragment(fragment);
	}
	
	/**
	 * Method to REPLACE the content fragment with a shared element transition and add it to the back stack
	 * @param fragment
	 */
	public void addFragmentOnTopShow(Fragment fragment, ImageView img) {
		// Precondition: a fragment must already be in the content frame, since its exit fade is
		// set directly. img needs a transition name that the new fragment's layout shares, or the
		// shared element has nothing to match.
		Logger.d("ANI addFragmentOnTopShow(" + fragment.getClass().getSimpleName() + ")");
		if (isDestroyed()) return;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragmentBehind = fragmentManager.findFragmentById(IdRes.lytContentFrame);
		Fade exitFade = new Fade();
		exitFade.setDuration(300);
		fragmentBehind.setExitTransition(exitFade);
		transaction.replace(IdRes.lytContentFrame, fragment);
		transaction.addToBackStack(fragment.getClass().getSimpleName());
		transaction.addSharedElement(img, img.getTransitionName());
		// commitAllowingStateLoss lets this run after state has been saved, at the cost of the
		// transaction not being kept in that saved state.
		transaction.commitAllowingStateLoss();
		Logger.d("ANI transitionName: " + img.getTransitionName());
		// Setting the enter fade after commit still takes effect, because commit only schedules
		// the transaction.
		Fade enterFade = new Fade();
		enterFade.setDuration(300);
		fragment.setEnterTransition(enterFade);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		updateToolbarForFragment(fragment);
	}
	
	
	
	/**
	 * Method to ADD A FRAGMENT to the TOP of the stack - NOT replace it!
	 * @param fragment
	 */
	public void addFragmentOnTopWithFade(Fragment fragment, boolean hideMenu) {
		// Adds rather than replaces, so the fragment underneath stays in the frame below the new
		// one, and popping this entry removes only the added fragment.
		Logger.d("FRA addFragmentOnTopWithFade(" + fragment.getClass().getSimpleName() + ")");
		if (isDestroyed()) return;
		if (hideMenu) navMenu.setVisibility(View.GONE);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fade fade = new Fade();
		fade.setDuration(300);
		fragment.setEnterTransition(fade);
		transaction.add(IdRes.lytContentFrame, fragment);
		transaction.addToBackStack(fragment.getClass().getSimpleName());
		transaction.commitAllowingStateLoss();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		updateToolbarForFragment(fragment);
	}
	
	/**
	 * Method to switch to a page
	 */
	public void switchPage(int newPage, boolean addToHistory) {
		// Trace: from STATIONS_PAGE (1) to HOME_PAGE (0), slideLeft becomes true and the
		// slide_in_left and slide_out_left animations are used. Choosing the current page instead
		// pops to its root or scrolls it up. Either way the toolbar is reset to its root state,
		// and any exception is swallowed.
		try {
		
		if (currentPage != newPage) {
		
			boolean slideLeft = false;
			if (currentPage > newPage) slideLeft = true;
			
			// currentPage must change before tintProgressBars, which reads it to pick the
			// highlighted tab.
			currentPage = newPage;
			if (addToHistory) pageHistory.add(newPage);
			
			tintProgressBars();
			
			// Each branch builds a fresh root fragment and sends one analytics event, one page
			// view and one accessibility announcement for its tab.
			if (newPage == HOME_PAGE) {
				setFragmentRoot(HomeFragment2.newInstance(), newPage, slideLeft);
				
				Analytics.getInstance().sendEvent("menu", "tab", "home", 0);
				Analytics.getInstance().sendPageView("/home/");

				listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_home_page"));
					
			} else if (newPage == STATIONS_PAGE) {
				setFragmentRoot(StationsFragment.newInstance(), newPage, slideLeft);
				Analytics.getInstance().sendEvent("menu", "tab", "stations", 0);
				Analytics.getInstance().sendPageView("/stations/");
				listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_shows_page"));
			} else if (newPage == SHOWS_PAGE) {
				setFragmentRoot(ShowsFragment.newInstance(), newPage, slideLeft);
				Analytics.getInstance().sendEvent("menu", "tab", "shows", 0);
				Analytics.getInstance().sendPageView("/shows/");
				listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_shows_page"));
			} else if (newPage == LATER_PAGE) {
				setFragmentRoot(MyListFragment.newInstance(), newPage, slideLeft);
				Analytics.getInstance().sendEvent("menu", "tab", "later", 0);
				Analytics.getInstance().sendPageView("/queue/");
				listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_my_list_page"));
			} else {
				setFragmentRoot(SettingsFragment.newInstance(), newPage, slideLeft);
				Analytics.getInstance().sendEvent("menu", "tab", "settings", 0);
				Analytics.getInstance().sendPageView("/settings/");
				listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_settings_page"));
			}
		
		} else {
			popToRootOrScrollToTop();
		}
		
		updateToolbarForBackStack(1);
		
		} catch (Exception e) { }
	}
	
	/**
	 * When fragments sit above the root, pops them synchronously one by one until only the root
	 * tab entry is left. Only when already at the root does it scroll the current tab up. Used for
	 * a repeated tab tap and after cast teardown.
	 */
	public final void popToRootOrScrollToTop() {
		try {
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				while (getSupportFragmentManager().getBackStackEntryCount() > 1) getSupportFragmentManager().popBackStackImmediate();
			} else {
				scrollToTop(currentPage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reaches each tab through its static getInstance; if that returns null, the resulting
	 * exception is ignored.
	 */
	public void scrollToTop(int page) {
		try {
			if (page == HOME_PAGE) {
				HomeFragment2.getInstance().scrollToTop();
			} else if (page == STATIONS_PAGE) {
				StationsFragment.getInstance().scrollToTop();
			} else if (page == SHOWS_PAGE) {
				ShowsFragment.getInstance().scrollToTop();
			} else if (page == LATER_PAGE) {
				MyListFragment.getInstance().scrollToTop();
			} else {
				SettingsFragment.getInstance().scrollToTop();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Method to replace all fragment with a new one (i.e. set the new one as the ROOT one)
	 * @param fragment
	 */
	public void setFragmentRoot(Fragment fragment, int newPage, boolean slideLeft) {
    	// Keeps one root_fragment entry, tagged with the page number. The first tab is added
    	// without animation. Later tabs first pop everything back through root_fragment inclusive,
    	// which removes any detail fragments too, then add the new tab with the slide animations.
    	// The pop is asynchronous but queued ahead of the new transaction, so the two run in
    	// order.
    	Logger.d("FRA setFragmentRoot()");
    	if (fragmentManager != null) {
    		if (fragmentManager.getBackStackEntryCount() == 0) {
    			Logger.d("FRA Set first tab");
    			fragmentManager.beginTransaction().replace(IdRes.lytContentFrame, fragment, String.valueOf(newPage)).addToBackStack("root_fragment").commit();
    		} else {
    			Logger.d("FRA Pop back stack and set next tab");
				fragmentManager.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragmentManager.beginTransaction()
	    			.setCustomAnimations(slideLeft ? AnimRes.slide_in_left : AnimRes.slide_in_right, slideLeft ? AnimRes.slide_out_left : AnimRes.slide_out_right)
	    			.replace(IdRes.lytContentFrame, fragment, String.valueOf(newPage)).addToBackStack("root_fragment").commit();
				updateToolbarForBackStack(getSupportFragmentManager().getBackStackEntryCount());
    		}
		}
	}
	
	/**
	 * A count above 1 means a detail fragment is on top, so the toolbar follows it. A count of 0
	 * or 1 restores the root look: no up arrow, the main menu, the logo, a premium badge only for
	 * premium users, an empty title and the app colour. The action bar check covers calls made
	 * before initToolbar.
	 */
	public void updateToolbarForBackStack(int count) {
		if (count > 1) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(IdRes.lytContentFrame);	
			if (fragment != null) updateToolbarForFragment(fragment);
		} else {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				menuResId = MenuRes.main_menu;
				findViewById(IdRes.imgToolbar).setVisibility(View.VISIBLE);
				findViewById(IdRes.imgPremium).setVisibility(listenApp.isUserPremium() ? View.VISIBLE : View.GONE);
				TextView txtToolbar = (TextView)toolbar.findViewById(IdRes.txtToolbar);
				txtToolbar.setText(null);
				toolbar.setBackgroundColor(listenApp.getAppColor());
				invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Matches exact classes, so subclasses of these fragments get the defaults. The menu and
	 * colour are always reset, but the title text changes only for the two brand fragments; other
	 * fragments leave the previous text in place.
	 */
	public final void updateToolbarForFragment(Fragment fragment) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(IdRes.imgToolbar).setVisibility(View.GONE);
		findViewById(IdRes.imgPremium).setVisibility(View.GONE);
		
		if (fragment.getClass().equals(BrowserFragment.class)) {
			menuResId = MenuRes.browser_menu;
    	} else if (fragment.getClass().equals(SearchFragment.class)) {
			menuResId = MenuRes.search_menu;
    	} else {
			menuResId = MenuRes.main_menu;
		}
		
		if (fragment.getClass().equals(AllStationsFragment2.class) || fragment.getClass().equals(MoreStationsFragment.class) || fragment.getClass().equals(MoreStationsFragment2.class)) {
			toolbar.setBackgroundColor(getResources().getColor(ColorRes.more_stations_toolbar));
		} else {
			toolbar.setBackgroundColor(listenApp.getAppColor());
		}
		
		if (fragment.getClass().equals(BrandShowsFragment.class)) {
			TextView txtToolbar = (TextView)toolbar.findViewById(IdRes.txtToolbar);
			txtToolbar.setText(listenApp.getCurrentBrandName() + " " + listenApp.getLanguageString("home_shows_button"));
		} else if (fragment.getClass().equals(BrandFragment.class)) {
			TextView txtToolbar = (TextView)toolbar.findViewById(IdRes.txtToolbar);
			txtToolbar.setText(listenApp.getCurrentBrandName());
		}
		
		invalidateOptionsMenu();
	}
	
	public void updateToolbarText(String text) {
		TextView txtToolbar = (TextView)findViewById(IdRes.txtToolbar);
		txtToolbar.setText(text);
	}
	
	
	/**
	 * Must run before any toolbar update, since those use the toolbar field and the support action
	 * bar set here. The header logo is loaded into imgToolbar with a cross-fade.
	 */
	public void initToolbar() {
		toolbar = (Toolbar)findViewById(IdRes.tlbMain);
		toolbar.setBackgroundColor(listenApp.getAppColor());
		setSupportActionBar(toolbar);
		ImageView img = (ImageView)findViewById(IdRes.imgToolbar);
		ImageLoader.with(this).load(listenApp.getHeaderLogoUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(img);
	}
	
	
	
	/**
	 * Caches the five tab labels and icons for tintProgressBars and sets their texts and
	 * accessibility descriptions. When the shows feed has no shows, the Shows and Later tabs are
	 * hidden and the weight sum drops to 3 for the remaining tabs.
	 */
	public void initNavMenu() {
		
		navMenu = (LinearLayout)findViewById(IdRes.navMenu);
		
		homeTab = (TextView)navMenu.findViewById(IdRes.txtMenuHome);
		homeTab.setText(listenApp.getLanguageString("main_navbar_home"));
		homeTab.setContentDescription(listenApp.getLanguageString("access_home_tab", "access_suffix_tab"));
		
		stationsTab = (TextView)navMenu.findViewById(IdRes.txtMenuStations);
		stationsTab.setText(listenApp.getLanguageString("main_navbar_stations"));
		stationsTab.setContentDescription(listenApp.getLanguageString("access_stations_tab", "access_suffix_tab"));
		
		showsTab = (TextView)navMenu.findViewById(IdRes.txtMenuShows);
		showsTab.setText(listenApp.getLanguageString("main_navbar_shows"));
		showsTab.setContentDescription(listenApp.getLanguageString("access_shows_tab", "access_suffix_tab"));

		laterTab = (TextView)navMenu.findViewById(IdRes.txtMenuLater);
		laterTab.setText(listenApp.getLanguageString("main_navbar_my_list"));
		laterTab.setContentDescription(listenApp.getLanguageString("access_my_list_tab", "access_suffix_tab"));
		
		settingsTab = (TextView)navMenu.findViewById(IdRes.txtMenuSettings);
		settingsTab.setText(listenApp.getLanguageString("settings_settings_title"));
		settingsTab.setContentDescription(listenApp.getLanguageString("access_settings_tab", "access_suffix_tab"));
		
		homeIcon = (ImageView)navMenu.findViewById(IdRes.imgMenuHome);
		stationsIcon = (ImageView)navMenu.findViewById(IdRes.imgMenuStations);
		showsIcon = (ImageView)navMenu.findViewById(IdRes.imgMenuShows);
		laterIcon = (ImageView)navMenu.findViewById(IdRes.imgMenuLater);
		settingsIcon = (ImageView)navMenu.findViewById(IdRes.imgMenuSettings);
		
		if (!listenApp.showsFeed.hasShows()) {
			navMenu.findViewById(IdRes.lytMenuLater).setVisibility(View.GONE);
			navMenu.findViewById(IdRes.lytMenuShows).setVisibility(View.GONE);
			navMenu.setWeightSum(3.0f);			
		}

	}
	
	/**
	 * Tab click handlers. Each records the page in history, and tapping the current tab pops to
	 * its root or scrolls it up.
	 */
	public void onHomeButtonListener(View v) {
		switchPage(HOME_PAGE, true);
	}
	
	public void onStationsButtonListener(View v) {
		switchPage(STATIONS_PAGE, true);
	}
	
	public void onShowsButtonListener(View v) {
		switchPage(SHOWS_PAGE, true);
	}
	
	public void onLaterButtonListener(View v) {
		switchPage(LATER_PAGE, true);
	}
	
	public void onSettingsButtonListener(View v) {
		switchPage(SETTINGS_PAGE, true);
	}
	
	/**
	 * While the first-run tip is visible, a tap or swipe only closes it. Otherwise
	 * NowPlayingActivity opens with request code 1238, whose result onActivityResult uses to open
	 * a page or show. v is null when reached from the swipe.
	 */
	public void onNowPlayingButtonListener(View v) {
		Logger.d("SWI onNowPlayingButtonListener()");
		if (findViewById(IdRes.lytPlayBarInfo).getVisibility() == View.VISIBLE) {
			onClosePlayBarInfoButtonListener(v);
		} else {
			Intent intent = new Intent(this, NowPlayingActivity.class);
			startTransitionActivity(intent, 1238);
		}
	}

	@Override
	public void onChromecastTeardown() {
		popToRootOrScrollToTop();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the top fragment. Search opens over the page with the tab bar
		// hidden. Open-external hands the current browser URL to an ACTION_VIEW intent and ignores
		// any failure to start it.
		int id = item.getItemId();
		if (id == R_HOME) {
			closeFragmentOnTop();
			return true;
		} else if (id == IdRes.menSearch) {
			addFragmentOnTopWithFade(SearchFragment.newInstance(), true);
			Analytics.getInstance().sendEvent("Search", "Click", "AppTopMenuSearchBox", 0);
			return true;
		} else if (id == IdRes.menOpenExternal) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BrowserFragment.getCurrentWebsiteURL())));
			} catch (Exception e) {}
			return true;
		} 
		return super.onOptionsItemSelected(item);
	}
	
	private static final int R_HOME = android.R.id.home;
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Shows the tip above the play bar. The arrow image's drawable must be an AnimationDrawable,
	 * and setVisible(true, true) restarts it from the first frame before start.
	 */
	public void showFirstRunInfo() {

		findViewById(IdRes.lytPlayBarInfo).setVisibility(View.VISIBLE);
		
		TextView txtPlayBarInfoTitle = (TextView)findViewById(IdRes.txtPlayBarInfoTitle);
		txtPlayBarInfoTitle.setText(listenApp.getLanguageString("first_run_title"));
		
		TextView txtPlayBarInfoMessage = (TextView)findViewById(IdRes.txtPlayBarInfoMessage);
		txtPlayBarInfoMessage.setText(listenApp.getLanguageString("first_run_message"));
		
		ImageView imgDownArrow = (ImageView)findViewById(IdRes.imgDownArrow);
		
		AnimationDrawable frameAnimation = (AnimationDrawable)imgDownArrow.getDrawable();
		frameAnimation.setVisible(true, true);
		Logger.d("FRA frameAnimation.start()");
		frameAnimation.start();
		
		Button btnOkGotIt = (Button)findViewById(IdRes.btnOkGotIt);
		btnOkGotIt.setText(listenApp.getLanguageString("first_run_ok_got_it"));
		btnOkGotIt.setContentDescription(listenApp.getLanguageString("first_run_ok_got_it"));
		
		playBarInfoShown = true;
		
	}
	
	/**
	 * Closing the tip hides it, clears its flag and requests the cast intro whether or not
	 * firstRun is stored.
	 */
	public void onClosePlayBarInfoButtonListener(View v) {
		findViewById(IdRes.lytPlayBarInfo).setVisibility(View.GONE);
		playBarInfoShown = false;
		showCastIntro(true);
	}
	
	/**
	 * The cast intro needs an explicit request or a stored firstRun, plus casting enabled and a
	 * visible media route item in the toolbar menu, so it does nothing before the menu is built.
	 * setSingleTime limits the overlay to one showing.
	 */
	public void showCastIntro(boolean showCastIntroRequested) {
		Logger.d("CAST checkCastIntro()");
		if (showCastIntroRequested || app.settings.contains("firstRun")) {
			Logger.d("CAST app.settings.contains(\"castIntroDisplayed\") == false");
			MenuItem mediaRouteMenuItem = toolbar.getMenu().findItem(IdRes.media_route_menu_item);
	        if (chromecastEnabled && mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
	        	Logger.d("CAST chromecastEnabled && mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible() == true");
        		new IntroductoryOverlay.Builder(this, mediaRouteMenuItem)
	                        .setTitleText(listenApp.getLanguageString("main_cast_intro_info"))
	                        .setOverlayColor(ColorRes.cast_intro_overlay)
	                        .setSingleTime()
	                        .build()
	                        .show();
	        }
		}
	}
	
	/**
	 * Shows the premium dialog every given number of app starts to users without premium
	 */
	public void checkPremiumPrompt() {
		// Only for premium-capable apps and non-premium users. The start counter is incremented
		// and saved on each such start, and the dialog appears when the counter is a multiple of
		// the interval: with an interval of 5, on starts 5, 10 and 15. A non-numeric interval
		// throws NumberFormatException and a zero interval throws ArithmeticException, both
		// reaching onCreate's catch.
		if (listenApp.isAppPremium() && !listenApp.isUserPremium()) {
			boolean isLapsedUser = listenApp.isUserLapsedPremium();
			int promptInterval = Integer.parseInt(listenApp.globalConfigFeed.getValue("all", isLapsedUser ? "premiumPromptLapsedDisplay" : "premiumPromptFirstDisplay"));
			int appStarts = app.settings.contains("appStarts") ? app.settings.getInt("appStarts") + 1 : 1;
			app.settings.set("appStarts", appStarts);
			app.settings.save();
			// Check interval
			if(appStarts % promptInterval == 0) {
				showPremiumDialog(2000);
				Analytics.getInstance().sendEvent(
						"premium_source", 
						"generic onboarding", 
						null, 
						1);
			}
		}
	}

	/**
	 * Show the rate me dialog
	 */
	public void checkRate2() {
		
		Logger.d("RATE checkRate()");
		
		// Once Yes or No stores rateDisable, the prompt never returns. Each call adds one to the
		// stored use count. With rateUsesUntilPrompt 3 and no earlier Later, counts 0, 1 and 2
		// pass, and the fourth call, reading 3, shows the dialog. After Later stores
		// rateLastDisplayTime, the day-based condition applies instead.
		if (!app.settings.contains("rateDisable")) {
		
			int rateUsesSinceLastDisplay = 0;
			long rateLastDisplayTime = System.currentTimeMillis();
			
			long currentTime = rateLastDisplayTime;
			
			try {
			
				int rateUsesUntilPrompt = Integer.parseInt(listenApp.globalConfigFeed.getValue("all", "rateUsesUntilPrompt"));
				int rateDaysBeforeReminding = Integer.parseInt(listenApp.globalConfigFeed.getValue("all", "rateDaysBeforeReminding"));
				
				int rateDaysSinceReminding = (int) ((currentTime - currentTime) / (1000 * 60 * 60 * 24));
				boolean rateTestMode = Boolean.parseBoolean(listenApp.globalConfigFeed.getValue("all", "rateTestMode"));
				
				if (app.settings.contains("rateUsesSinceLastDisplay")) rateUsesSinceLastDisplay = app.settings.getInt("rateUsesSinceLastDisplay");
				else app.settings.set("rateUsesSinceLastDisplay", 0);
				
				Logger.d("RATE rateUsesSinceLastDisplay: " + rateUsesSinceLastDisplay);
				Logger.d("RATE rateLastDisplayTime: " + rateLastDisplayTime);
				Logger.d("RATE currentTime: " + currentTime);
				Logger.d("RATE rateUsesUntilPrompt: " + rateUsesUntilPrompt);
				Logger.d("RATE rateDaysSinceReminding: " + rateDaysSinceReminding);
				Logger.d("RATE rateDaysBeforeReminding: " + rateDaysBeforeReminding);
				Logger.d("RATE rateTestMode: " + rateTestMode);
				
				if ((!app.settings.contains("rateLastDisplayTime") && rateUsesSinceLastDisplay >= rateUsesUntilPrompt) || (app.settings.contains("rateLastDisplayTime") && rateDaysSinceReminding >= rateDaysBeforeReminding)) {
					RateDialogFragment rateDialog = new RateDialogFragment();
					rateDialog.setRateDialogListener(this);
					rateDialog.setRateTitle(listenApp.initFeed.settingsItem.appRateMeTitle);
					rateDialog.setRateMessage(listenApp.initFeed.settingsItem.appRateMeMessage);
					rateDialog.setRateYes(listenApp.initFeed.settingsItem.appRateMeYes);
					rateDialog.setRateNo(listenApp.initFeed.settingsItem.appRateMeNo);
					rateDialog.setRateLater(listenApp.initFeed.settingsItem.appRateMeLater);
					rateDialog.show(getSupportFragmentManager(),  listenApp.initFeed.settingsItem.appRateMeTitle);
				}
				
				// The counter keeps rising after the dialog is shown; only Later resets it to 0.
				app.settings.set("rateUsesSinceLastDisplay", rateUsesSinceLastDisplay + 1);
				app.settings.save();
			
			} catch (Exception e) {
				Logger.d("RATE Exception: " + e.getMessage());
				e.printStackTrace();
			}
		
		}
		
	}
	
	/**
	 * Yes opens the rating flow and disables future prompts; Later resets the count and stamps the
	 * time; No only disables.
	 */
	@SuppressWarnings("deprecation")

	@Override
	public void onRateYesClick() {
		Logger.d("RATE onRateYesClick()");
		onRateButtonListener(null);
		app.settings.set("rateDisable", true);
		app.settings.save();
	}
	
	@SuppressWarnings("deprecation")

	@Override
	public void onRateLaterClick() {
		Logger.d("RATE onRateLaterClick()");
		app.settings.set("rateUsesSinceLastDisplay", 0);
		app.settings.set("rateLastDisplayTime", System.currentTimeMillis());
		app.settings.save();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onRateNoClick() {
		Logger.d("RATE onRateNoClick()");
		app.settings.set("rateDisable", true);
		app.settings.save();
	}
	
	public void onRateButtonListener(View v) {
		listenApp.rateThisApp(activity);
	}

	/**
	 * super runs first, then handling is posted to the main thread's queue so it runs after this
	 * callback returns. A stored deep link wins. Otherwise a notification's url extra, or app_url
	 * when url is absent, is parsed and handled as a deep link.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		Logger.d("DEEP onNewIntent()");

		super.onNewIntent(intent);
		
		new Handler().post(new Runnable() {
		    @Override
		    public void run() {
		    	
		    	Bundle extras = intent.getExtras(); 
				
				if (DeepLinkManager.getInstance().hasLink()) {
					// Deep link received
					handleDeepLink(DeepLinkManager.getInstance().getDeepLink());
					
				} else if (extras != null) {					
					
					Logger.d("DEEP extras: " + extras.toString());
					
					if (intent.hasExtra("url") || intent.hasExtra("app_url")) {
						
						// Launching app from notification
						Logger.d("DEEP Starting from intent (Notification)");
						
						String url = intent.getStringExtra("url");
						if (url == null) url = intent.getStringExtra("app_url");
						Logger.d("DEEP url: " + url);
						DeepLinkManager.getInstance().setLink(Uri.parse(url));
						handleDeepLink(DeepLinkManager.getInstance().getDeepLink());
					} 
				}
		    }
		});
	}
	
	/**
	 * Runs after audiblesFeed loads. A segment2 that is not a numeric episode id finds no episode.
	 * The link is cleared on every path that does not throw.
	 */
	public void deepLinkHandleAudible() {
		
		Logger.d("DEEP deepLinkHandleAudible()");
		
		final DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
		Logger.d("DEEP deepLink: " + deepLink.toString());
		
		// A null segment2 skips straight to clearing the link.
		String segment2 = deepLink.segment2;
		if (segment2 != null) {
			AudibleItem foundItem = null;
			try {
				foundItem = audiblesFeed.getAudibleByEpisodeId(Integer.parseInt(segment2));
			} catch (NumberFormatException e) {
				Logger.d("DEEP segment2 is not numeric: " + segment2);
			}
			final AudibleItem audibleItem = foundItem;
			Logger.d("DEEP audibleItem: " + audibleItem);
			if (audibleItem != null) {
				// play starts the episode at once. Otherwise the episode goes to the listen-later
				// list, which requires login and an unexpired episode. Logged-out users are sent
				// to LoginActivity with request code 1234.
				if (deepLink.play) {
					Logger.d("DEEP play");
					listenApp.playAudible(audibleItem);
					Analytics.getInstance().sendEvent(deepLink.isFromBlocksFeed() ? "feed" : audibleItem.getCategory(), "play", String.valueOf(audibleItem.getAnalyticsId()), 0);
				} else {
					Logger.d("DEEP listenlater");
					if (listenApp.isUserLoggedIn()) {
						final AudibleOnDemandItem onDemandItem = audibleItem.toAudibleOnDemandItem();
						Logger.d("DEEP onDemandItem.isExpired(): " + onDemandItem.isExpired());
						if (!onDemandItem.isExpired()) {
							Analytics.getInstance().sendEvent(deepLink.isFromBlocksFeed() ? "feed" : onDemandItem.getCategory(), "later", onDemandItem.getAnalyticsId(), 0);
							// Posted to the UI thread because it shows a Snackbar and starts a
							// view animation. An episode that is already bookmarked only gets the
							// Snackbar.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (BookmarkManager.getInstance().containsBookmarkAudible(onDemandItem.id)) {
										Logger.d("DEEP Already added");
										Snackbar.make(findViewById(IdRes.root), listenApp.getLanguageString("later_already_added"), Snackbar.LENGTH_LONG).show();
									} else {
										Logger.d("DEEP addListenLater(" + onDemandItem.toString() + ")");
										BookmarkManager.getInstance().addBookmarkAudible(onDemandItem);
										startLaterAddedAnim();
									}
								}
							});					
						}
					} else {
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("fromSettings", true);
						startActivityForResult(intent, 1234);
					}
				}
				updateNowPlaying();
			} else {
				displayMessage(listenApp.getLanguageString("episode_search_error"));
			}
		}
		
		DeepLinkManager.getInstance().clearLink();
	}
	
	/**
	 * Show lookup order: segment1 as a show key, then a box-set station matching segment1 and that
	 * station's id, then segment1 as an app URL. A found show opens as an episode list added over
	 * the current page with the tab bar kept; otherwise an error message shows.
	 */
	public void deepLinkShow(DeepLink deepLink) {
		Logger.d("DEEP deepLinkShow(" + deepLink.toString() + ")");
		
		Logger.d("DEEP segment1: " + deepLink.segment1);
		ShowItem show = listenApp.showsFeed.getShowItem(deepLink.segment1);
		if (show == null) {
			StationListItem station = listenApp.boxSetStationsFeed.getStationListItem(deepLink.segment1);
			Logger.d("DEEP station: " + station);
			if (station != null) show = listenApp.showsFeed.getShowItemByStationId(station.stationId);
			if (show == null) show = listenApp.showsFeed.getShowItemByAppUrl(deepLink.segment1);
		}
		
		if (show != null) {
			Logger.d("DEEP show: " + show.toString());
			AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
			audiblesFragment.setShow(show);
			audiblesFragment.setAnimEnabled(false);
			addFragmentOnTopWithFade(audiblesFragment, false);
		} else {
			displayMessage(listenApp.getLanguageString("show_search_error"));
		}
	}
	
	/**
	 * Uses the same lookup as deepLinkShow, then reloads audiblesFeed for the show and subscribes
	 * this activity. The episode itself is resolved in deepLinkHandleAudible when update reports
	 * the feed.
	 */
	public void deepLinkEpisode(DeepLink deepLink) {
		Logger.d("DEEP deepLinkEpisode(" + deepLink.toString() + ")");
		ShowItem show = listenApp.showsFeed.getShowItem(deepLink.segment1);
		if (show == null) {
			StationListItem station = listenApp.boxSetStationsFeed.getStationListItem(deepLink.segment1);
			if (station != null) show = listenApp.showsFeed.getShowItemByStationId(station.stationId);
			if (show == null) show = listenApp.showsFeed.getShowItemByAppUrl(deepLink.segment1);
		}
		
		if (show != null) {
			
			Logger.d("DEEP startFeed()");
			audiblesFeed.setShow(show);
			// Stopping first ends any run still going for an earlier link before the URL is
			// replaced.
			audiblesFeed.stopFeed();
			audiblesFeed.setUpdateInterval(-1);
			audiblesFeed.setMaxLoadErrors(0);
			audiblesFeed.setUrl(ListenUrls.getAudiblesUrl(show));
			Logger.d("DEEP audiblesUrl: " + ListenUrls.getAudiblesUrl(show));
			audiblesFeed.addObserver(this);
			audiblesFeed.startFeed();				
			
		} else {
			displayMessage(listenApp.getLanguageString("show_search_error"));
		}
	}
	
	/**
	 * Changes to the station for the code; aggregator apps also open the brand page when the code
	 * maps to a brand.
	 */
	public void deepLinkPlayStation(String stationCode) {
		Logger.d("DEEP deepLinkPlayStation(" + stationCode + ")");
		changeStation(listenApp.initFeed.getStation(stationCode), false);
		if (listenApp.isAggregator()) {
			String brandCode = listenApp.appStationsFeed.getStationBrandCodeByStationCode(stationCode);
			if (brandCode != null) switchToBrand(brandCode);
		}
	}
	
	public void switchToBrand(String brandCode) {
		addFragmentOnTop(BrandFragment.newInstance(brandCode), false);
	}
	
	/**
	 * Dispatches on the link's action. Most cases switch to a tab first and then clear the stored
	 * link. EVENT, ALEXA_FLOW, the default case and episode links (segment2 set) do not clear it
	 * here; episode links are cleared by deepLinkHandleAudible once the feed loads.
	 */
	public void handleDeepLink(DeepLink deepLink) {
		switch (deepLink.action) {
			case PREMIUM:
				switchPage(HOME_PAGE, true);
				if (listenApp.isAppPremium()) showPremiumDialog(2000);
				DeepLinkManager.getInstance().clearLink();
				break;
			case LOGIN:
				switchPage(HOME_PAGE, true);
				String loginUrl = deepLink.getUrl();
				// Only http-prefixed URLs are opened. A stored userIdv9 counts as logged in and
				// opens the page directly. Otherwise the URL is saved, and onActivityResult opens
				// it after a login with request code 1234.
				if (loginUrl != null && loginUrl.startsWith("http")) {
					if (listenApp.settings.contains("userIdv9")) {
						Logger.d("AUTH User logged in, so go straight to the web page");
						BrowserFragment browserFragment = BrowserFragment.newInstance();
						browserFragment.setUrl(loginUrl);
						browserFragment.setTitle("");
						addFragmentOnTopWithFade(browserFragment, true);
					} else {
						Logger.d("AUTH User not logged in, so log in first and then redirect to web page");
						listenApp.setLoginRedirectUrl(loginUrl);
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("fromSettings", true);
						startActivityForResult(intent, 1234);
					}
				}
				DeepLinkManager.getInstance().clearLink();
				break;
			case HOME:
				switchPage(HOME_PAGE, true);
				DeepLinkManager.getInstance().clearLink();
				break;
			case RADIO:
				switchPage(STATIONS_PAGE, true);
				if (deepLink.play) deepLinkPlayStation(deepLink.segment1);
				DeepLinkManager.getInstance().clearLink();
				break;
			case STATIONS:
				switchPage(STATIONS_PAGE, true);
				DeepLinkManager.getInstance().clearLink();
				break;
			case SHOWS:
				switchPage(SHOWS_PAGE, true);
				DeepLinkManager.getInstance().clearLink();
				break;
			case MY_LIST:
			case QUEUE:
				switchPage(LATER_PAGE, true);
				DeepLinkManager.getInstance().clearLink();
				break;
			case SETTINGS:
				switchPage(SETTINGS_PAGE, true);
				DeepLinkManager.getInstance().clearLink();
				break;
			case EVENT:
				String eventId = deepLink.segment1;
				VideoEventItem videoEventItem = VideoManager.getInstance().getEvent(eventId);
				// A missing or expired event only shows a toast. The player opens only when
				// segment2 is play, the event is live and any required login is satisfied; every
				// other case opens the event details screen.
				if (videoEventItem == null || videoEventItem.isExpired()) Toast.makeText(this, listenApp.getLanguageString("video_event_expired"), Toast.LENGTH_LONG).show();
				else {
					videoEventItem.toString();
					String action = deepLink.segment2;
					if (action == null || !action.equals("play") || !videoEventItem.isLive() || (videoEventItem.isLoginRequired && !listenApp.isUserLoggedIn())) {
						Intent intent = new Intent(this, VideoEventActivity.class);
		    			intent.putExtra("videoEventItem", videoEventItem);
						startActivity(intent);	
					} else {
						Intent intent = new Intent(activity, VideoPlayerActivity.class);
						intent.putExtra("videoEventItem", videoEventItem);
						startActivity(intent);
					}
				}
				switchPage(HOME_PAGE, true);
				break;
			case LISTEN_AGAIN:
			case BOX_SET:
			case PODCAST:
				// A null segment2 means a show link: the shows tab opens and, unless segment1
				// equals the host, the show is opened too. A set segment2 means an episode link.
				// On a cold start (NO_PAGE), the home tab and the parent show open first, then the
				// episode feed is loaded.
				if (deepLink.segment2 == null) {
					switchPage(SHOWS_PAGE, true);
					if (!deepLink.segment1.equals(deepLink.getHost())) deepLinkShow(deepLink);
					DeepLinkManager.getInstance().clearLink();
				} else {
					// When this is a deep link to an episode, we need to go to the parent show
					if (currentPage == NO_PAGE) {
						switchPage(HOME_PAGE, true);
						deepLinkShow(deepLink);
				    }
					deepLinkEpisode(deepLink);
				}
				break;
			case STATION_CODE:
				switchPage(HOME_PAGE, true);
				deepLinkPlayStation(deepLink.segment1);
				DeepLinkManager.getInstance().clearLink();
				break;
			case BRAND:
				switchPage(HOME_PAGE, true);
				if (listenApp.isAggregator()) {
					String brandCode = deepLink.segment1;
					// Aggregator apps only. The brand page opens, and when segment2 is present the
					// brand's shows page is stacked above it with the ids of every station in that
					// brand.
					addFragmentOnTop(BrandFragment.newInstance(brandCode), false);
					if (deepLink.segment2 != null) {
						ArrayList<StationListItem> stations = listenApp.appStationsFeed.getStationsByBrand(brandCode);
						ArrayList<Integer> stationIds = new ArrayList<Integer>();
						for (StationListItem station : stations) stationIds.add(station.stationId);
						addFragmentOnTop(BrandShowsFragment.newInstance(brandCode, stationIds), false);
					}	
				}
				DeepLinkManager.getInstance().clearLink();
				break;
			case ALEXA_FLOW:
				// Returns early while AlexaHelper.STATUS is 0, without switching page or clearing
				// the link.
				if (AlexaHelper.getInstance().STATUS == 0) return;
				if (listenApp.isUserLoggedIn()) {
					startActivity(AlexaHelper.getInstance().getAlexaAppToAppIntent(this));
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("fromSettings", true);
					intent.putExtra("alexaReasonText", listenApp.getLanguageString("alexa_user_login_reason_message"));
					startActivityForResult(intent, 1234);
				}
				switchPage(HOME_PAGE, true);
				break;
			case NONE:
				switchPage(HOME_PAGE, true);
				DeepLinkManager.getInstance().clearLink();
				break;
			case WEB:		
				switchPage(HOME_PAGE, true);
				String webUrl = deepLink.getUrl();
				if (webUrl != null && webUrl.startsWith("http")) {
					BrowserFragment browserFragment = BrowserFragment.newInstance();
					browserFragment.setUrl(webUrl);
					browserFragment.setTitle("");
					addFragmentOnTopWithFade(browserFragment, true);
				}
				DeepLinkManager.getInstance().clearLink();
				break;
			default:
				break;
		}
	}


	/**
	 * Shows a loading dialog, then runs the logout feed and reloads the init feed with the
	 * activity field observing both; update dismisses the dialog and completes the logout. The
	 * stored user id and the three subscription feeds are cleared at once, before the logout feed
	 * answers.
	 */
	public void logout() {
		Logger.d("logout()");
		
		loadingDialog = new LoadingDialog();
		loadingDialog.init(listenApp.getLanguageString("settings_logging_out"));
		loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
		
		String logoutUrl = ListenUrls.getLogoutUrl(listenApp.getUserId_2());
		String initUrl = ListenUrls.getInitUrl(app.currentLocation, "-1");
		// Start the logout feed
		listenApp.logoutFeed.stopFeed();
		listenApp.logoutFeed.addObserver(activity);
		listenApp.logoutFeed.setUpdateInterval(-1);
		listenApp.logoutFeed.setMaxLoadErrors(0);
		listenApp.logoutFeed.setUrl(logoutUrl);
		listenApp.logoutFeed.startFeed();
		// Reload the init feed
		listenApp.initFeed.stopFeed();
		listenApp.initFeed.addObserver(activity);
		listenApp.initFeed.setUpdateInterval(-1);
		listenApp.initFeed.setMaxLoadErrors(1);
		listenApp.initFeed.clearPostData();
		listenApp.initFeed.setUrl(initUrl);
		listenApp.initFeed.startFeed();
		// Clear the userId token
		listenApp.settings.delete("userIdv9");
		listenApp.settings.save();
		// Stop the subscriptions manager
		SubscriptionsManager.getInstance().stopSubscriptionsFeed();
		BookmarkManager.getInstance().stopSubscriptionsFeed();
		ListeningManager.getInstance().stopSubscriptionsFeed();
		// Log out of RevenueCat
		RevenueCatManager.getInstance().logout();
		// Remove the alexa refresh token
		app.settings.delete("alexa_refresh_token");
	}
	
	/**
	 * Consent is rechecked after every returning activity. Request code 1234 (login) first plays a
	 * pending post-login station, otherwise opens a stored redirect URL in the browser fragment;
	 * each is cleared once used. Request code 1238 (now playing) opens the page or show named in
	 * the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("LOG onActivityResult(" + requestCode + ", " + resultCode + ")");
		
		if (listenApp != null) {
			checkGdprConsent();
		}
		
		if (requestCode == 1234) {
			if (listenApp.isUserLoggedIn()) {
				if (listenApp.postLoginStation != null) {
					changeStation(listenApp.postLoginStation, false);
					listenApp.postLoginStation = null;
				} else {
					Logger.d("AUTH requestCode == LOGIN_ACTIVITY_ID");
					String loginRedirectUrl = listenApp.getLoginRedirectUrl();
					if (loginRedirectUrl != null) {
						BrowserFragment browserFragment = BrowserFragment.newInstance();
						browserFragment.setUrl(loginRedirectUrl);
						browserFragment.setTitle("");
						addFragmentOnTopWithFade(browserFragment, true);
						listenApp.setLoginRedirectUrl(null);
					}	
				}
			}
		} else if (requestCode == 1238) {
			Logger.d("MOR requestCode == NOW_PLAYING_ACTIVITY_ID");
			// A page extra that is absent or -1 requests nothing. The new thread only hands off to
			// PageOpener, whose ShowOpener does the fragment work back on the UI thread.
			if (data != null && data.getIntExtra("page", -1) != -1) {
				int page = data.getIntExtra("page", SHOWS_PAGE);
				String showName = data.getStringExtra("show");
				new Thread(new PageOpener(this, showName, page)).start();
			}
		}
	}
	
	/**
	 * Builds the tab bar first if needed. It then colours the current tab with the app colour and
	 * the other four with grey_555; NO_PAGE and any id above 3 highlight settings. Exceptions are
	 * ignored.
	 */
	@Override
	public void tintProgressBars() {
		
		super.tintProgressBars();
		
    	try {
    		
    		if (navMenu == null) initNavMenu();
    		if (listenApp != null) {
	    		if (currentPage == HOME_PAGE) {
			        homeIcon.setColorFilter(listenApp.getAppColor());
			        homeTab.setTextColor(listenApp.getAppColor());
					stationsIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
					stationsTab.setTextColor(getResources().getColor(ColorRes.grey_555));
					showsIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
			        showsTab.setTextColor(getResources().getColor(ColorRes.grey_555));
			        laterIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
					laterTab.setTextColor(getResources().getColor(ColorRes.grey_555));
					settingsIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
			        settingsTab.setTextColor(getResources().getColor(ColorRes.grey_555));
				} else if (currentPage == STATIONS_PAGE) {
			        stationsIcon.setColorFilter(listenApp.getAppColor());
			        stationsTab.setTextColor(listenApp.getAppColor());
					showsIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
			        showsTab.setTextColor(getResources().getColor(ColorRes.grey_555));
			        homeIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
					homeTab.setTextColor(getResources().getColor(ColorRes.grey_555));
					laterIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
					laterTab.setTextColor(getResources().getColor(ColorRes.grey_555));
					settingsIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
					settingsTab.setTextColor(getResources().getColor(ColorRes.grey_555));
				} else if (currentPage == SHOWS_PAGE) {
					showsIcon.setColorFilter(listenApp.getAppColor());
			        showsTab.setTextColor(listenApp.getAppColor());
			        homeIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
					homeTab.setTextColor(getResources().getColor(ColorRes.grey_555));
					stationsIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
			        stationsTab.setTextColor(getResources().getColor(ColorRes.grey_555));
			        laterIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
					laterTab.setTextColor(getResources().getColor(ColorRes.grey_555));
					settingsIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
					settingsTab.setTextColor(getResources().getColor(ColorRes.grey_555));
				} else if (currentPage == LATER_PAGE) {
					laterIcon.setColorFilter(listenApp.getAppColor());
					laterTab.setTextColor(listenApp.getAppColor());
					showsIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
			        showsTab.setTextColor(getResources().getColor(ColorRes.grey_555));
					homeIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
					homeTab.setTextColor(getResources().getColor(ColorRes.grey_555));
					stationsIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
			        stationsTab.setTextColor(getResources().getColor(ColorRes.grey_555));
					settingsIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
					settingsTab.setTextColor(getResources().getColor(ColorRes.grey_555));
	    		} else {
					settingsIcon.setColorFilter(listenApp.getAppColor());
					settingsTab.setTextColor(listenApp.getAppColor());
					showsIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
			        showsTab.setTextColor(getResources().getColor(ColorRes.grey_555));
			        laterIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
					laterTab.setTextColor(getResources().getColor(ColorRes.grey_555));
					homeIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
					homeTab.setTextColor(getResources().getColor(ColorRes.grey_555));
					stationsIcon.setColorFilter(getResources().getColor(ColorRes.grey_555));
			        stationsTab.setTextColor(getResources().getColor(ColorRes.grey_555));
				}
    		}
    		
    	} catch (Exception e) { }
		
	}
	
	@Override
	public void finish() {
		// Prints the call stack of whatever finishes the activity, then finishes normally.
		new Exception().printStackTrace();
		super.finish();
	}
	
	/**
	 * Stops this activity's feeds and listeners and clears the static instance. The framework is
	 * marked uninitialised unless keepAppInitialised is set or something is still playing; a
	 * paused on-demand episode counts as not playing. The application exits when this is the task
	 * root, keep was not requested and the app is still initialised. The keep flag is then reset,
	 * so it covers only this one destruction.
	 */
	@Override
	public void onDestroy() {
		if (listenApp != null) {
			listenApp.showsFeed.stopFeed();
			audiblesFeed.deleteObserver(this);
			audiblesFeed.stopFeed();
			me = null;
			ChromecastController.getInstance().setListener(null);
			if (!listenApp.keepAppInitialised && (!listenApp.isPlaying() && (!listenApp.isOnDemandPlaying() || listenApp.isOnDemandPaused()))) listenApp.frameworkInitialised = false;
		}
		ListenMainApplication.getInstance().isAppInitialised();
		isTaskRoot();
		if (!ListenMainApplication.getInstance().keepAppInitialised && isTaskRoot() && ListenMainApplication.getInstance().isAppInitialised()) {
			ListenMainApplication.getInstance().exit();
		}
		ListenMainApplication.getInstance().keepAppInitialised = false;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		Logger.d("onKeyDown()");
		// Back order: pop a detail fragment if one is above the root, else return to the previous
		// tab in pageHistory, else finish with keepAppInitialised set so onDestroy does not exit
		// the application. Example: with history 0, 1, 2 at the root, back shows tab 1, then tab
		// 0, then finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			navMenu.setVisibility(View.VISIBLE);
			
			// Called before the pop so the episode list can prepare its exit transition.
			if (AudiblesFragment.getInstance() != null) AudiblesFragment.getInstance().prepareExitTransition();
			
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				getSupportFragmentManager().popBackStackImmediate();		
				if (playBarInfoShown) findViewById(IdRes.lytPlayBarInfo).setVisibility(View.VISIBLE);
				if (gdprConsentShown) findViewById(IdRes.lytGdprConsent).setVisibility(View.VISIBLE);
				updateToolbarForBackStack(getSupportFragmentManager().getBackStackEntryCount());
			} else if (pageHistory.size() > 1){
				pageHistory.pop();
				switchPage(pageHistory.peek(), false);
				if (playBarInfoShown) findViewById(IdRes.lytPlayBarInfo).setVisibility(View.VISIBLE);
				if (gdprConsentShown) findViewById(IdRes.lytGdprConsent).setVisibility(View.VISIBLE);
			} else {
				ListenMainApplication.getInstance().keepAppInitialised = true;
				finish();
			}
			return true;
		}
	    return super.onKeyDown(keyCode, event); 
	}

	/**
	 * Dispatches on which feed notified, and each one-shot feed unsubscribes first. Afterwards,
	 * whatever the source, the settings page buttons and the toolbar are refreshed on the UI
	 * thread when the settings fragment exists, and the PlayerActivity base gets the same
	 * notification.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (app != null && listenApp != null) {
			if (observable == listenApp.logoutFeed) {
				listenApp.logoutFeed.stopFeed();
				listenApp.logoutFeed.deleteObservers();
				// The authorization token is cleared whatever the logout result; a result with
				// neither error nor loggedOut does nothing more.
				listenApp.clearAuthorizationToken();
				if (listenApp.logoutFeed.error) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(activity, listenApp.logoutFeed.popupMessage, Toast.LENGTH_SHORT).show();
							if (loadingDialog != null) loadingDialog.dismiss();
						}
						
					});
				} else if (listenApp.logoutFeed.loggedOut) {
					SubscriptionsManager.getInstance().clearSubscriptions();
					BookmarkManager.getInstance().clearBookmarkAudibles();
					activity.runOnUiThread(new Runnable() { 
						
						@Override
						public void run() {
							
							if (loadingDialog != null) loadingDialog.dismiss();
							
							// Clear the analytics user id
							Analytics.getInstance().setFirebaseAnalyticsUserId(null);
							SerendipityManager.getInstance().sendAnalytics();
							
							checkGdprConsent();
							
							// If the whole app requires login, playback stops, this activity
							// finishes with keepAppInitialised set, and LoginSkipActivity or
							// LoginActivity opens depending on whether the init feed has a sign-in
							// incentive.
							if (listenApp.isUserLogInRequired()) {
								listenApp.initFeed.stopFeed();
								listenApp.initFeed.deleteObserver(activity);
								listenApp.logoutFeed.stopFeed();
								listenApp.logoutFeed.deleteObserver(activity);
								if (app.isOnDemandPlaying()) app.stopOnDemand();
								if (app.isPlaying()) app.stopStreaming(); 
								listenApp.keepAppInitialised = true;
								finish();
								
								if (listenApp.initFeed.hasSignInIncentiveItem()) {
									Intent intent = new Intent(activity, LoginSkipActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(activity, LoginActivity.class);
									startActivity(intent);
								}
								
							} else {
								// Otherwise, if the current station needs login, playback stops
								// and the first station whose loginRequired is absent, no or
								// optional (in any letter case) becomes current.
								if (listenApp.currentStation != null && listenApp.currentStation.getAttribute("loginRequired") != null && listenApp.currentStation.getAttribute("loginRequired").equalsIgnoreCase("yes")) {
									listenApp.initFeed.stopFeed();
									listenApp.initFeed.deleteObserver(activity);
									listenApp.logoutFeed.stopFeed();
									listenApp.logoutFeed.deleteObserver(activity);
									if (app.isOnDemandPlaying()) app.stopOnDemand();
									if (app.isPlaying()) app.stopStreaming(); 
									
									for (StationItem station : listenApp.initFeed.getStations()) {
										if (station.getAttribute("loginRequired") == null || station.getAttribute("loginRequired").equalsIgnoreCase("no") || station.getAttribute("loginRequired").equalsIgnoreCase("optional")) {
											changeStation(station, false);
											break;
										}
									}
								}
							}
						}
					});
				}
			} else if (observable == listenApp.initFeed) {
				listenApp.initFeed.stopFeed();
				listenApp.initFeed.deleteObservers();
				// After the init reload, the current station is looked up again by id in the
				// refreshed feed, keeping the HQ choice, and the stream is re-initialised. A
				// stream that was playing is stopped and started again on the new URLs. This is
				// skipped when login is required but nobody is logged in.
				if (!listenApp.isUserLogInRequired() || listenApp.isUserLoggedIn()) {
					if (listenApp.currentStation != null) {
						boolean hq = StationManager.getInstance().isHq();
						Logger.d("HQ/LQ: HQ: " + hq);
						StationManager.getInstance().setCurrentStation(listenApp.initFeed.getStation(listenApp.currentStation.getId()));
						if (app.isPlaying()) {
							stopStreaming();
							app.initStream(listenApp.currentStation.getRootAttribute("name"), listenApp.currentStation.getDescription(), listenApp.currentStation.getHqUrl(), listenApp.currentStation.getLqUrl(), hq, true);
							startStreaming();
						} else {
							app.initStream(listenApp.currentStation.getRootAttribute("name"), listenApp.currentStation.getDescription(), listenApp.currentStation.getHqUrl(), listenApp.currentStation.getLqUrl(), hq, true);
						}
					}
				}
			} else if (observable == audiblesFeed) {
				Logger.d("observable == audiblesFeed");
				audiblesFeed.deleteObserver(this);
				deepLinkHandleAudible();
			} else if (observable == listenApp.initFeed.premiumStatusFeed) {
				listenApp.initFeed.premiumStatusFeed.deleteObserver(this);
				PremiumStatusItem premiumStatusItem = listenApp.initFeed.premiumStatusFeed.getPremiumStatusItem();
				if (premiumStatusItem != null) premiumStatusItem.toString(); 
			}
			
			final SettingsFragment settingsFragment = SettingsFragment.getInstance();
			if (settingsFragment != null) {
				runOnUiThread(new Runnable() { @Override public void run() {
					try {
						settingsFragment.updateAccountButtons();
						settingsFragment.updatePremiumButtons();
						updateToolbarForBackStack(getSupportFragmentManager().getBackStackEntryCount());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}});
			}
			
			
			super.update(observable, data);
			
		}
	}
	
	/**
	 * Plays the add-to-later animation on an overlay in the tab bar. AnimationEndCallback hides
	 * the overlay when the frames finish, and setVisible(true, true) restarts the animation from
	 * the first frame each time.
	 */
	public void startLaterAddedAnim() {
		Logger.d("FRA startLaterAddedAnim()");
		final ImageView imgMenuLaterAdded = (ImageView)findViewById(IdRes.imgMenuLaterAdded);
		if (imgMenuLaterAdded != null) {
			Logger.d("FRA imgMenuLaterAdded != null");
			imgMenuLaterAdded.setVisibility(View.VISIBLE);
			imgMenuLaterAdded.setImageResource(DrawableRes.anim_add_later);
			final AnimationDrawable frameAnimation = (AnimationDrawable)imgMenuLaterAdded.getDrawable();
			frameAnimation.setCallback(new AnimationEndCallback(frameAnimation, imgMenuLaterAdded) {
				@Override
				public void onAnimationComplete() {
					Logger.d("FRA onAnimationComplete()");
					findViewById(IdRes.imgMenuLaterAdded).setVisibility(View.GONE);
				}
			});
			frameAnimation.setVisible(true, true);
			Logger.d("FRA frameAnimation.start()");
			frameAnimation.start();
		}
		
	}

}
