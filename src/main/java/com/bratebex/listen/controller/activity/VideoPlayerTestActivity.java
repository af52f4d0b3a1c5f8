/*
 * Shows a full-screen video whose playback and casting are delegated to VideoPlayerManager, with
 * this activity receiving the manager's callbacks as its Listener. onCreate reads the title, URL
 * and live flag from the launching intent and sets up the views and action bar. Each onResume
 * creates a new manager and queues the video as a single HLS item, and each onPause releases it,
 * so both depend on castContext having been obtained in onCreate. The manager's play and stop
 * callbacks switch between immersive mode and visible bars through systemUiVisible.
 */
package com.bratebex.listen.controller.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.api.Analytics;
import app.launch.PlayerActivity;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.EventsVideo;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoPlayerManager;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.dynamite.DynamiteModule;

/****************************
 * Video  Player  Activity
 ****************************/
public class VideoPlayerTestActivity extends PlayerActivity implements VideoPlayerManager.Listener {

	public static final int noValue = 0;
	
	public ListenMainApplication listenApplication = null;
	public VideoPlayerManager playerManager;
	public CastContext castContext;
	public PlayerView playerView;
	public PlayerControlView playerControls;
	public String videoTitle;
	public String videoUrl;
	public boolean isLive = false;
	public boolean systemUiVisible = true;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try {
			// getSharedInstance can throw a RuntimeException when the Cast module cannot be
			// loaded.
			castContext = CastContext.getSharedInstance(this);
		} catch (RuntimeException e) {
			// Walks the cause chain; only a DynamiteModule.LoadingException shows the error
			// layout, leaving castContext null, and any other failure is rethrown.
			Throwable cause = e.getCause();
			while (cause != null) {
				if (cause instanceof DynamiteModule.LoadingException) {
					setContentView(LayoutRes.cast_context_error);
					return;
				}
				cause = cause.getCause();
			}
			throw e;
		}
		
		listenApplication = ListenMainApplication.getInstance();
		// Returns before the layout is set, so the view fields stay null.
		if (listenApplication == null || !listenApplication.frameworkInitialised) {
			return;
		}

		setContentView(LayoutRes.activity_video);
		

		// Get the activity bundle
		Bundle bundle = getIntent().getExtras();
		// An event item wins when both keys are present; highlight videos are always treated as
		// not live.
		if (bundle.containsKey("videoEventItem")) {
			VideoEventItem videoEventItem = (VideoEventItem)bundle.getSerializable("videoEventItem");
			videoTitle = videoEventItem.getTitle();
			videoUrl = videoEventItem.getVideoUrl();
			isLive = videoEventItem.isLive();
		} else if (bundle.containsKey("videoHighlightItem")) {
			EventsVideo eventsVideo = (EventsVideo)bundle.getSerializable("videoHighlightItem");
			videoTitle = eventsVideo.getTitle();
			videoUrl = eventsVideo.getVideoUrl();
			isLive = false;
		}

		playerView = (PlayerView)this.findViewById(IdRes.viePlayer);
		playerView.requestFocus();
		
		playerControls = (PlayerControlView)this.findViewById(IdRes.vieVideoControls);
		updateControls(playerControls);

		playerView.setOnClickListener(onPlayerClickListener);
		
		// Set up the action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor ("#000000")));
		getSupportActionBar().setTitle("");
		Analytics.getInstance().sendEvent("event", "play_video", videoTitle, 1);
		listenApplication.stopStreaming();
		listenApplication.stopOnDemand();

	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(MenuRes.video_menu, menu);
		// Binds the Cast button to the menu item so the user can start a session the manager can
		// use.
		CastButtonFactory.setUpMediaRouteButton(VideoPlayerTestActivity.this, menu, IdRes.media_route_menu_item);

		return true;
	}

	@Override
	public void onDestroy()
	{
		// Nothing is released here; the manager is released and dropped in onPause.
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// castContext is null only when Cast failed to load in onCreate, in which case onResume
		// built no manager to release.
		if (castContext == null) {
			return; 
		}

		// The manager is discarded on every pause and rebuilt on resume, so this activity keeps no
		// playback position between them.
		playerManager.release();
		playerManager = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (castContext == null) {
			return; 
		}

		// Passes this activity as the Listener that receives play, stop and queue callbacks.
		playerManager = new VideoPlayerManager(this, playerView, playerControls, this, castContext);

		// Start new video
		if (videoUrl != null) {
			// Marked as M3U8 so the manager treats the URL as an HLS stream.
			MediaItem mediaItem = new MediaItem.Builder()
					.setUri(videoUrl)
					.setMediaMetadata(new MediaMetadata.Builder()
							.setTitle(videoTitle)
							.build()
					)
					.setMimeType(MimeTypes.APPLICATION_M3U8)
					.build();

			// Queues the single item and selects index 0, the only entry in the new manager.
			playerManager.addItem(mediaItem);
			playerManager.selectQueueItem(0);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// When the window gains focus, hide the system UI.
		if (hasFocus) {
			hideSystemUI();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				setResult(RESULT_OK);
				finish();

				break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_OK);
				finish();
				return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	// Player view listeners
	
	public View.OnClickListener onPlayerClickListener = new View.OnClickListener() {
		@Override
			public void onClick(View v) {
			// Tap toggles between immersive mode and visible bars.
			if (systemUiVisible) {
				hideSystemUI();
			}
			else {
				// Writes only layout flags, which clears the hide flags because the whole value is
				// replaced; the action bar is left as it is.
				View decorView = getWindow().getDecorView();
				int uiOptions =
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				decorView.setSystemUiVisibility(uiOptions);

				systemUiVisible = true;
			}
		}
	};
	
	/**
	 * Sets an absolute flag value rather than toggling, using non-sticky IMMERSIVE, and runs
	 * regardless of the current state; the trailing | 0 changes nothing.
	 */
	public final void hideSystemUI() {
	    View decorView = getWindow().getDecorView();
		int uiOptions =
				View.SYSTEM_UI_FLAG_IMMERSIVE
		        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| 0;
	    decorView.setSystemUiVisibility(uiOptions);

		systemUiVisible = false;
	}

	// Player controls
	
	public void updateControls(PlayerControlView vie) {
		// Hide certain controls for live playback
		if (isLive) {
			// Looks the layouts up through the activity rather than the passed view.
			findViewById(IdRes.lytExoControls).setVisibility(View.GONE);
			findViewById(IdRes.lytExoTime).setVisibility(View.GONE);
		}
	}

	// Video player manager listener
	
	@Override
	public void onQueuePositionChanged(int previousIndex, int newIndex) {
	}

	@Override
	public void onUnsupportedTrack(int trackType) {
	}

	@Override
	public void onVideoPlay() {
		// Playback starting hides the bars.
		hideSystemUI();
	}

	@Override
	public void onVideoStop() {
		// Playback stopping restores the layout-only flags, which shows the bars again.
		View decorView = getWindow().getDecorView();
		int uiOptions =
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);

		systemUiVisible = true;
	}

}
