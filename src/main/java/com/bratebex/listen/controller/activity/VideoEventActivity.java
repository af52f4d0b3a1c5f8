/*
 * Shows one video event passed in the launching Intent: hero image, title, date, an optional
 * description, a horizontal list of more events and a vertical list of highlights. It also shows a
 * main action button whose label and click target depend on whether the event has ended, is live
 * or is upcoming, whether it is premium-only, and whether the user is logged in. updateEventView
 * builds that state and re-posts itself on handler every 10 seconds, so the screen follows the
 * event's status. onResume starts that refresh and onPause stops it. Clicks open the player with
 * request code 1242 or login with 1234, and a return from watching live may open a promo screen.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.model.PremiumStatusItem;
import com.bratebex.listen.model.video.EventsVideo;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.view.SpeedLinearLayoutManager;
import com.renvolia.framework.view.AimButton;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import app.api.Analytics;
import app.api.ImageLoader;

import app.launch.PlayerActivity;

import app.adapters.VideoEventAdapter;
import app.adapters.VideoEventAdapter2;
import app.adapters.VideoHighlightAdapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class VideoEventActivity extends PlayerActivity {
	public static final int defaultIndex = 0;
	public Toolbar toolbar;
	public VideoEventItem videoEventItem = null;
	public RecyclerView moreEventsRecycler;
	public SpeedLinearLayoutManager moreEventsLayoutManager;
	public VideoEventAdapter moreEventsAdapter;
	public RecyclerView highlightsRecycler;
	public VideoHighlightAdapter highlightAdapter;

	public boolean wasUserLoggedIn = false;
	public boolean showLivePopupOnReturn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_video_event);

		// If the application is not ready, no views are bound, videoEventItem stays null and the
		// receiver is not registered. startTimer then returns early, and onDestroy must tolerate
		// the missing registration.
		if (app==null || !app.frameworkInitialised) return;

		toolbar = findViewById(IdRes.tlbMain);
		if(listenApp.isAggregator())
			toolbar.setBackgroundColor(listenApp.getAppColor());
		else
			toolbar.setBackgroundColor(listenApp.getCurrentStationBackgroundColor());

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		videoEventItem = (VideoEventItem) getIntent().getExtras().getSerializable("videoEventItem");

		if(videoEventItem != null)
		{
			// The toString result is discarded, so this line has no effect on the screen.
			videoEventItem.toString();

			((TextView)findViewById(IdRes.txtToolbar)).setText(videoEventItem.getTitle());

			ImageLoader.with(app)
				.load(videoEventItem.getImageHeroSmallUrl())
				.transition(DrawableTransitionOptions.withCrossFade())
				.into((ImageView)findViewById(IdRes.imgEvent));

			((TextView)findViewById(IdRes.txtEventTitle)).setText(videoEventItem.getTitle());
			((TextView)findViewById(IdRes.txtEventDate)).setText(videoEventItem.getLiveStartAtDate());

			String description = videoEventItem.getDescription();
			if(description != null && !description.isEmpty())
			{
				((TextView)findViewById(IdRes.txtAbout)).setText(listenApp.getLanguageString("video_about"));
				((TextView)findViewById(IdRes.txtDescription)).setText(videoEventItem.getDescription());
			}
			else
			{
				((TextView)findViewById(IdRes.txtAbout)).setVisibility(View.GONE);
				((TextView)findViewById(IdRes.txtDescription)).setVisibility(View.GONE);
			}

			// video events
			moreEventsRecycler = (RecyclerView) findViewById(IdRes.recItems);
			// The related events come from the VideoManager singleton, keyed by the current item.
			// A null or empty result hides both the heading and the list.
			List<VideoEventItem> events = VideoManager.getInstance().getMoreEvents(videoEventItem);
			if(events != null && events.size() > 0){
				((TextView)findViewById(IdRes.txtMore)).setText(listenApp.getLanguageString("video_more_videos"));
				moreEventsLayoutManager = new SpeedLinearLayoutManager(ListenMainApplication.getInstance());
				moreEventsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				moreEventsRecycler.setHasFixedSize(true);
				// Nested scrolling is disabled, so this list does not take part in nested
				// scrolling with any enclosing scroll container.
				moreEventsRecycler.setNestedScrollingEnabled(false);
				moreEventsRecycler.setLayoutManager(moreEventsLayoutManager);
				// The field is typed as VideoEventAdapter, but a VideoEventAdapter2 is used here.
				// Each card click reaches onVideoEventButtonListener through the view's tag.
				moreEventsAdapter = new VideoEventAdapter2(events);
				moreEventsAdapter.setEventButtonListener(onVideoEventButtonListener);
				moreEventsRecycler.setAdapter(moreEventsAdapter);
			}
			else
			{
				((TextView)findViewById(IdRes.txtMore)).setVisibility(View.GONE);
				moreEventsRecycler.setVisibility(View.GONE);
			}

			// video highlights
			List<EventsVideo> highlights = videoEventItem.getHighlights();
			TextView txtHighlights = (TextView) findViewById(IdRes.txtHighlights);
			highlightsRecycler = (RecyclerView) findViewById(IdRes.recHighlightItems);
			// Highlights are shown only when the item carries at least one. Visibility is set
			// explicitly in both branches, so the result does not depend on the layout's defaults.
			if(highlights != null && highlights.size() > 0){
				txtHighlights.setVisibility(View.VISIBLE);
				txtHighlights.setText(listenApp.getLanguageString("video_highlights"));
				highlightsRecycler.setVisibility(View.VISIBLE);
				LinearLayoutManager layoutManager = new LinearLayoutManager(ListenMainApplication.getInstance());
				layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				highlightsRecycler.setHasFixedSize(true);
				highlightsRecycler.setNestedScrollingEnabled(false);
				highlightsRecycler.setLayoutManager(layoutManager);
				highlightAdapter = new VideoHighlightAdapter(highlights);
				highlightAdapter.setVideoButtonListener(onVideoHighlightButtonListener);
				highlightsRecycler.setAdapter(highlightAdapter);
			}
			else
			{
				txtHighlights.setVisibility(View.GONE);
				highlightsRecycler.setVisibility(View.GONE);
			}

			// This is the first render of the button state. It also posts the first delayed
			// refresh if handler exists.
			updateEventView();
		}

		// This is a snapshot of login state. onResume only ever changes it from false to true.
		wasUserLoggedIn = listenApp.isUserLoggedIn();

		IntentFilter filter = new IntentFilter();
        filter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
        registerReceiver(stackClearReceiver, filter);
	}

	@Override
	public void onDestroy() {

        // When onCreate returned early the receiver was never registered, so unregistering may
        // throw. Catching the exception still lets super.onDestroy run.
        try {
            unregisterReceiver(stackClearReceiver);
        } catch (Exception e) {
            e.getMessage();
        }

        super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		stopTimer();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		startTimer();

		// Refresh user logged in status
		if(!wasUserLoggedIn && listenApp.isUserLoggedIn())
			wasUserLoggedIn = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 1234 is the request code used by openLoginScreen. The next periodic updateEventView
		// picks up the new login state, because it reads isUserLoggedIn on each run.
		if(requestCode == 1234)
		{
			// Returned from login screen
		}
		else if(requestCode == 1242)
		{
			// Returned from video player
			if (resultCode == RESULT_OK && showLivePopupOnReturn) {
				// The promo opens only when all three hold: the player returned RESULT_OK, the
				// event was live when watch was tapped, and the item enables the popup. Highlights
				// reset the flag, so returning from one never opens it.
				if(videoEventItem.isLivePopupEnabled) {
					Intent intent = new Intent(activity, VideoPromoActivity.class);
					intent.putExtra("videoEventItem", videoEventItem);
					startActivity(intent);
				}
			}
		}
	}

	public View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			openLoginScreen(VideoEventActivity.this);
		}
	};

	/**
	 * The clicked card's tag must be a VideoEventItem. Each click stacks another instance of this
	 * activity for that event.
	 */
	public View.OnClickListener onVideoEventButtonListener = new View.OnClickListener() {
		public void onClick(View v)
		{
			Intent intent = new Intent(activity, VideoEventActivity.class);
			intent.putExtra("videoEventItem", (VideoEventItem) v.getTag());
			startActivity(intent);
		}
	};

	public View.OnClickListener watchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Liveness is captured at click time, so the promo decision in onActivityResult does
			// not change if the event ends during playback.
			showLivePopupOnReturn = videoEventItem.isLive();

			Intent intent = new Intent(activity, VideoPlayerActivity.class);
			intent.putExtra("videoEventItem", videoEventItem);
			startActivityForResult(intent, 1242);
		}
	};

	public View.OnClickListener premiumClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			showPremiumDialog(defaultIndex);
		}
	};

	public View.OnClickListener onVideoHighlightButtonListener = new View.OnClickListener() {
		public void onClick(View v)
		{
			// The tag must be an EventsVideo, otherwise the cast fails. The login requirement is
			// checked per highlight, independently of the event's own isLoginRequired.
			EventsVideo videoHighlightItem = (EventsVideo)v.getTag();

			if(!listenApp.isUserLoggedIn() && videoHighlightItem.isLoginRequired())
				openLoginScreen(VideoEventActivity.this);
			else
			{
				showLivePopupOnReturn = false;

				Intent intent = new Intent(activity, VideoPlayerActivity.class);
				intent.putExtra("videoHighlightItem", videoHighlightItem);
				startActivityForResult(intent, 1242);
			}
		}
	};

	/**
	 * Logs an analytics event with the event title and a value of 1, then opens LoginActivity with
	 * two flag extras. The result comes back to onActivityResult under 1234.
	 */
	public static void openLoginScreen(VideoEventActivity videoEventActivity)
	{
		Analytics.getInstance().sendEvent("event", "view_event_login_screen", videoEventActivity.videoEventItem.title, (long)1);

		Intent intent = new Intent(videoEventActivity.activity, LoginActivity.class);
		intent.putExtra("fromSettings", true);
		intent.putExtra("showEventFlow", true);

		videoEventActivity.startActivityForResult(intent, 1234);
	}

	/**
	 * Requires videoEventItem to be non-null. It reads all status fields fresh on each call, so
	 * repeated calls from refreshRunnable move the UI from upcoming to live to ended as the item
	 * reports it.
	 */
	public final void updateEventView()
	{
		TextView txtEventDate = (TextView)findViewById(IdRes.txtEventDate);

		LinearLayout lytEventStreamStatus = (LinearLayout)findViewById(IdRes.lytEventStreamStatus);
		TextView txtEventStreamStatus = (TextView)findViewById(IdRes.txtEventStreamStatus);
		ImageView imgButtonPlay = (ImageView)findViewById(IdRes.imgButtonPlay);
		ImageView imgPlayEvent = (ImageView)findViewById(IdRes.imgPlayEvent);
		LinearLayout lytLive = (LinearLayout)findViewById(IdRes.lytLive);

		CardView carButton = (CardView)findViewById(IdRes.carButton);
		TextView txtButton = (TextView)findViewById(IdRes.txtButton);
		FrameLayout lytButton = (FrameLayout)findViewById(IdRes.lytButton);
		AimButton btnShare = (AimButton)findViewById(IdRes.btnShare);

		CardView carPremiumButton = (CardView)findViewById(IdRes.carPremiumButton);
		TextView txtPremiumButton = (TextView)findViewById(IdRes.txtPremiumButton);
		FrameLayout lytPremiumButton = (FrameLayout)findViewById(IdRes.lytPremiumButton);

		VideoManager.getInstance().updateHeading((FrameLayout)findViewById(IdRes.lytHeading), videoEventItem);
		VideoManager.getInstance().updateLiveStreamStatus(lytEventStreamStatus, txtEventStreamStatus, videoEventItem);

		String btnShareURL = videoEventItem.getShuttleLinkUrl(listenApp.getAppIdNo(), listenApp.getStationIdNo());
		// The share button appears only when a link exists. That keeps onShareButtonListener from
		// passing a null link to String.replace.
		btnShare.setVisibility(btnShareURL != null ? View.VISIBLE : View.GONE);
		lytButton.setTag(videoEventItem);

		carButton.setCardBackgroundColor(videoEventItem.getHighlightColor());

		int premiumColor = getResources().getColor(ColorRes.premium_gold);
		carPremiumButton.setCardBackgroundColor(premiumColor);

		// isPost is tested before isLive, so an item that reports both is shown as ended.
		if(videoEventItem.isPost()) {
			// Event has ended
			txtEventDate.setVisibility(View.GONE);

			lytLive.setVisibility(View.GONE);
			imgPlayEvent.setVisibility(View.GONE);
		} else if(videoEventItem.isLive()) {
			// Event is live
			lytLive.setVisibility(View.VISIBLE);
			txtEventDate.setVisibility(View.GONE);
			imgPlayEvent.setVisibility(View.VISIBLE);
		} else {
			// Event has yet to start
			lytLive.setVisibility(View.GONE);
			txtEventDate.setVisibility(View.VISIBLE);
			imgPlayEvent.setVisibility(View.GONE);
		}

		findViewById(IdRes.imgPremium).setVisibility(videoEventItem.isPremiumOnly ? View.VISIBLE : View.GONE);

		// Premium mode is used only when all three hold: the event is premium-only, the app is
		// premium, and the user is not. For example, a premium-only event in a premium app with a
		// non-premium user gets the premium button. Any other combination gets the default button.
		if(!videoEventItem.isPremiumOnly || !listenApp.isAppPremium() || listenApp.isUserPremium())
		{
			// Show default button mode
			findViewById(IdRes.txtPremiumInfo).setVisibility(View.GONE);
			carPremiumButton.setVisibility(View.GONE);

			if(videoEventItem.isPost()) {
				// Event has ended
				carButton.setVisibility(View.GONE);
				imgButtonPlay.setVisibility(View.GONE);

				// Ended events offer on-demand viewing. They offer the sign-in prompt instead only
				// when login is required and the user is logged out.
				if(videoEventItem.isLoginRequired && !listenApp.isUserLoggedIn())
				{
					txtButton.setText(listenApp.getLanguageString("video_sign_in_before"));
					lytButton.setOnClickListener(loginClickListener);
				}
				else
				{
					txtButton.setText(listenApp.getLanguageString("video_watch_on_demand"));
					lytButton.setOnClickListener(watchClickListener);
				}

			} else if(videoEventItem.isLive()) {
				// Event is live
				carButton.setVisibility(View.VISIBLE);
				imgButtonPlay.setVisibility(View.VISIBLE);

				// The text button and the large play image get the same listener, so both lead to
				// login or both lead to the player.
				if(videoEventItem.isLoginRequired && !listenApp.isUserLoggedIn())
				{
					txtButton.setText(listenApp.getLanguageString("video_sign_in_during"));
					lytButton.setOnClickListener(loginClickListener);
					imgPlayEvent.setOnClickListener(loginClickListener);
				}
				else
				{
					txtButton.setText(listenApp.getLanguageString("video_watch_live"));
					lytButton.setOnClickListener(watchClickListener);
					imgPlayEvent.setOnClickListener(watchClickListener);
				}

			} else {
				// Event has yet to start
				imgButtonPlay.setVisibility(View.GONE);

				// For upcoming events, logged-in users get no button at all. Logged-out users
				// always get the sign-in prompt, whatever isLoginRequired says.
				if(listenApp.isUserLoggedIn()) {
					carButton.setVisibility(View.GONE);
				}else {
					carButton.setVisibility(View.VISIBLE);
					txtButton.setText(listenApp.getLanguageString("video_sign_in_before"));
					lytButton.setOnClickListener(loginClickListener);
				}
			}
		}
		else
		{
			// Show premium button mode
			findViewById(IdRes.txtPremiumInfo).setVisibility(View.VISIBLE);
			((TextView)findViewById(IdRes.txtPremiumInfo)).setText(listenApp.getLanguageString("premium_video_event_info"));

			carButton.setVisibility(View.GONE);
			imgButtonPlay.setVisibility(View.GONE);

			carPremiumButton.setVisibility(View.VISIBLE);
			lytPremiumButton.setOnClickListener(premiumClickListener);
			imgPlayEvent.setOnClickListener(premiumClickListener);

			// Assumes premiumInfoFeed and its item are loaded. Both button labels come from that
			// item.
			PremiumInfoItem premiumInfoItem = listenApp.premiumInfoFeed.getPremiumInfoItem();

			// A free trial is offered when there is no premium status, or an inactive one that was never paid for
			boolean canStartFreeTrial = false;
			if(listenApp != null) {
				InitFeed initFeed = listenApp.initFeed;
				if(initFeed != null) {
					PremiumStatusItem userPremiumStatus = initFeed.getUserPremiumStatus();
					if(userPremiumStatus != null) {
						String state = userPremiumStatus.state;
						// Example: state "inactive" with no payment source and no expiry gives the
						// trial label. State "active", or any payment source, gives the activate
						// label. A missing initFeed leaves the flag false, which gives activate.
						if(state != null && state.equals("inactive") && userPremiumStatus.paymentSource == null
								&& userPremiumStatus.expiresAt == null) {
							canStartFreeTrial = true;
						}
					} else {
						canStartFreeTrial = true;
					}
				}
			}

			if(canStartFreeTrial) {
				txtPremiumButton.setText(premiumInfoItem.premiumButtonTrial);
			} else {
				txtPremiumButton.setText(premiumInfoItem.premiumButtonActivate);
			}
		}

		// Restart timer
		if(handler != null)
		{
			// Re-posting here turns each run into the next scheduled one, a 10-second cycle that
			// lasts until stopTimer removes the pending callback.
			handler.postDelayed(refreshRunnable, 10000L);
		}
	}

	public Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			updateEventView();
		}
	};

	/**
	 * Returns without scheduling when no item was loaded, which covers the early return in
	 * onCreate.
	 */
	public void startTimer() {
		if (videoEventItem == null) return;
		handler.postDelayed(refreshRunnable, 10000L);
		updateEventView();
	}

	public void stopTimer() {
		handler.removeCallbacks(refreshRunnable);
	}

	/**
	 * Public with a View parameter, the signature a layout's onClick attribute binds to. It fills
	 * the #EVENT_TITLE#, #BRAND_NAME# and #SHUTTLE_LINK# placeholders in the localized template
	 * before sharing.
	 */
	public void onShareButtonListener(View v)
	{
		String shareText = listenApp.getLanguageString("video_event_share");

		int appIdNo = listenApp.getAppIdNo();
		int stationIdNo = listenApp.getStationIdNo();
		String shuttleLinkUrl = videoEventItem.getShuttleLinkUrl(appIdNo, stationIdNo);

		shareText = shareText.replace("#EVENT_TITLE#", videoEventItem.getTitle());
		shareText = shareText.replace("#BRAND_NAME#", listenApp.getBrandName());
		shareText = shareText.replace("#SHUTTLE_LINK#", shuttleLinkUrl);

		listenApp.share(this, videoEventItem.getTitle(), shareText, shuttleLinkUrl);
	}
}
