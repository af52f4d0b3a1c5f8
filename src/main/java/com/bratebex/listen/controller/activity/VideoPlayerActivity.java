/*
 * Plays one HLS video full screen through a local ExoPlayer and moves playback to a Cast receiver
 * when a Cast session becomes available. onCreate reads the title, URL, live flag and background
 * image from the launching intent, wires the views and stops the application's other audio.
 * onResume builds a fresh local player through startPlayback, and onPause saves the position and
 * releases that player. The cast player is created once and kept until onDestroy; its session
 * listener hands playback between the two players by saving playbackPosition and playWhenReady,
 * then restoring them on the other player, while isCasting and systemUiVisible decide when the
 * system bars are hidden.
 */
package com.bratebex.listen.controller.activity;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import app.api.Analytics;
import app.api.ImageLoader;
import app.launch.PlayerActivity;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.EventsVideo;
import com.bratebex.listen.model.video.VideoEventItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.dynamite.DynamiteModule;
import com.renvolia.framework.chromecast.AimChromecast;

import org.json.JSONObject;

/****************************
 * Video  Player  Activity
 ****************************/
public class VideoPlayerActivity extends PlayerActivity {

	public static final int noValue = 0;

	public ListenMainApplication listenApplication = null;
	public CastContext castContext;
	public PlayerView playerView;
	public PlayerControlView playerControls;
	/**
	 * Null whenever no local playback is prepared; startPlayback creates it and releaseLocalPlayer
	 * releases it and sets it back to null.
	 */
	public SimpleExoPlayer localPlayer = null;
	/**
	 * Created on the first startPlayback that has a URL and released only in onDestroy, so it
	 * survives pause and resume cycles.
	 */
	public CastPlayer castPlayer = null;
	public String videoTitle;
	public String videoUrl;
	/**
	 * When true, updatePlayerControls hides the control and time layouts.
	 */
	public boolean isLive = false;
	/**
	 * Tracks whether the system bars and action bar are shown; hideSystemUI and showSystemUI act
	 * only when it holds the opposite value, so a repeated call does nothing.
	 */
	public boolean systemUiVisible = true;
	/**
	 * True while a Cast session is active; onPause then skips saving state, onResume skips local
	 * playback, and hideSystemUI returns at once.
	 */
	public boolean isCasting = false;
	/**
	 * Sent as the tag of the media item loaded on the cast player; onCreate fills it with the
	 * media type.
	 */
	public JSONObject playerTag = new JSONObject() ;

	public String imageUrl;

