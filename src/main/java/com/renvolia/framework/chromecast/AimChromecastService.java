/*
 * Android service that relays cast playback commands from intents and mirrors cast state in a
 * notification and in system remote controls. Intent actions prefixed with the runtime class's
 * package name go to the AimChromecast singleton, but only while it is connected. Binding
 * registers the service as an audio event listener, and an IDLE event cancels the notification
 * when cancelOnStop is set. The updateNotification overloads store state, artwork, title and
 * subtitle in shared fields, redraw the notification and then call refreshRemoteControls.
 * initRemoteControl supplies the receiver component and default artwork that the pre-O refresh
 * path uses.
 */
package com.renvolia.framework.chromecast;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import resources.Config;

import app.media.BitmapCache;

import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioService;
import com.renvolia.framework.player.RemoteControlWrapper;
import com.renvolia.framework.player.StreamingApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import notification.NotificationController;
import notification.PlayerNotification;

import app.playback.AudioEventListener;
import app.playback.MediaButtonCompat;
import app.playback.MediaButtonConfig;
import app.playback.RemoteControlRegistry;

import remotecontrol.RemoteControlUpdater;

/**
 * Base chromecast service class.
 */
@SuppressWarnings("unused")
public class AimChromecastService extends AudioService implements AudioEventListener {

	//region Fields

	public static boolean useNewNotificationBehaviour;
	/**
	 * Static switch read by refreshRemoteControls. When false, no remote-control update of either
	 * kind happens.
	 */
	public static boolean remoteControlRefreshEnabled = true;

	public static boolean focusHandlingEnabled = true;

	public NotificationController notification;
	public PlayerNotification.NotificationBuilder notificationBuilder;

	public MediaButtonConfig mediaButtons;
	public MediaButtonConfig onDemandMediaButtons;

	public Bitmap defaultArtwork;

	/**
	 * Starts at Config.status and is overwritten by every overload that takes a state. The other
	 * overloads redraw with the last stored value.
	 */
	public int playbackState = Config.status;
	public String title;
	public String subtitle;
	public Bitmap artwork;
	/**
	 * Read in audioEventReceived. The STOP action sets it to the inverse of
	 * useNewNotificationBehaviour.
	 */
	public boolean cancelOnStop;
	/**
	 * Controls only whether defaultArtwork goes into the pre-O remote-control metadata.
	 */
	public boolean applyImageToRemoteControl = true;

	// Binder given to clients
	public IBinder binder = new LocalBinder();
	public AudioManager audioManager = null;

	public ComponentName mediaButtonReceiver;
	public RemoteControlWrapper remoteControlClient;
	public BitmapCache imageCache;

	//endregion

	//region Lifecycle

