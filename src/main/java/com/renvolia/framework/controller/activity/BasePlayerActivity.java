package com.renvolia.framework.controller.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.strings.DrawableResources;
import app.strings.IdResources;
import app.strings.StringResources;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import pk.AppUtils;
import app.media.DebugInfoUtils;
import app.media.DownloadManager2;
import app.media.Logger;
import app.media.ShareDataSource;
import app.streaming.ShowItem2;
import app.streaming.TrackItem;
import app.util.IndexedHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import app.dialogs.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Base Activity that all Activities must extend
 * 
 * The Observer for listening to application
 * messages
 * 
 * 
 * @see MainApplication
 * 
 */
public abstract class BasePlayerActivity extends AppCompatActivity
		implements Observer,
		MessageDialog.MessageDialogListener,
		ShareDataSource {

	/**
	 * View id counter
	 * 
	 */
	public final static AtomicInteger viewIdCounter = new AtomicInteger(1);

	/**
	 * Generate a unique view id
	 * 
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = viewIdCounter.get();
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			if (viewIdCounter.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Add uri data to the share dialog
	 * 
	 */
	@Override
	public ArrayList<Uri> addUriData(String diagnostics) {

		final ArrayList<Uri> uris = new ArrayList<>();

		final Uri screenUri = DebugInfoUtils.takeScreenshot(activity);
		if (screenUri != null) uris.add(screenUri);

		return uris;

	}

	/**
	 * Add string data data to the share dialog
	 * 
	 */
	@Override
	public String addStringData(String diagnostics) {
		return diagnostics;
	}

	/**
	 * Download new version of the apk from JSON address given
	 * 
	 * @param data
	 * 
	 */
	public void downloadUpdatedApk(JSONObject data) {
		downloader = new DownloadManager2(this, null);
		downloader.addObserver(this);
		downloader.setUpdateProgress(true);
		downloader.setOverwriteExisting(true);
		// What to do on the UI thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final String url = data.getString("DownloadUrl");
					// Start the download
					downloader.startDownload(url);
					// Bring up a progress dialog so the user knows whats happening
					progressDialog = new ProgressDialog(activity);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setIndeterminate(true);
					progressDialog.setTitle("Downloading new version...");
					progressDialog.setMessage("Connecting...");
					progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							downloader.cancelDownload(url);
							dialog.dismiss();
							app.exit();
						}
					});
					progressDialog.show();
					final String notes = data.getString("Notes");
					if (notes != null) Toast.makeText(activity, "Update info: \n" + notes, Toast.LENGTH_LONG).show();
				} catch (final JSONException e) {
				}
			}
		});
	}

	/**
	 * Release background resources explicitly
	 * 
	 * @param view
	 */
	public final void releaseViews(final View view) {

		if (view == null) return;

		// if has background release
		if (view.getBackground() != null) view.getBackground().setCallback(null);

		// if the view is a view group then release its children
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				releaseViews(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (final UnsupportedOperationException e) {
			}
		}

	}

	public boolean destroyed = false;
	/**
	 * Reference to the application main object
	 * 
	 * @see MainApplication
	 * 
	 */
	public MainApplication app;
	public BasePlayerActivity activity = null;
	public Handler handler = new Handler();

	/**
	 * Downloading manager for updates etc
	 * 
	 */
	public DownloadManager2 downloader;

	public WeakReference<AppCompatActivity> activityRef;
	/**
	 * Current and maximum stream volume
	 * 
	 */
	public int volumeLevel, maxVolume = 0;

	/**
	 * The play stop button control
	 * 
	 */
	public ImageButton playStopButton = null;

	/**
	 * the play button resource
	 * 
	 */
	public int playButtonId = DrawableResources.play_button;

	/**
	 * the stop button rsource
	 * 
	 */
	public int stopButtonId = DrawableResources.stop_button;

	/**
	 * the blank button resource
	 * 
	 */
	public int blankButtonId = DrawableResources.blank_button;

	/**
	 * the pause button resource
	 * 
	 */
	public int pauseButtonId = DrawableResources.pause_button;

	/**
	 * The buffering indication view
	 * 
	 */
	public View bufferingView = null;

	/**
	 * The progress dialog
	 * 
	 */
	public ProgressDialog progressDialog;

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent i) {

		super.onActivityResult(requestCode, resultCode, i);
	}

	/**
	 * Create the activity
	 * 
	 * @see Activity
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MainApplication) getApplication();
		activity = this;
		activityRef = new WeakReference<>(activity);
		app.registerLifeCycleManagement(activityRef);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (app.audioManager != null) {
			maxVolume = app.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volumeLevel = app.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		pageName = getClass().getSimpleName();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		releaseViews((View) findViewById(IdResources.lytRoot));

		app.unRegisterLifeCycleManagement(activityRef);

		app = null;
		activity = null;
		volumeBar = null;
		playStopButton = null;
		bufferingView = null;
		volumeChangeListener = null;
		handler = null;
		this.destroyed = true;
	}

	@Override
	public void onDialogNegativeClick(final androidx.fragment.app.DialogFragment dialog) {
		if (dialog.getTag().equalsIgnoreCase("NoNetwork")) {
			// No carrier - no dice!
			app.exit();
			finish();
		} else if (dialog.getTag().equalsIgnoreCase("ForceUpdateDialogFragment")) {
			// The user declined the forced update, close the app
			app.clean();
			finish();
		} else if (dialog.getTag().equalsIgnoreCase("DisableDialogFragment")) {
			// Go to the appropriate internet location depending on the config file
			final String websiteUrl = app.config.getValue("app", "disableAppUrl");
			if (websiteUrl != null && websiteUrl.startsWith("http")) {
				final Uri uri = Uri.parse(websiteUrl);
				final Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(i);
				} catch (final Exception e) {
				}
			}
			app.clean();
			finish();
		}
	}

	@Override
	public void onDialogPositiveClick(final androidx.fragment.app.DialogFragment dialog) {
		if (dialog.getTag().equalsIgnoreCase("NoNetwork")) {
			// Well go to the network setting on the device
			startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 1234);
			// And exit the app
			app.exit();
			finish();
		} else if (dialog.getTag().equalsIgnoreCase("ForceUpdateDialogFragment")) {
			// Now need to exit and go to app store detail page
			// get the manufacturer to quickly see which store to use
			final String manufacturer = android.os.Build.MANUFACTURER;
			Toast.makeText(activity, manufacturer, Toast.LENGTH_LONG).show();
			if (manufacturer.equalsIgnoreCase("Amazon")) {
				// take user to the amazon store
				final Uri uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + activity.getPackageName());
				final Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(i);
				} catch (final ActivityNotFoundException l) {
					Toast.makeText(activity, "Couldn't launch the Amazon App Store", Toast.LENGTH_LONG).show();
				}
			} else {
				// take user to the google store
				final Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
				final Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(i);
				} catch (final ActivityNotFoundException l) {
					Toast.makeText(activity, "Couldn't launch the Google Play", Toast.LENGTH_LONG).show();
				}
			}
			// Close the app
			app.clean();
			finish();
		} else if (dialog.getTag().equalsIgnoreCase("DisableDialogFragment")) {
			app.clean();
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// We ain't gonna do no options
		return true;
	}

	/**
	 * Handle back key event
	 * 
	 * Should be overwritten by application base basePlayerActivity Default is to go back
	 * or exit from application
	 * 
	 */
	public void onKeyBack() {
		// exit
		if (app.activityHistory.hasPreviousActivity()) {
			app.activityHistory.setPreviousActivity(activity);
			finish();
		} else if (app.isPlaying()) {
			finish();
		} else {
			app.exit();
		}
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {

		if (app != null && app.audioManager != null) {

			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (app != null) {
					volumeLevel = app.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					// saved when changed not exited
					app.settings.set("volume", volumeLevel);
					app.settings.saveAsync();

					if (volumeBar != null) {
						volumeBar.setProgress(volumeLevel);
						volumeBar.setContentDescription(getString(StringResources.talkback_volume_control) + " " + volumeLevel);
					}
					if (app.analytics != null && app.analytics.getStandardEventsEnabled()) {
						if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
							app.analytics.sendVolumeUp(volumeLevel / (float) maxVolume);
						} else {
							app.analytics.sendVolumeDown(volumeLevel / (float) maxVolume);
						}
					}
				}
			}

		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		final int id = item.getItemId();

		// Kill button
		if (id == IdResources.option_exit) {
			app.exit();
			return true;
		}

		// And get on with your life
		return false;

	}

	@Override
	public void onPause() {
		super.onPause();

		// Dont listen anymore if I'm paused or stopped
		if (app.monitor != null) {
			app.monitor.deleteObserver(this);
		}
		if (app.playoutFeed != null) {
			app.playoutFeed.deleteObserver(this);
		}
		if (app.epgFeed != null) {
			app.epgFeed.deleteObserver(this);
		}
		AimChromecast.getInstance().deleteObserver(this);
		if (app.analytics != null && app.analytics.aimAnalytics != null) {
			app.analytics.aimAnalytics.pageWillDisappear(pageName);
		}
	}

	/**
	 * Handle play stop button click events
	 * 
	 * @param v
	 */
	public void onPlayStopButtonListener(View v) {

		if (!app.isPlaying() && !AimChromecast.getInstance().isLivePlaying() && !app.isPreRollPlaying()) {
			startStreaming();
		} else {
			stopStreaming();
		}

	}

	public void startStreaming() {
		app.startStreaming();
	}

	public void stopStreaming() {
		app.stopStreaming();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		refreshControls();
	}

	/**
	 * Handle resume
	 * 
	 * Restart observing the monitor Refresh the labels of any view showing streaming controls
	 * 
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Set the play stop button
		// Update the play and stop button
		final PlayerState state = app.getPlayerState();
		if (bufferingView != null && playStopButton != null) {
			if (state == PlayerState.STOPPED || state == PlayerState.IDLE) {
				playStopButton.setImageResource(playButtonId);
				bufferingView.setVisibility(View.INVISIBLE);
			} else if (state == PlayerState.BUFFERING) {
				playStopButton.setImageResource(blankButtonId);
				bufferingView.setVisibility(View.VISIBLE);
			} else if (state == PlayerState.PLAYING) {
				playStopButton.setImageResource(stopButtonId);
				bufferingView.setVisibility(View.INVISIBLE);
			}
		}

		// Monitor the player
		if (app.monitor != null) {
			app.monitor.addObserver(this);
		}
		if (app.playoutFeed != null) {
			app.playoutFeed.addObserver(this);
		}
		if (app.epgFeed != null) {
			app.epgFeed.addObserver(this);
		}
		AimChromecast.getInstance().addObserver(this);
		activityRef = new WeakReference<>(activity);
		if (app.analytics != null && app.analytics.aimAnalytics != null) {
			app.analytics.aimAnalytics.pageDidAppear(pageName);
		}
	}

	/**
	 * Save the state of this Activity as well as that of any Fragments it contains.
	 * 
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * date + time that the page was loaded
	 * 
	 */
	public Date pageStartTime = null;

	/**
	 * name of the current page
	 * 
	 */
	public String pageName = null;

	/**
	 * Set the name of the page manually, this is used by some, or all, anaylytics providers
	 * 
	 * @param pageName
	 */
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	/**
	 * Send the page view event
	 * 
	 */
	@Override
	public void onStart() {

		super.onStart();

		pageStartTime = new Date();

		// Log out that a new basePlayerActivity called
		if (app.analytics != null) {
			if (app.analytics.getStandardEventsEnabled()) {
				app.analytics.sendAnalyticsPageView(getPackageName() + "." + this.getClass().getSimpleName(), null);
			}
		}

		refreshControls();

	}

	/**
	 * Stop logging
	 * 
	 */
	@Override
	public void onStop() {

		super.onStop();

		if ((app != null) && (app.analytics != null)) {
			if (app.analytics.getStandardEventsEnabled()) {
				if (pageStartTime != null) {
					final Date now = new Date();
					final long duration = now.getTime() - pageStartTime.getTime();
					app.analytics.sendAnalyticsEvent("page", "page view duration", this.getClass().getSimpleName(), duration / 1000); // in seconds
					pageStartTime = null;
				}
				app.analytics.sendAnalyticsStopActivity(this);
			}
		}

	}

	/**
	 * Refresh the labels of any view showing streaming controls
	 * 
	 */
	public void refreshControls() {
		try {

			playStopButton = (ImageButton) findViewById(IdResources.btnPlayerPlayStop);
			bufferingView = findViewById(IdResources.prgBuffering);
			final PlayerState state = app.getPlayerState();
			if (bufferingView != null && playStopButton != null) {
				if (state == PlayerState.STOPPED) {
					playStopButton.setImageResource(playButtonId);
					bufferingView.setVisibility(View.GONE);
				} else if (state == PlayerState.BUFFERING) {
					playStopButton.setImageResource(blankButtonId);
					bufferingView.setVisibility(View.VISIBLE);
				} else if (state == PlayerState.PLAYING) {
					playStopButton.setImageResource(stopButtonId);
					bufferingView.setVisibility(View.GONE);
				}
			}

			volumeBar = (SeekBar) findViewById(IdResources.skVolume);
			if (volumeBar != null) {
				volumeBar.setOnSeekBarChangeListener(volumeChangeListener);
				volumeBar.setMax(maxVolume);
				volumeBar.setProgress(volumeLevel);
				volumeBar.setContentDescription(getString(StringResources.talkback_volume_control) + " " + volumeLevel);
			}

		}

		catch (final NoSuchFieldError n) {
		} catch (final Exception e) {
		}

	}

	/**
	 * Monitor changes to the volume seek bar
	 * 
	 */
	public OnSeekBarChangeListener volumeChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			final int oldVolume = app.settings.getInt("volume");
			if (app.analytics != null && app.analytics.getStandardEventsEnabled()) {
				if (oldVolume < volumeLevel) {
					app.analytics.sendVolumeUp(volumeLevel / (float) maxVolume);
				} else if (oldVolume > volumeLevel) {
					app.analytics.sendVolumeDown(volumeLevel / (float) maxVolume);
				}
			}
			app.settings.set("volume", volumeLevel);
			app.settings.save();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				volumeLevel = progress;
				app.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		}
	};

	/**
	 * The volume control
	 * 
	 */
	public SeekBar volumeBar = null;

	/**
	 * Get current volume
	 * 
	 */
	public int getCurrentVolume() {
		return app.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Get maximum volume
	 * 
	 */
	public int getMaxVolume() {
		return app.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Set the stream volume
	 * 
	 */
	public void setVolume(final int volumeLevel) {
		app.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
	}

	/**
	 * Handle updates from the activity for cases where we don't want the
	 * activity to have to check in onResume or onCreate, for instance;
	 * network status, player state etc
	 * 
	 * @see java.util.Observable
	 * 
	 */
	@Override
	public void update(Observable observable, Object data) {

		if (app == null || this.isFinishing() || this.destroyed) return;

		// ----------------------------------------------------------------------------
		// Playout and EPG feeds
		// ----------------------------------------------------------------------------
		if (observable == app.playoutFeed || observable == app.epgFeed) {

			// On Air
			if (data != null && data.getClass() == Boolean.class) {
				@SuppressWarnings("unused")
				final boolean isOnAir = ((Boolean) data);
			}

			// ...track feed
			else if (data != null && data.getClass() == TrackItem.class) {
				@SuppressWarnings("unused")
				final TrackItem track = (TrackItem) data;
			}

			// new Show feed
			else if (data != null && data.getClass() == ShowItem2.class) {
				@SuppressWarnings("unused")
				final ShowItem2 show = (ShowItem2) data;

			}

			// ----------------------------------------------------------------------------
			// Playback monitoring feed
			// ----------------------------------------------------------------------------
		} else if (observable == app.monitor) {
			// stream state
			if (data != null && data.getClass() == PlayerState.class) {

				final PlayerState playerState = (PlayerState) data;

				if (bufferingView != null && playStopButton != null) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Activity is dead, return and do nothing
							if (destroyed || playStopButton == null || bufferingView == null) return;
							// by default we hide the buffering progress bar
							if (playerState == PlayerState.STOPPED || playerState == PlayerState.IDLE || playerState == PlayerState.PAUSED) {
								Logger.d("Set Play Button");
								playStopButton.setImageResource(playButtonId);
								playStopButton.setContentDescription(getString(StringResources.talkback_play_button));
								bufferingView.setVisibility(View.INVISIBLE);
							} else if (playerState == PlayerState.BUFFERING) {
								Logger.d("Set Buffering");
								playStopButton.setImageResource(blankButtonId);
								playStopButton.setContentDescription(getString(StringResources.talkback_buffering_button));
								bufferingView.setVisibility(View.VISIBLE);
							} else if (playerState == PlayerState.PLAYING || playerState == PlayerState.PRE_ROLL_STARTED) {
								if (app.isOnDemandPlaying()) {
									Logger.d("Set Pause Button");
									playStopButton.setImageResource(pauseButtonId);
									playStopButton.setContentDescription(getString(StringResources.talkback_pause_button));
								} else {
									Logger.d("Set Stop Button");
									playStopButton.setImageResource(stopButtonId);
									playStopButton.setContentDescription(getString(StringResources.talkback_stop_button));
								}
								bufferingView.setVisibility(View.INVISIBLE);
								if (app != null && app.playoutFeed != null) app.playoutFeed.setBufferTime(app.getBufferTime());
							}
						}
					});
				}

			}

			// exception occurred
			else if (data != null && data.getClass() == Exception.class) {

				if (app.analytics != null && app.analytics.getStandardEventsEnabled()) {
					app.analytics.sendAnalyticsStreamError(AppUtils.isNetworkConnected(activity) ? "networkConnectionError" : "networkDropout");
				}

			}

			// ----------------------------------------------------------------------------
			// Download feed
			// ----------------------------------------------------------------------------
		} else if (observable == downloader) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (data.getClass() == Integer.class) {
						progressDialog.setMessage("Downloaded " + ((Integer) data) / 1024 + "Kb");
					} else if (data.getClass() == String.class) {
						progressDialog.dismiss();
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						final String fullPath = getFilesDir() + "/" + ((String) data).substring(((String) data).lastIndexOf('/') + 1);
						// The file is private to the app: the installer reads it through the manifest's file provider.
						intent.setDataAndType(FileProvider.getUriForFile(BasePlayerActivity.this, getPackageName() + ".fileprovider", new File(fullPath)), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(intent);
						BasePlayerActivity.this.finish();
					} else {
						final StringBuilder message = new StringBuilder("Exception: ");
						IndexedHelpers.appendException((Exception) data, message);
						progressDialog.dismiss();
					}
				}
			});

		}

	}

}