	/**
	 * Position in milliseconds written by savePlaybackState and read by startPlayback and the cast
	 * handover; the cast READY handler resets it to 0 after seeking.
	 */
	public long playbackPosition = 0;
	public boolean playWhenReady = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// getSharedInstance can throw a RuntimeException when the Cast module cannot be loaded
			// on the device.
			castContext = CastContext.getSharedInstance(this);
		}
		catch (RuntimeException e)
		{
			// Walks the whole cause chain; only a DynamiteModule.LoadingException found anywhere
			// in it switches to the error layout and returns with nothing else set up, and any
			// other failure is rethrown.
			Throwable cause = e.getCause();
			while (cause != null)
			{
				if (cause instanceof DynamiteModule.LoadingException)
				{
					setContentView(LayoutRes.cast_context_error);
					return;
				}
				cause = cause.getCause();
			}
			throw e;
		}

		listenApplication = ListenMainApplication.getInstance();
		// Returns before any layout is set, leaving every view field null.
		if (listenApplication == null || !listenApplication.frameworkInitialised) {
			return;
		}

		setContentView(LayoutRes.activity_video);

		// Tag the media item as video
		try{
			// put declares JSONException; it is caught and ignored, which would leave the tag
			// without the media type.
			playerTag.put("mediaType","video");
		}	catch (Exception ex){}

		// Get the activity bundle
		Bundle bundle = getIntent().getExtras();
		// An event item wins when both keys are present; highlights are always treated as not live
		// and use their thumbnail. With neither key the URL stays null and startPlayback builds no
		// player.
		if (bundle.containsKey("videoEventItem")) {
			VideoEventItem videoEventItem = (VideoEventItem)bundle.getSerializable("videoEventItem");
			videoTitle = videoEventItem.getTitle();
			videoUrl = videoEventItem.getVideoUrl();
			isLive = videoEventItem.isLive();
			imageUrl = videoEventItem.getImageHeroLargeUrl();
		}
		else if (bundle.containsKey("videoHighlightItem")) {
			EventsVideo eventsVideo = (EventsVideo)bundle.getSerializable("videoHighlightItem");
			videoTitle = eventsVideo.getTitle();
			videoUrl = eventsVideo.getVideoUrl();
			isLive = false;
			imageUrl = eventsVideo.getThumbnailUrl();
		}

		final ImageView imgBackground = this.findViewById(IdRes.imgBackground);
		// Loads the hero image or thumbnail into the background view with a cross-fade.
		ImageLoader.with(activity)
				.load(imageUrl)
				.transition(withCrossFade())
				.into(imgBackground);

		playerView = (PlayerView)this.findViewById(IdRes.viePlayer);
		playerView.requestFocus();
		
		playerControls = (PlayerControlView)this.findViewById(IdRes.vieVideoControls);
		playerControls.addVisibilityListener(visibilityListener);
		// localPlayer is still null here because onResume has not run yet; the controls get a
		// player only when the cast session listener binds one.
		playerControls.setPlayer(localPlayer);
		updatePlayerControls(playerControls);

		playerView.setOnClickListener(onPlayerClickListener);
		
		// Set up the action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor ("#000000")));
		getSupportActionBar().setTitle("");
		Analytics.getInstance().sendEvent("event", "play_video", videoTitle, 1);
		// Stops the application's live stream and on-demand audio so they do not play over the
		// video.
		listenApplication.stopStreaming();
		listenApplication.stopOnDemand();
		
		// Stop any Chromecast session in progress
		if (AimChromecast.getInstance().isConnected()) {
			AimChromecast.getInstance().disconnect();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(MenuRes.video_menu, menu);
		// Binds the Cast button to the menu item; choosing a device starts a session that reaches
		// castSessionListener.
		CastButtonFactory.setUpMediaRouteButton(VideoPlayerActivity.this, menu, IdRes.media_route_menu_item);

		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The local player is released first; the cast player is then stopped with reset, emptied,
		// released and cleared so nothing refers to it.
		releaseLocalPlayer();

		if (castPlayer != null)
		{
			castPlayer.stop(true);
			castPlayer.clearMediaItems();
			castPlayer.release();
			castPlayer = null;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// While casting, playback continues on the receiver, so no state is saved here; the local
		// player is released either way.
		if (!isCasting) {
			savePlaybackState(VideoPlayerActivity.this);
		}
		releaseLocalPlayer();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (!isCasting) {
			// Each resume rebuilds the local player at the saved playbackPosition; while casting
			// nothing is rebuilt.
			startPlayback();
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
				// The up arrow finishes with RESULT_OK; the method returns true for every item,
				// known or not.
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
				// Back finishes with RESULT_OK and consumes the key instead of using the default
				// back handling.
				setResult(RESULT_OK);
				finish();
				return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Writes only layout flags, and because setSystemUiVisibility replaces the whole value this
	 * clears the hide and immersive flags set by hideSystemUI; it also shows the action bar.
	 */
	public static void showSystemUI(VideoPlayerActivity videoPlayerActivity) {
		if (videoPlayerActivity.systemUiVisible == false) {
			View decorView = videoPlayerActivity.getWindow().getDecorView();
			int uiOptions =
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
			videoPlayerActivity.getSupportActionBar().show();
			videoPlayerActivity.systemUiVisible = true;
		}
	}
	
	// Player view listeners
	
	public View.OnClickListener onPlayerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles the bars on tap; while casting a tap always shows them.
			if (systemUiVisible == true && !isCasting) {
				hideSystemUI();
			}
			else {
				showSystemUI(VideoPlayerActivity.this);
			}
		}
		
	};
	
	/**
	 * XOR flips the three flags relative to the current value, so it relies on showSystemUI having
	 * written a value without them. Example: after showSystemUI the value is LAYOUT_STABLE |
	 * LAYOUT_HIDE_NAVIGATION | LAYOUT_FULLSCREEN, and the XOR adds HIDE_NAVIGATION, FULLSCREEN and
	 * IMMERSIVE_STICKY.
	 */
	public void hideSystemUI() {
		if (isCasting) return;
		if (systemUiVisible) {
			View decorView = getWindow().getDecorView();
			// Toggle the navigation, fullscreen and sticky immersive flags
			int uiOptions = decorView.getSystemUiVisibility()
					^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					^ View.SYSTEM_UI_FLAG_FULLSCREEN
					^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
			getSupportActionBar().hide();
			systemUiVisible = false;
		}
	}
	
	public static void savePlaybackState(VideoPlayerActivity videoPlayerActivity) {
		// Defaults to position 0 with autoplay, which is also the result when the player has ended
		// or neither player exists.
		videoPlayerActivity.playbackPosition = 0;
		videoPlayerActivity.playWhenReady = true;

		// Reads from the local player whenever it exists and falls back to the cast player only
		// when the local one is null.
		if (videoPlayerActivity.localPlayer != null) {
			if (videoPlayerActivity.localPlayer.getPlaybackState() != Player.STATE_ENDED) {
				videoPlayerActivity.playbackPosition = videoPlayerActivity.localPlayer.getCurrentPosition();
				videoPlayerActivity.playWhenReady = videoPlayerActivity.localPlayer.getPlayWhenReady();
			}
		} else {
			if (videoPlayerActivity.castPlayer != null && videoPlayerActivity.castPlayer.getPlaybackState() != Player.STATE_ENDED) {
				videoPlayerActivity.playbackPosition = videoPlayerActivity.castPlayer.getCurrentPosition();
				videoPlayerActivity.playWhenReady = videoPlayerActivity.castPlayer.getPlayWhenReady();
			}
		}
	}

	// Cast session listener
	
	public SessionAvailabilityListener castSessionListener = new SessionAvailabilityListener() {

		@Override
		public void onCastSessionAvailable() {
			// Must run before releaseLocalPlayer, because savePlaybackState reads the position
			// from the local player while it still exists.
			savePlaybackState(VideoPlayerActivity.this);

			releaseLocalPlayer();
			MediaMetadata mediaMetadata = new MediaMetadata.Builder()
					.setTitle(videoTitle)
					.build();
			// Declared as HLS so the receiver can load the stream; the tag carries the media type
			// set in onCreate.
			MediaItem mediaItem = new MediaItem.Builder()
					.setUri(videoUrl)
					.setMimeType("application/vnd.apple.mpegurl")
					.setTag(playerTag)
					.setMediaMetadata(mediaMetadata)
					.build();
			castPlayer.setMediaItem(mediaItem);
			// Pauses before seeking, then applies the saved play state so the receiver resumes at
			// the same point and in the same paused or playing state.
			castPlayer.setPlayWhenReady(false);
			castPlayer.seekTo(playbackPosition);
			castPlayer.setPlayWhenReady(playWhenReady);
			
			// Controls move to the cast player and stay visible with no timeout (-1), the video
			// view is hidden and the bars are shown.
			playerControls.setPlayer(castPlayer);
			playerControls.setVisibility(View.VISIBLE);
			playerControls.setShowTimeoutMs(-1);
			playerView.setVisibility(View.GONE);
			showSystemUI(VideoPlayerActivity.this);
			isCasting = true;
		}

		@Override
		public void onCastSessionUnavailable() {
			// The local player was released when casting began, so this reads the cast player's
			// position.
			savePlaybackState(VideoPlayerActivity.this);

			playerView.setVisibility(View.VISIBLE);
			// Controls hide again after 2000 ms once local playback resumes.
			playerControls.setShowTimeoutMs(2000);
			isCasting = false;
			// isCasting must be false first, and startPlayback must run before setPlayer, since
			// localPlayer is null until startPlayback builds it at the saved position.
			startPlayback();
			playerControls.setPlayer(localPlayer);
		}
		
	};
	
	// Player controls listener
	
	public PlayerControlView.VisibilityListener visibilityListener = new PlayerControlView.VisibilityListener() {

		@Override
		public void onVisibilityChange(int visibility) {
		}
		
	};

	/**
	 * One listener is attached to both the local and the cast player, so each handler may fire for
	 * either.
	 */
	public Player.EventListener playerListener = new Player.EventListener() {

		@Override
		public void onPlayerError(ExoPlaybackException error) {
		}

		@Override
		public void onPlaybackStateChanged(int playbackState) {
			switch (playbackState) {
			case Player.STATE_BUFFERING:
				break;
			case Player.STATE_ENDED:
				// The end of playback on either player closes the activity.
				finish();
				break;
			case Player.STATE_IDLE:
			break;
			
			case Player.STATE_READY:
				// When the cast player becomes ready with a pending position, it seeks again and
				// clears the value so the seek happens only once.
				if (isCasting == true && castPlayer != null && playbackPosition != 0) {
					castPlayer.seekTo(playbackPosition);
					playbackPosition = 0;
				}
				break;
			}
		}
		
		@Override
		public void onIsPlayingChanged(boolean isPlaying) {
			// Playing locally hides the bars; pausing, stopping or any change while casting shows
			// them.
			if (isPlaying && !isCasting) {
				hideSystemUI();
			}
			else {
				showSystemUI(VideoPlayerActivity.this);
			}
		}
	
	};
	
	public void updatePlayerControls(PlayerControlView playerControls) {
		// Hide certain controls for live playback
		if (isLive) {
			// Looks the layouts up inside the passed control view; nothing is hidden for on-demand
			// videos.
			playerControls.findViewById(IdRes.lytExoControls).setVisibility(View.GONE);
			playerControls.findViewById(IdRes.lytExoTime).setVisibility(View.GONE);
		}
	}

	public final void startPlayback() {
		// Releasing first keeps at most one local player alive across repeated resumes.
		releaseLocalPlayer();

		// With no URL neither player is created, so the cast session listener is never registered.
		if (videoUrl != null) {
			DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
			localPlayer = new SimpleExoPlayer.Builder(this)
					.setTrackSelector(trackSelector)
					.build();
			playerView.setPlayer(localPlayer);

			if (castPlayer == null) {
				castPlayer = new CastPlayer(castContext);
				castPlayer.addListener(playerListener);
				castPlayer.setSessionAvailabilityListener(castSessionListener);
			}

			// Uses the system http.agent property as the user agent for the HLS data source.
			String userAgent = System.getProperty("http.agent");
			DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);

			DefaultHlsDataSourceFactory dataSourceFactory = new DefaultHlsDataSourceFactory(httpDataSourceFactory);
			HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));

			localPlayer.addListener(playerListener);
			localPlayer.setMediaSource(videoSource);
			localPlayer.prepare();
			// Always starts playing regardless of the saved playWhenReady, then seeks to the saved
			// position.
			localPlayer.setPlayWhenReady(true);
			localPlayer.seekTo(playbackPosition);
		}
	}

	/**
	 * Safe to call repeatedly; it does nothing once localPlayer is null.
	 */
	public final void releaseLocalPlayer() {
		if (localPlayer != null) {
			localPlayer.stop(true);
			localPlayer.clearMediaItems();
			localPlayer.release();
			localPlayer = null;
		}
	}

}