	@Override
	public void onCreate() {
		super.onCreate();
		// The iconUrl overloads of updateNotification dereference imageCache, so they depend on
		// this assignment.
		imageCache = BitmapCache.getInstance();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// this method is called when the user removes the app from recent apps
		AimChromecast.getInstance().cleanUp();
		// cleanUp runs before the service stops itself, so the cast session is released even
		// though the service goes away.
		stopSelf();
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Class used for the client Binder.
	 */
	public class LocalBinder extends Binder {
		public AimChromecastService getService() {
			return AimChromecastService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Registration happens on every bind, and from the first bind onward IDLE events reach
		// audioEventReceived.
		AimChromecast.getInstance().addAudioEventListener(this);
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a disconnected cast session ignores the command, and the service is
		// still reported as not sticky.
		if (intent != null && AimChromecast.getInstance().isConnected()) {
			String action = intent.getAction();

			getClass().getPackage().getName();

			if (action != null) {
				// Action names come from getClass(), so they follow the runtime subclass's
				// package. For a class in com.renvolia.framework.chromecast, PLAY is
				// "com.renvolia.framework.chromecast.action.PLAY".
				if (action.equals(getClass().getPackage().getName() + ".action.PLAY")) {
					AimChromecast.getInstance().play();
				} else if (action.equals(getClass().getPackage().getName() + ".action.STOP")) {
					AimChromecast.getInstance().stop();
					// With the new notification behaviour this is false, so the notification
					// survives the IDLE event that follows the stop.
					cancelOnStop = !useNewNotificationBehaviour;
				} else if (action.equals(getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND")) {
					AimChromecast.getInstance().pauseResumeOnDemand();
				} else if (action.equals(getClass().getPackage().getName() + ".action.PLAY_PAUSE")) {
					// For live streams the toggle is stop/play. For on-demand content it is
					// pause/resume.
					if (AimChromecast.getInstance().isLive()) {
						if (AimChromecast.getInstance().isPlaying()) {
							AimChromecast.getInstance().stop();
						} else {
							AimChromecast.getInstance().play();
						}
					} else {
						AimChromecast.getInstance().pauseResumeOnDemand();
					}
				} else if (action.equals(getClass().getPackage().getName() + ".action.NEXT")) {
					AimChromecast.getInstance().next();
				} else if (action.equals(getClass().getPackage().getName() + ".action.PREVIOUS")) {
					AimChromecast.getInstance().previous();
				} else if (action.equals(getClass().getPackage().getName() + ".action.FORWARD")) {
					AimChromecast.getInstance().forward();
				} else if (action.equals(getClass().getPackage().getName() + ".action.REWIND")) {
					AimChromecast.getInstance().rewind();
				} else if (action.equals(getClass().getPackage().getName() + ".action.CLOSE")) {
					AimChromecast.getInstance().close();
				}
			}

		}

		// The system will not recreate the service with a null intent after killing it.
		return START_NOT_STICKY;
	}

	//endregion

	//region AudioEventListener callback

	@Override
	public void audioEventReceived(AudioEvent audioEvent) {
		// Only the IDLE state acts here. Every other state is ignored.
		if (audioEvent.state == StreamingApplication.PlayerState.IDLE) {
			if (cancelOnStop) {
				cancelNotification();
			}
		}

	}

	//endregion

	//region Helpers

	public NotificationController getNotification() {
		return this.notification;
	}

	//endregion

	//region Public API

	public void cancelNotification() {
		if (notification != null) {
			// 12345678 is the same id every updateNotification call passes, so this cancels that
			// notification.
			notification.cancel(12345678);
		}
	}

	public void showNotification(String ticker) {
		// Does nothing until an initNotification overload has built the controller.
		if (notification == null) return;

		notification.setTickerText(ticker);
		notification.showNotification();
	}

	public void initNotification(Class<?> cls, String tag, Object data) {
		// Without a builder the existing controller is kept. mediaButtons must be set through
		// addMediaButtons beforehand, or null is passed to the builder.
		if (notificationBuilder == null) return;

		notification = notificationBuilder.setService(this)
				.setMediaButtonConfig(mediaButtons)
				.build(this, cls);
	}

	public void initNotification(Class<?> cls, String tag, Object data, boolean useNewNotificationBehaviour) {
		if (notificationBuilder == null) return;

		notification = notificationBuilder.setService(this)
				.setMediaButtonConfig(mediaButtons)
				.setUseNewNotificationBehaviour(useNewNotificationBehaviour)
				.build(this, cls);
	}

	public void initNotification(Class<?> cls, String tag, Object data, boolean useNewNotificationBehaviour, boolean showNewInForeground) {
		if (notificationBuilder == null) return;

		notification = notificationBuilder.setService(this)
				.setMediaButtonConfig(mediaButtons)
				.setUseNewNotificationBehaviour(useNewNotificationBehaviour)
				.setShowNewNotificationInForeground(showNewInForeground)
				.build(this, cls);
	}

	public void addMediaButtons(MediaButtonConfig mediaButtons) {
		this.mediaButtons = mediaButtons;
	}

	public void setNotificationBuilder(PlayerNotification.NotificationBuilder notificationBuilder) {
		this.notificationBuilder = notificationBuilder;
	}

	public void setCancelNotificationOnStop(boolean cancelNotificationOnStop) {
		this.cancelOnStop = cancelNotificationOnStop;
	}

	public void setApplyImageToRemoteControl(boolean applyImageToRemoteControl) {
		this.applyImageToRemoteControl = applyImageToRemoteControl;
	}

	//endregion


	public void initRemoteControl(Class<?> broadcastReceiver) {
		// The launcher resource becomes the artwork for the pre-O remote control, instead of the
		// artwork field.
		defaultArtwork = BitmapFactory.decodeResource(getResources(),
				Config.launcher);

		mediaButtonReceiver = new ComponentName(this, broadcastReceiver);

	}

	public void refreshRemoteControls() {
		// Refreshing is skipped entirely while no cast session is connected.
		if (!AimChromecast.getInstance().isConnected()) return;

		if (AimChromecastService.remoteControlRefreshEnabled) {
			// From Android O the update is posted to the main looper as a RemoteControlUpdater.
			// Older versions drive RemoteControlClient directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new RemoteControlUpdater(this,
						title, subtitle, defaultArtwork
				));

			} else {
				Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				mediaButtonIntent.setComponent(mediaButtonReceiver);

				// Every refresh creates and registers a new wrapper around a broadcast aimed at
				// mediaButtonReceiver.
				remoteControlClient = new RemoteControlWrapper(
						PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0));

				MediaButtonCompat.registerMediaButtonEventReceiverCompat(audioManager, mediaButtonReceiver);
				RemoteControlRegistry.registerRemoteControlClient(audioManager, remoteControlClient);

				// Only play and stop keys are advertised, which matches the live play/stop toggle.
				remoteControlClient.setTransportControlFlags(
						RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
								RemoteControlClient.FLAG_KEY_MEDIA_STOP);

				if (AimChromecast.getInstance().isPlaying()) {
					remoteControlClient.setPlaybackState(
							RemoteControlClient.PLAYSTATE_PLAYING);
				} else {
					remoteControlClient.setPlaybackState(
							RemoteControlClient.PLAYSTATE_STOPPED);
				}

				// The title goes under the album key and the subtitle under the title key.
				RemoteControlWrapper.MetadataEditor metadataEditor =
						remoteControlClient.editMetadata(true)
								.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, title)
								.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, subtitle);
				if (applyImageToRemoteControl) {
					metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, defaultArtwork);
				}
				metadataEditor.apply();
			}
		}
	}

	//region Notification (public update + helper methods)

	public void updateNotification(Bitmap bitmap) {
		// If the cast session is not initialised, the bitmap is dropped without being stored.
		if (!AimChromecast.getInstance().isInitialised()) return;

		// A null result from a failed download still replaces the stored artwork.
		artwork = bitmap;
		if (notification != null) {
			notification.updateNotification(12345678,
					playbackState, artwork,
					null, title, subtitle,
					AimChromecast.getInstance().isPlaying(), AimChromecast.getInstance().isPaused());
		}
		refreshRemoteControls();
	}

	public void updateNotification() {
		if (!AimChromecast.getInstance().isInitialised()) return;

		if (notification != null) {
			notification.updateNotification(12345678,
					playbackState, artwork,
					null, title, subtitle,
					AimChromecast.getInstance().isPlaying(), AimChromecast.getInstance().isPaused());
		}
		refreshRemoteControls();
	}

	public void updateNotification(String title) {
		if (!AimChromecast.getInstance().isInitialised()) return;

		this.title = title;
		if (notification != null) {
			notification.updateNotification(12345678,
					playbackState, artwork,
					null, this.title, subtitle,
					AimChromecast.getInstance().isPlaying(), AimChromecast.getInstance().isPaused());
		}
		refreshRemoteControls();
	}

	public void updateNotification(int state, Bitmap artwork) {
		if (!AimChromecast.getInstance().isInitialised()) return;

		playbackState = state;
		this.artwork = artwork;
		if (notification != null) {
			notification.updateNotification(12345678,
					playbackState, this.artwork,
					null, title, subtitle,
					AimChromecast.getInstance().isPlaying(), AimChromecast.getInstance().isPaused());
		}

		refreshRemoteControls();
	}

	public void updateNotification(int state, Bitmap artwork, String title, String subtitle) {
		if (!AimChromecast.getInstance().isInitialised()) return;

		playbackState = state;

		this.artwork = artwork;
		this.title = title;
		this.subtitle = subtitle;
		if (notification != null) {
			// Passes the arguments directly. They are the same values just stored in the fields.
			notification.updateNotification(12345678,
					state, artwork,
					null, title, subtitle,
					AimChromecast.getInstance().isPlaying(), AimChromecast.getInstance().isPaused());
		}
		refreshRemoteControls();
	}

	/**
	 * The ticker goes only to this redraw and is not stored. Later overloads pass null.
	 */
	public void updateNotification(int state, Bitmap bitmap, String title, String subtitle, String ticker) {
		if (!AimChromecast.getInstance().isInitialised()) return;

		playbackState = state;

		this.artwork = bitmap;
		this.title = title;
		this.subtitle = subtitle;
		if (notification != null) {
			notification.updateNotification(12345678,
					state, this.artwork,
					ticker, title, subtitle,
					AimChromecast.getInstance().isPlaying(), AimChromecast.getInstance().isPaused());
		}
		refreshRemoteControls();
	}

	/**
	 * The state, title and subtitle are stored without an initialisation check. On a cache miss
	 * the redraw waits for BitmapLoadTask, whose result goes through updateNotification(Bitmap),
	 * and that reuses these stored fields.
	 */
	public void updateNotification(int state, String iconUrl, String title, String subtitle) {
		playbackState = state;

		this.title = title;
		this.subtitle = subtitle;
		Bitmap image = imageCache.getBitmapFromMemCache(iconUrl);
		if (image != null) {
			artwork = image;
			if (notification != null) {
				notification.updateNotification(12345678,
						playbackState, artwork,
						null, this.title, this.subtitle,
						AimChromecast.getInstance().isPlaying(), AimChromecast.getInstance().isPaused());
			}
		} else {
			new BitmapLoadTask().execute(iconUrl); // run the Async Operation to load this
		}

		// Runs immediately, even when the artwork is still loading. On a cache miss the remote
		// controls are therefore refreshed twice.
		refreshRemoteControls();
	}

	public void updateNotification(int state, String iconUrl) {
		playbackState = state;
		Bitmap image = imageCache.getBitmapFromMemCache(iconUrl);
		if (image != null) {
			artwork = image;
			if (notification != null) {
				notification.updateNotification(12345678,
						playbackState, artwork,
						null, title, subtitle,
						AimChromecast.getInstance().isPlaying(), AimChromecast.getInstance().isPaused());
			}
		} else {
			new BitmapLoadTask().execute(iconUrl); // run the Async Operation to load this
		}
		refreshRemoteControls();
	}

	public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		public Bitmap doInBackground(String... urls) {
			Bitmap bmp = null;
			try {
				// Only the first URL is used. A malformed URL or a connection failure ends as an
				// IOException and yields null.
				URL url = new URL(urls[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				Bitmap decoded = BitmapFactory.decodeStream(is);
				// decodeStream returns null for data it cannot decode, and only decoded bitmaps
				// are cached under their URL.
				if (decoded != null) {
					imageCache.addBitmapToMemoryCache(urls[0], decoded); // cache for later
				}
				bmp = decoded;
			} catch (IOException e) {
			} catch (Error e) {
				// An Error such as running out of memory during decoding triggers a collection
				// request and yields null instead of propagating.
				System.gc();
			}
			return bmp;
		}

		@Override
		public void onPostExecute(Bitmap result) {
			// Runs on the main thread. A null result goes through too, so the artwork is cleared
			// and remote controls are refreshed.
			updateNotification(result); // call back on the UI thread with the result
		}
	}

	//endregion

	//region Notification on demand (public update + helper methods)

	public void initNotificationOnDemand(Class<?> cls, String tag, Object data) {
		if (notificationBuilder == null) return;

		// Same as initNotification, but it uses onDemandMediaButtons from addOnDemandMediaButtons
		// and marks the controller as on-demand after building.
		notification = notificationBuilder.setService(this)
				.setMediaButtonConfig(onDemandMediaButtons)
				.build(this, cls);
		notification.setOnDemand(true);
	}

	public void initNotificationOnDemand(Class<?> cls, String tag, Object data, boolean useNewNotificationBehaviour) {
		if (notificationBuilder == null) return;

		notification = notificationBuilder.setService(this)
				.setMediaButtonConfig(onDemandMediaButtons)
				.setUseNewNotificationBehaviour(useNewNotificationBehaviour)
				.build(this, cls);
		notification.setOnDemand(true);
	}

	public void initNotificationOnDemand(Class<?> cls, String tag, Object data, boolean useNewNotificationBehaviour, boolean showNewInForeground) {
		if (notificationBuilder == null) return;

		notification = notificationBuilder.setService(this)
				.setMediaButtonConfig(onDemandMediaButtons)
				.setUseNewNotificationBehaviour(useNewNotificationBehaviour)
				.setShowNewNotificationInForeground(showNewInForeground)
				.build(this, cls);
		notification.setOnDemand(true);
	}

	public void addOnDemandMediaButtons(MediaButtonConfig onDemandMediaButtons) {
		this.onDemandMediaButtons = onDemandMediaButtons;
	}

	//endregion

	public interface ChromecastControls {

		void play();

		void next();

		void previous();

		void pauseResumeOnDemand();

		void rewind();

		void forward();

		void stop();

		void close();

		void cleanUp();

		boolean isConnected();

		boolean isPaused();

		boolean isPlaying();
	}

}
