/*
 * Binds an Android Service to a live audio stream and its controls. attachService supplies the
 * context, the system services and the static wake and Wi-Fi locks, so it must run before the
 * stream, notification, lock and remote-control methods that use them. connectToStream picks the
 * main or fallback URL, resolves a playlist entry on a worker thread and, on failure, retries
 * through retryTask on the shared Handler until a time limit or a count is reached. An optional
 * pre-roll plays on its own MediaPlayer while the stream is stopped or muted, and pollProgress
 * reports its quartiles. State changes reach AudioEventListeners through fireAudioEvent, and the
 * notification and lock-screen controls are redrawn from the shared notificationLine, artwork and
 * remoteControlNeedsUpdate fields.
 */
package com.renvolia.framework.player;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import pk.AppUtils;
import app.media.BitmapCache;
import app.media.Logger;
import app.media.MediaSessionController;
import notification.NotificationController;
import notification.PlayerNotification.NotificationBuilder;
import app.playback.AudioEventListener;
import app.playback.BufferingUpdateListener2;
import app.playback.ErrorListener;
import app.playback.MediaButtonCompat;
import app.playback.MediaButtonConfig;
import app.playback.NotificationUpdateRunnable;
import app.playback.PlayerListener;
import app.playback.ProgressPercentListener;
import app.playback.ProgressRunnable;
import app.playback.RemoteControlRegistry;
import app.playback.StreamingView;
import app.playback.UrlDecorationListener;
import app.playback.UrlDecorator;
import resources.Config;
import app.strings.StringResources;
import app.streaming.MetadataEntry;
import app.streaming.PlaylistEntry;
import app.streaming.PlaylistParser;
import okhttp3.OkHttpClient;
import app.util.IndexedHelpers;

/**
 * Implements PlayerListener for the audio-focus callbacks and UrlDecorationListener, whose two
 * callbacks are empty here. Fields are public and are read and written from the Handler's thread,
 * the connection thread started by connectToStream, the retry Timer thread and Glide callbacks.
 */
public class StreamingServiceBinder extends Binder implements PlayerListener, UrlDecorationListener {

    /**
     * Copy-on-write, so each dispatch loop iterates a snapshot and a listener may add or remove
     * listeners inside audioEventReceived without disturbing the loop.
     */
    public final CopyOnWriteArrayList<AudioEventListener> audioEventListeners;

	public Service service;
	public Context context;
    public StreamingView listener;
	public MediaPlayer mediaPlayer;

	public AudioManager audioManager = null;
	/**
	 * Set when a duckable focus loss muted the stream. onGainedAudioFocus unmutes and clears it,
	 * and while it is set onLostAudioFocus skips its stop-or-mute step.
	 */
	public boolean mutedByFocusLoss = false;

	public RemoteControlWrapper remoteControl = null;
	
    public String mediaUrl = "";
    /**
     * getMediaUrl and getMimeType choose by useMainUrl alone, while connectToStream also switches
     * to the fallback off Wi-Fi or LAN. activeMimeType, not getMimeType, records the type of the
     * URL actually connected.
     */
    public String fallbackMediaUrl = null;
    public boolean useMainUrl = true;
    public String playingStation = "";
    public String userAgent = null;
    public String mimeType = null;
    public String fallbackMimeType = null;
    public String activeMimeType = null;
    public Map<String, String> httpHeaders;
    
    public long lastPosition = 0;
    public long bufferTime = 0;
    /**
     * Set by the connection thread when retryCount is 0; the timeout window in connectToStream is
     * measured from this moment.
     */
    public long bufferStartTime;
    /**
     * Last state sent by fireAudioEvent, kept so a repeat of the same state can be dropped.
     */
    public StreamingApplication.PlayerState lastPlayerState;
    
    public boolean playbackStarted = false;
    public boolean paused = false;
    public PlayMode playMode = PlayMode.IDLE;
    
    public boolean minimalNotifications = false;
    
    /**
     * Cached parse of the current stream's playlist; null means the next resolveStreamUrl parses
     * again.
     */
    public PlaylistParser streamPlaylist = null;
    public int streamIndex = 0;
	public String streamParams = null;	
	
	/**
	 * Created without a Looper argument, so it is bound to the Looper of the thread that builds
	 * this binder, and that thread needs one. retryTask, alarmTask, sleepTask, metadata updates
	 * and progress polls all run there.
	 */
	public Handler handler = new Handler();

	public boolean parseShoutcastMetaData = true;
	
	/**
	 * Two exclusive retry modes: retryTimeout above -1 means retry for that many milliseconds
	 * (90000 by default), otherwise retry while retryCount is below maxRetryCount. setRetryTimeout
	 * and setMaxRetryCount each turn the other mode off by setting it to -1.
	 */
	public int maxRetryCount = -1;
    public int retryCount = 0;
    public int retryTimeout = 90000;
    public Timer retryTimer = null;
    /**
     * Milliseconds between scheduleRetry and the run of RetryTask; RetryTask puts it back to
     * 15000.
     */
    public int retryDelay = 15000;
    
    public boolean enableRecording = true;
        
    public ProgressPercentListener preRollListener;
    public String preRollUrl = null;
    public boolean preRollPlaying = false;
    /**
     * When true, startPreRoll stops the live stream for the pre-roll; when false, it only mutes
     * it.
     */
    public boolean stopStreamDuringPreRoll = false;
    
    public TelephonyManager telephonyManager;
	
    public int notificationSmallIcon = Config.status;
    public Bitmap notificationArtwork = null;
	public String notificationLine1 = null;
    public String notificationLine2 = null;
    public String notificationLine3 = null;
    public String artworkUrl = null;
    
    public Bitmap remoteControlArtwork;
    public boolean applyImageToRemoteControl = true;
    
    public boolean showInForeground;
    public boolean restartOnGainedAudioFocus = false;
    /**
     * Static, so these two switches apply to every instance at once.
     */
    public static boolean remoteControlRefreshEnabled = true;
    public static boolean focusHandlingEnabled = true;
    /**
     * Dirty flag. The update methods set it and refreshRemoteControls clears it before pushing
     * metadata, so one change is sent once.
     */
    public boolean remoteControlNeedsUpdate = true;
    public BitmapCache bitmapCache;
    
    static final public String WAKE_LOCK_NAME = "AimWakeLock";
    /**
     * Static and created in attachService; setWakeLocksHeld needs both locks to exist.
     */
    static public PowerManager.WakeLock wakeLock = null;
    static final public String WIFI_LOCK_NAME = "AimWifiLock";
    static public WifiManager.WifiLock wifiLock = null;
    
    public static final OkHttpClient lock = new OkHttpClient();
    public volatile Thread playbackThread;

    /**
     * Every notifier call passes this one id, so each update replaces the single player
     * notification and cancel removes it.
     */
    static final public int NOTIFICATION_ID = 12345678;
    /**
     * Set by initRemoteControl; used for media-button broadcasts below Android O and when
     * onLostAudioFocus unregisters.
     */
    public ComponentName remoteControlComponent;
	public NotificationBuilder notificationBuilder;
    public NotificationController notifier;

    public MediaButtonConfig mediaButtonConfig;
    public static boolean useNewNotificationBehaviour;

    public UrlDecorator urlDecorationListener = null;

    /**
     * Reports pre-roll progress once a second while the player is playing. The percentage is
     * position over duration, so 3000 of 10000 ms gives 30. The else-if chain moves preRollState
     * at most one step per poll: STARTED to 1ST_QUARTILE above 25, then MIDPOINT above 50, then
     * 3RD_QUARTILE above 75. A jump from 20 to 80 percent therefore takes three polls.
     */
    static public void pollProgress(final StreamingServiceBinder streamer) {
        try {
            if (streamer.mediaPlayer != null && streamer.mediaPlayer.isPlaying()) {

                int lenMs = streamer.mediaPlayer.getDuration();
                float pos = streamer.mediaPlayer.getCurrentPosition();
                int pct = (int) ((pos/lenMs) * 100f);

                if (streamer.preRollState == StreamingApplication.PlayerState.PRE_ROLL_STARTED && pct > 25) {
                    streamer.preRollState = StreamingApplication.PlayerState.PRE_ROLL_1ST_QUARTILE;
                    streamer.fireAudioEvent(streamer.preRollState);

                } else if (streamer.preRollState == StreamingApplication.PlayerState.PRE_ROLL_1ST_QUARTILE && pct > 50) {
                    streamer.preRollState = StreamingApplication.PlayerState.PRE_ROLL_MIDPOINT;
                    streamer.fireAudioEvent(streamer.preRollState);

                } else if (streamer.preRollState == StreamingApplication.PlayerState.PRE_ROLL_MIDPOINT && pct > 75) {
                    streamer.preRollState = StreamingApplication.PlayerState.PRE_ROLL_3RD_QUARTILE;
                    streamer.fireAudioEvent(streamer.preRollState);
                }

                if (streamer.preRollListener != null) {
                    streamer.preRollListener.setProgressPercent(pct);
                }

                final int POLL_INTERVAL = 1000;
                Runnable notification = new ProgressRunnable(streamer);
                // Each poll schedules the next only inside the isPlaying check, so the chain ends
                // once the player is null or stopped. Calling pollProgress again while a chain
                // runs starts a second chain.
                streamer.handler.postDelayed(notification, POLL_INTERVAL);
            }
        } catch (IllegalStateException e) {
            Logger.error("IllegalStateException: " + e.getMessage());
        }
    }

    /**
     * Each run takes only the head of metadataQueue, so entries come out in arrival order
     * whichever scheduled post fires, and an empty queue makes the run do nothing. The text goes
     * to the StreamingView and, under the key "metadata", to audio listeners as a METADATA event.
     */
    public Runnable updateMetadataTask = new Runnable() {

        @SuppressWarnings("Convert2Diamond")
        public void run() {
            if (metadataQueue != null && metadataQueue.size() > 0) {

                MetadataEntry metadataEntry = metadataQueue.remove(0);
                if (metadataEntry != null) {

                    listener.setMetadata(metadataEntry.metadata);

                    Bundle data = new Bundle();
                    data.putString("metadata", metadataEntry.metadata);
                    fireMetadataEvent(data);
                }
            }
        }
    };

	/**
	 * Provides service, context, notificationBuilder and the static locks that most other methods
	 * rely on, so it must run first.
	 */
	public void attachService(Service service) {

		this.service = service;

		context = service.getApplicationContext();

		Logger.error("initPhoneStateListener ()");
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// CallStateListener receives this binder and is registered for call-state changes only.
		CallStateListener callStateListener = new CallStateListener(this);
	    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        notificationBuilder = new NotificationBuilder();

    	WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_NAME);
        // Not reference counted, so one release frees the lock however often it was acquired.
        // setWakeLocksHeld also checks isHeld before each acquire or release.
        wifiLock.setReferenceCounted(false);

        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_NAME);
        
        bitmapCache = BitmapCache.getInstance();
        
	}

	 /**
	  * Full shutdown: stops playback, releases the player and locks, removes the notification and
	  * listeners, then stops the service. mediaPlayer may be null here.
	  */
	 public void clean() {
		stopStreaming();
		// stopStreaming, through stopPreRoll, hands any current player to a background thread
		// that resets and releases it, and clears the field.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// Both locks are released so the device can sleep once playback is gone.
		setWakeLocksHeld(false);

        if (notifier != null) {
            notifier.cancel(NOTIFICATION_ID);
        }
        // Listeners are cleared before the service stops itself.
        clearAudioEventListeners();
		service.stopSelf();
	}

	public void close() {
		fireAudioEvent(StreamingApplication.PlayerState.CLOSE);
	}

	/**
	 * Always -1, matching the LIVE type from getAudioType; getPosition and getStartTime also
	 * return -1.
	 */
	public long getDuration() {
		return -1;
	}

	public AudioEvent.AudioType getAudioType() {
		return AudioEvent.AudioType.LIVE;
	}
	
	public long getPosition() {
		return -1;
	}

	public long getStartTime() {
        return -1;
    }

    public long getBufferTime() {
        return bufferTime;
    }

    public String getHttpHeaders() {
        String headers = "";
        if (httpHeaders != null) {
            for (Map.Entry<String, String> headerEntry : httpHeaders.entrySet()) {
                headers = headers + headerEntry.getKey() + ": " + headerEntry.getValue() + "\r\n";
            }
        }
    	return headers;
    }

    public String getMediaUrl() {

        return useMainUrl ? mediaUrl : fallbackMediaUrl;
    }

    public String getMimeType() {
        return useMainUrl ? mimeType : fallbackMimeType;
    }

    public NotificationBuilder getNotificationBuilder() {
		return notificationBuilder;
	}
    
    public String getNotificationLine1() {
		return notificationLine1;
	}
    
    public String getNotificationLine2() {
		return notificationLine2;
	}

    public NotificationController getNotify() {
		return this.notifier;
	}
    
    /**
     * Gives null whenever isPlaying is false, that is, whenever playMode is IDLE.
     */
    public String getPlayingStation() {
    	return isPlaying() ? playingStation : null;
    }

    public Service getStreamingService() {
		return service;
	}

    public long getTotalBytesDownloaded() {
		return 0;
	}

    /**
     * Falls back to the JVM http.agent system property when no agent was set or the agent is
     * empty; that property may itself be null.
     */
    public String getUserAgent() {

        if (userAgent == null || userAgent.length() == 0) {

            String str = System.getProperty("http.agent");
            return str;
        }

        return userAgent;
    }

    /**
     * Stops current playback and picks the URL on the caller's thread. Playlist resolution and the
     * retry decision run on a new thread, so the parse does not block the caller.
     */
    public void connectToStream() {

        stopStreaming();

        String selectedUrl;
        // The fallback is used when one exists and either useMainUrl is false or the device is on
        // neither Wi-Fi nor LAN. For example, with useMainUrl true on mobile data and a fallback
        // set, the fallback is chosen. useMainUrl itself is not changed.
        if (fallbackMediaUrl != null && (!useMainUrl || !AppUtils.isNetworkWiFiOrLan(service))) {
            selectedUrl = fallbackMediaUrl;
            activeMimeType = fallbackMimeType;
        } else {
            selectedUrl = mediaUrl;
            activeMimeType = mimeType;
        }
        // Copied into a final local so the anonymous thread can capture it.
        final String url = selectedUrl;

        Thread connectionThread = new Thread() {

            @Override
            public void run() {

                // Asks for the entry after streamIndex; a hit advances streamIndex so the next
                // attempt takes the following entry, and a miss wraps it to 0. Right after
                // setSelectedStream, the first request is for index 1. The retry decision below is
                // taken whether or not a URL came back.
                String resolvedUrl = resolveStreamUrl(url, streamIndex + 1, false);
                if (resolvedUrl != null) {
                    streamIndex++;
                } else {
                    streamIndex = 0;
                }

                // Retry until the timeout has elapsed, or until the maximum retry count is reached
                boolean shouldRetry;
                // Timeout mode with 90000: the first attempt records bufferStartTime, and later
                // attempts keep retrying until 90 s have passed since then. Count mode with
                // maxRetryCount 3: retryCount 0, 1 and 2 retry, and the fourth attempt reports
                // failure.
                if (retryTimeout > -1) {
                    if (retryCount == 0) {
                        bufferStartTime = System.currentTimeMillis();
                    }
                    shouldRetry = (System.currentTimeMillis() - bufferStartTime) < retryTimeout;
                } else {
                    shouldRetry = retryCount < maxRetryCount;
                }
                if (shouldRetry) {

                    retryCount++;

                    if (listener != null) {
                        listener.setState(StreamingApplication.PlayerState.BUFFERING);
                    }

                    fireAudioEvent(StreamingApplication.PlayerState.BUFFERING);

                    // Removing first leaves a single pending retryTask; it runs startStreaming on
                    // the handler's thread 2000 ms later.
                    handler.removeCallbacks(retryTask);
                    handler.postDelayed(retryTask, 2000);

                } else {

                    try {
                        handler.removeCallbacks(retryTask);
                    } catch (Exception ignored) {}

                    // Skipped in minimal mode. context.getString needs attachService to have run.
                    if (!minimalNotifications && notifier != null) {
                        notifier.updateNotification(NOTIFICATION_ID, notificationSmallIcon, notificationArtwork, context.getString(StringResources.notification_failed), notificationLine1, notificationLine2, isPlaying(), showInForeground);
                    }

                    // Resetting the count makes the next connect start a fresh timeout window or
                    // count.
                    retryCount = 0;

                    if (listener != null) {
                        listener.setState(StreamingApplication.PlayerState.STOPPED);
                        listener.setError("Error");
                    }

                    // STOPPED and ERROR are different states, so both pass the repeat filter
                    // unless the last state sent was already STOPPED; in that case only ERROR goes
                    // out.
                    fireAudioEvent(StreamingApplication.PlayerState.STOPPED);
                    fireAudioEvent(StreamingApplication.PlayerState.ERROR);
                }
            }
        };

        connectionThread.start();
    }

	public void hideNotification() {

        NotificationController notifier = this.getNotify();
		
		if (notifier != null) {
			notifier.cancel(NOTIFICATION_ID);
		}
	}

    /**
     * Anything but IDLE counts, so BUFFERING and ERROR are reported as playing.
     */
    public boolean isPlaying() {
    	return playMode != PlayMode.IDLE;
    }
	    
    public boolean isPlayingOnly() {
    	return isPlaying();
    }

    public boolean isPreRollPlaying() {
        return preRollPlaying;
    }

    public void pauseResumeStreaming() {
    }

    /**
     * Each call creates a new Timer with its own thread, and RetryTask runs there after retryDelay
     * ms. RetryTask calls cancelRetryTimer before it reschedules, so the old Timer is cancelled.
     */
    public void scheduleRetry() {

        try {
            retryTimer = new Timer();
            retryTimer.schedule(new RetryTask(), retryDelay);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns at once without a context. Otherwise it registers the noisy-output receiver on every
	 * call, which stopStreaming later unregisters.
	 */
	public void refreshRemoteControls() {
		
		if (context == null) {
            return;
        }

        context.registerReceiver(noisyReceiver, noisyFilter);

		// Needs both the instance dirty flag and the static switch. The flag is cleared before the
		// update, so each change is pushed once.
		if (remoteControlNeedsUpdate && remoteControlRefreshEnabled) {

            remoteControlNeedsUpdate = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Snapshots taken now, so the posted runnable shows these values even if the
                // fields change before the main looper runs it.
                String notificationLine1 = this.notificationLine1;
                String notificationLine2 = this.notificationLine2;
                Bitmap remoteControlArtwork = this.remoteControlArtwork;

                // With Android Auto enabled, nothing is posted on O and later.
                if (!MainApplication.getInstance().isAndroidAutoEnabled()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new NotificationUpdateRunnable(this, notificationLine1, notificationLine2, remoteControlArtwork));
                }

            } else {

                // Update remote control:
                final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                // The broadcast PendingIntent targets remoteControlComponent, so initRemoteControl
                // must have set it.
                mediaButtonIntent.setComponent(remoteControlComponent);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 0, mediaButtonIntent, 0);

                remoteControl = new RemoteControlWrapper(pendingIntent);

                MediaButtonCompat.registerMediaButtonEventReceiverCompat(audioManager, remoteControlComponent);
                RemoteControlRegistry.registerRemoteControlClient(audioManager, remoteControl);

                // Only the play and stop keys are offered to the lock-screen controls.
                remoteControl.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_STOP);

                if (this.isPlaying()) {
                    remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                } else {
                    remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
                }

                RemoteControlWrapper.MetadataEditor metadataEditor = remoteControl.editMetadata(true).putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, this.notificationLine1).putString(MediaMetadataRetriever.METADATA_KEY_TITLE, this.notificationLine2);

                if (this.applyImageToRemoteControl) {
                    metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, this.remoteControlArtwork);
                }

                metadataEditor.apply();
            }
        }

        // The notification is refreshed on every call, even when the remote-control block above
        // was skipped.
        if (notifier != null) {
            notifier.updateNotification(NOTIFICATION_ID, notificationSmallIcon, notificationArtwork, null, notificationLine1, notificationLine2, isPlaying(), showInForeground);
        }
	}
	
	public void removeAudioEventListener(AudioEventListener audioEventListener) {
		audioEventListeners.remove(audioEventListener);
	}
	
	/**
	 * Replaces any pending alarm; a delay of 0 or less only cancels it. When the alarm fires,
	 * alarmTask calls startStreaming on the handler's thread.
	 */
	public void setAlarmTimer(long delay) {
		
		handler.removeCallbacks(alarmTask);
		
		if (delay > 0) {
			handler.postDelayed(alarmTask, delay);
		}
	}
	
    public void setApplyImageToRemoteControl(boolean val) {
        this.applyImageToRemoteControl = val;
    }

    public void setHttpHeaders(Map<String, String> headers) {
    	this.httpHeaders = headers;
    }

    /**
     * The debug log records the call stack of whoever set the view, taken from a throwaway
     * Exception.
     */
    public void setListener(StreamingView listener) {
        this.listener = listener;
        Logger.debug(Log.getStackTraceString(new Exception()));
	}
	
	/**
	 * Switches to count mode: retryTimeout -1 makes connectToStream compare retryCount with this
	 * value.
	 */
	public void setMaxRetryCount(int retryCount) {
    	this.maxRetryCount = retryCount;
    	retryTimeout = -1;
    }
    
    public void setMediaButtons(MediaButtonConfig config) {
    	mediaButtonConfig = config;
    }

    public Runnable alarmTask = new Runnable() {
		public void run() {
			startStreaming();
		}
	};
	
	public Runnable retryTask = new Runnable() {
		public void run() {
			startStreaming();
		}
	};
	
    /**
     * Sends MUTE straight to each listener without going through fireAudioEvent, so it is neither
     * filtered as a repeat nor stored in lastPlayerState; unMute works the same way.
     */
    public void mute() {
    	
        for (AudioEventListener audioEventListener : audioEventListeners) {
            audioEventListener.audioEventReceived(new AudioEvent(this, StreamingApplication.PlayerState.MUTE, AudioEvent.AudioType.LIVE));
        }
    }
    
    /**
     * NEXT always passes the repeat filter in fireAudioEvent, so two presses send two events;
     * PREVIOUS behaves the same.
     */
    public void nextStation() {
    	fireAudioEvent(StreamingApplication.PlayerState.NEXT);
    }
    
    @Override
    @SuppressWarnings("deprecation")
	public void onGainedAudioFocus() {
    	
		AudioFocus audioFocus = AudioFocus.Focused;

		if ((restartOnGainedAudioFocus && focusHandlingEnabled) || mutedByFocusLoss) {
			
			if (restartOnGainedAudioFocus && focusHandlingEnabled) {
				startStreaming();
				restartOnGainedAudioFocus = false;
			}
			
			if (mutedByFocusLoss) {
				unMute();
				mutedByFocusLoss = false;
			}
			
            refreshRemoteControls();
        }
    }
    
    @Override
    @SuppressWarnings("deprecation")
	public void onLostAudioFocus(boolean canDuck, boolean restart) {
        
    	final AudioFocus audioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        
        if (!mutedByFocusLoss && focusHandlingEnabled) {
            if (!canDuck) {
            	stopStreaming();
            	restartOnGainedAudioFocus = restart;
            } else {
            	mute();
                mutedByFocusLoss = true;
            }
        }
        
        try {

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                MediaSessionController.getInstance(MainApplication.getInstance()).setInactive();

	        } else {
	        	MediaButtonCompat.unregisterMediaButtonEventReceiverCompat(audioManager, remoteControlComponent);
	        	RemoteControlRegistry.unregisterRemoteControlClient(audioManager, remoteControl);
	        }
	        
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    public void previousStation() {
    	fireAudioEvent(StreamingApplication.PlayerState.PREVIOUS);
	}
	
	/**
	 * Parses the playlist at url only when none is cached or refresh is true, and a failed parse
	 * leaves the cache null so the next call parses again. Returns the entry's file with
	 * streamParams appended, or null when the playlist has no entry at index.
	 */
	public String resolveStreamUrl(String url, int index, boolean refresh) {
	    String resolvedUrl = null;
		
		if (streamPlaylist == null || refresh) {
			PlaylistParser parser = new PlaylistParser();
			boolean success = parser.parse(url);
			streamPlaylist = success ? parser : null;
		}
		
		if (streamPlaylist != null) {
			PlaylistEntry streamEntry = streamPlaylist.getStream(index);
			
			if (streamEntry != null) {
				
				if (streamParams != null) {
					resolvedUrl = streamEntry.file + streamParams;
				} else {
					resolvedUrl = streamEntry.file;
				}
			}
		}
		
		return resolvedUrl;
	}

	/**
	 * Posts one updateMetadataTask per non-null entry, each delayed by the time since that entry
	 * arrived; an entry received 4 s ago is posted 4000 ms out. Each run pops the head of the
	 * queue, so delivery follows queue order, not the post that fired.
	 */
	public void rescheduleMetadataUpdates() {

        if (metadataQueue == null) {
            return;
        }

        for (int i = 0; i < metadataQueue.size(); i++) {
            MetadataEntry metadataEntry = metadataQueue.get(i);

            if (metadataEntry != null) {
                handler.postDelayed(updateMetadataTask, new Date().getTime() - metadataEntry.receiveTime);
            }
        }
    }

	/**
	 * Matches only the becoming-noisy broadcast; refreshRemoteControls registers noisyReceiver
	 * with it.
	 */
	public IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	
	public void setBufferSize(int kb) {
		// not implemented
	}
	
	public enum AudioFocus { NoFocusNoDuck, NoFocusCanDuck, Focused }

	public enum PauseReason {
		UserRequest,  // paused by user request
		FocusLoss,    // paused because of audio focus loss
	};

	/**
	 * isPlaying treats only IDLE as not playing.
	 */
	public enum PlayMode {
		IDLE,
		BUFFERING,
		PLAYING,
		ERROR
	};
	
	/**
	 * Runs on the retry Timer's thread. While a pre-roll plays, it waits another retryDelay;
	 * otherwise it restores the 15000 ms delay and reconnects from scratch.
	 */
	public class RetryTask extends TimerTask {
    	@Override
    	public void run() {
    		if (preRollPlaying) {
    			cancelRetryTimer();
    			scheduleRetry();
    		} else {
	    		retryDelay = 15000;
	    		stopStreaming();
	    		connectToStream();
    		}
    	}
    }
	
	public void setBitRate(int minBitRate, int maxBitRate) {
		// not implemented
	}
	
	/**
	 * A null timer is skipped and exceptions are logged. The field is cleared in every case, so
	 * scheduleRetry starts with a new Timer.
	 */
	public void cancelRetryTimer() {
    	
    	try {
        	
    		if (retryTimer != null) {
    			retryTimer.cancel();
    		}
    		
        } catch (Exception e) {
    		IndexedHelpers.logErrorMessage(e, new StringBuilder("Exception: "));
    	}
    	
    	retryTimer = null;
    }
    
    public void clearAudioEventListeners() {
		audioEventListeners.clear();
	}

    @SuppressWarnings("Convert2Diamond")
	public ArrayList<MetadataEntry> metadataQueue;
    
    /**
     * Creates only the metadata queue and the listener list; service, context, locks and the
     * notification builder come from attachService.
     */
    public StreamingServiceBinder() {
        PauseReason pauseReason = PauseReason.UserRequest;
        AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    	this.notifier = getNotify();
        this.metadataQueue = new ArrayList<MetadataEntry>();
        audioEventListeners = new CopyOnWriteArrayList<>();
    }
    
    /**
     * Synchronised on this binder, so two concurrent calls cannot interleave their acquire and
     * release steps. The isHeld checks make a repeated call with the same value do nothing.
     */
    public void setWakeLocksHeld(final boolean play) {
    	
        synchronized (this) {
            if (play && !wakeLock.isHeld()) {
                wakeLock.acquire();
            } else if (!play && wakeLock.isHeld()) {
                wakeLock.release();
            }
            
            if (play && !wifiLock.isHeld()) {
                wifiLock.acquire();
            } else if (!play && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }
    
    @SuppressWarnings("deprecation")
	public void initNotification(Class<?> activity, String pkg, Bitmap iconBitmap) {
        this.notificationArtwork = iconBitmap;
        this.remoteControlNeedsUpdate = true;

	    notifier = notificationBuilder.setService(service).setMediaButtonConfig(mediaButtonConfig).build(service, activity);
	}

	@SuppressWarnings("deprecation")
    public void initNotification(Class<?> activity, String pkg, Bitmap iconBitmap, boolean useNewNotificationBehaviour, boolean showNewNotificationInForeground) {
        this.notificationArtwork = iconBitmap;
        this.remoteControlNeedsUpdate = true;

        notifier = notificationBuilder.setService(service).setMediaButtonConfig(mediaButtonConfig).setUseNewNotificationBehaviour(useNewNotificationBehaviour).setShowNewNotificationInForeground(showNewNotificationInForeground).build(service, activity);
    }

    @SuppressWarnings("deprecation")
    public void initNotification(Class<?> activity, String pkg, Bitmap iconBitmap, boolean useNewNotificationBehaviour) {
        this.notificationArtwork = iconBitmap;
        this.remoteControlNeedsUpdate = true;

        notifier = notificationBuilder.setService(service).setMediaButtonConfig(mediaButtonConfig).setUseNewNotificationBehaviour(useNewNotificationBehaviour).build(service, activity);
    }

	/**
	 * Gives the remote controls the launcher icon as default artwork and sets the component that
	 * receives media-button broadcasts below O. It needs context and service from attachService.
	 */
	public void initRemoteControl(@SuppressWarnings("rawtypes") Class remoteControlClass) {

        remoteControlArtwork = BitmapFactory.decodeResource(context.getResources(), Config.launcher);
        remoteControlNeedsUpdate = true;
        remoteControlComponent = new ComponentName(service, remoteControlClass);
    }
    
	public void rewind() {
		// not implemented
	}

	public void seekTo(int position) {
		// not implemented
	}
	
	public void forward() {
		// not implemented
	}

    public void forwardToLive() {
        // not implemented
    }

	/**
	 * Same scheme as setAlarmTimer, but sleepTask stops the stream.
	 */
	public void setSleepTimer(long delay) {
		
		handler.removeCallbacks(sleepTask);
		
		if (delay > 0) {
			handler.postDelayed(sleepTask, delay);
		}
	}
	
	public Runnable sleepTask = new Runnable() {

        public void run() {
            stopStreaming();
        }
    };

	/**
	 * Stores the ticker text and shows the notification while playing. When idle, the notification
	 * is cancelled and the ticker stays set for a later show.
	 */
	public void showNotification(String tickerText) {

        NotificationController notifier = this.getNotify();

        if (notifier == null) {
            return;
        }

        notifier.setTickerText(tickerText);

        if (isPlaying()) {
            notifier.showNotification();
        } else {
            notifier.cancel(NOTIFICATION_ID);
        }
	}

	/**
	 * Same as the form above but leaves the ticker text unchanged.
	 */
	public void showNotification() {

        NotificationController notifier = this.getNotify();

        if (notifier == null) {
            return;
        }

        if (isPlaying()) {
            notifier.showNotification();
        } else {
            notifier.cancel(NOTIFICATION_ID);
        }
	}
	
	public void startStreaming() {
		// not implemented
	}
	
	public void startStreaming(boolean showNotification) {
		// not implemented
	}

    /**
     * One shared instance, so the register in refreshRemoteControls and the unregister in
     * stopStreaming refer to the same object.
     */
    public NoisyReceiver noisyReceiver = new NoisyReceiver();

	public class NoisyReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context ctx, Intent intent) {
	        // Audio becoming noisy, such as headphones being unplugged, stops the stream instead
	        // of letting it play on the speaker.
	        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
	            stopStreaming();
	        }
	    }
	}

	/**
	 * Each step copes with having nothing to undo. Unregistering a receiver that is not
	 * registered, or calling with a null context, throws and is ignored. The pre-roll player is
	 * torn down and the retry timer cancelled last.
	 */
	public void stopStreaming() {

        try {
            context.unregisterReceiver(noisyReceiver);
        } catch (Exception ignored) {}

		try {
			handler.removeCallbacks(retryTask);
		} catch (Exception ignored) {}
		
        if (remoteControl!= null) {
        	remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
    	
        stopPreRoll();
        cancelRetryTimer();
	}
	
	public void unMute() {
		
        for (AudioEventListener audioEventListener : audioEventListeners) {
            audioEventListener.audioEventReceived(new AudioEvent(this, StreamingApplication.PlayerState.UNMUTE, AudioEvent.AudioType.LIVE));
        }
    }

    /**
     * Quartile progress of the current pre-roll. pollProgress advances it, and it returns to IDLE
     * when setup fails.
     */
    public StreamingApplication.PlayerState preRollState = StreamingApplication.PlayerState.IDLE;

    /**
     * Replaces any running pre-roll, signals BUFFERING, then silences the live stream by stopping
     * or muting it, as stopStreamDuringPreRoll selects.
     */
    public void startPreRoll() {

        String oldPreRollUrl = preRollUrl;

        if (preRollPlaying) {
            stopPreRoll();

            fireAudioEvent(StreamingApplication.PlayerState.PRE_ROLL_STOPPED);
        }

        preRollPlaying = true;

        if (listener != null) {
            listener.setState(StreamingApplication.PlayerState.BUFFERING);
        }

        fireAudioEvent(StreamingApplication.PlayerState.BUFFERING);

        if (stopStreamDuringPreRoll) {
            stopStreaming();
        } else {
            mute();
        }

        // stopPreRoll, reached directly above or through stopStreaming, sets preRollUrl to null,
        // so the URL saved at entry is put back before it is used as the data source.
        preRollUrl = oldPreRollUrl;

        // A fresh player for each pre-roll, and every listener receives this binder. prepareAsync
        // returns at once, and StreamingPreparedListener is called when the player is ready.
        final MediaPlayer mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnErrorListener(new ErrorListener(this));
        mediaPlayer.setOnInfoListener(new StreamingInfoListener(this));
        mediaPlayer.setOnBufferingUpdateListener(new BufferingUpdateListener2(this));
        mediaPlayer.setOnPreparedListener(new StreamingPreparedListener(this));
        mediaPlayer.setOnCompletionListener(new StreamingCompletionListener(this));

        // Stored before setup, so stopPreRoll can reach and release this player if setup throws.
        this.mediaPlayer = mediaPlayer;

        try {
            // A bad URL or setup failure drops the pre-roll and the live stream goes on, as in
            // ErrorListener.
            mediaPlayer.setDataSource(preRollUrl);
            this.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            IndexedHelpers.logErrorMessage(e, new StringBuilder("Exception: "));
            // Clearing preRollPlaying first makes stopPreRoll skip the STOPPED state it would
            // otherwise send. The live stream is restarted only if it was stopped for the
            // pre-roll.
            preRollPlaying = false;
            preRollState = StreamingApplication.PlayerState.IDLE;
            stopPreRoll();
            if (stopStreamDuringPreRoll) {
                startStreaming();
            }
        }
    }

    /**
     * Runs on every stopStreaming call, so PRE_ROLL_STOPPED and unMute go out even when no
     * pre-roll was active. The repeat filter drops PRE_ROLL_STOPPED when it was already the last
     * state.
     */
    public void stopPreRoll() {

        if (preRollPlaying) {
            if (listener != null) {
                listener.setState(StreamingApplication.PlayerState.STOPPED);
                fireAudioEvent(StreamingApplication.PlayerState.STOPPED);
            }
        }
        fireAudioEvent(StreamingApplication.PlayerState.PRE_ROLL_STOPPED);

        unMute();

        preRollPlaying = false;
        preRollUrl = null;

        // The field is cleared at once, and reset and release run on a new thread so the caller
        // does not wait on the player. release still runs if reset throws.
        final MediaPlayer player = mediaPlayer;
        if (player != null) {
            mediaPlayer = null;
            Thread thread = new Thread() {

                public void run() {
                    try {
                        player.reset();
                    } catch (Exception e) {
                        IndexedHelpers.logErrorMessage(e, new StringBuilder("Exception: "));
                    }
                    player.release();
                }
            };
            thread.start();
        }
    }

    /**
     * Sets the URL for the next startPreRoll and marks no pre-roll as playing.
     */
    public void setPreRollUrl(String url) {
        this.preRollUrl = url;
        this.preRollPlaying = false;
    }

    public void setStopStreamDuringPreRoll(boolean enable) {
        this.stopStreamDuringPreRoll = enable;
    }

    public void setMetadataOffset(int before, int after) {
    }

    public void setHighQualityOnMobileData(boolean highQualityOnMobileData) {
    }

    public void setUrlDecorationListener(UrlDecorator listener) {
        this.urlDecorationListener = listener;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setSelectedStream(String mediaUrl, String playingStation, String notificationLine2) {

	    this.playingStation = playingStation;
	    this.notificationLine1 = playingStation;
	    this.notificationLine2 = notificationLine2;
	    this.mediaUrl = mediaUrl;
	    this.streamIndex = 0;
	    this.streamPlaylist = null;
    }

    /**
     * Same reset as the shorter form, and it also replaces the fallback URL and the
     * main-or-fallback choice.
     */
    public void setSelectedStream(String mediaUrl, String fallbackMediaUrl, String playingStation, String notificationLine2, boolean useMainUrl) {

        this.playingStation = playingStation;
        this.notificationLine1 = playingStation;
        this.notificationLine2 = notificationLine2;
        this.mediaUrl = mediaUrl;
        this.fallbackMediaUrl = fallbackMediaUrl;
        this.useMainUrl = useMainUrl;

        this.streamIndex = 0;
        this.streamPlaylist = null;
    }

    public void setStreamParams(String params) {
        streamParams = params;
    }

    /**
     * Each updateNotification variant stores its values and, except the URL ones, sets
     * remoteControlNeedsUpdate so the next refreshRemoteControls resends them. The notifier is
     * updated at once if one was built.
     */
    public void updateNotification(String line1) {

        this.notificationLine1 = line1;
        this.remoteControlNeedsUpdate = true;

        if (notifier != null) {
            notifier.updateNotification(NOTIFICATION_ID, notificationSmallIcon, notificationArtwork, null, line1, notificationLine2, isPlaying(), showInForeground);
        }
    }

    public void updateNotification(int smallIcon, Bitmap largeIcon, String line1, String line2) {

        this.notificationSmallIcon = smallIcon;
        this.notificationArtwork = largeIcon;
        this.notificationLine1 = line1;
        this.notificationLine2 = line2;
        this.remoteControlNeedsUpdate = true;

        if (notifier != null) {
            notifier.updateNotification(NOTIFICATION_ID, smallIcon, largeIcon, null, line1, line2, isPlaying(), showInForeground);
        }
    }

    public void updateNotification(int smallIcon, Bitmap largeIcon) {

        this.notificationSmallIcon = smallIcon;
        this.notificationArtwork = largeIcon;
        this.remoteControlNeedsUpdate = true;

        if (notifier != null) {
            notifier.updateNotification(NOTIFICATION_ID, smallIcon, largeIcon, null, notificationLine1, notificationLine2, isPlaying(), showInForeground);
        }
    }

    public void updateNotification(int smallIcon, Bitmap artwork, String line1, String line2, String line3) {

        this.notificationSmallIcon = smallIcon;
        this.notificationArtwork = artwork;
        this.notificationLine1 = line1;
        this.notificationLine2 = line2;
        this.notificationLine3 = line3;
        this.remoteControlNeedsUpdate = true;

        if (notifier != null) {
            notifier.updateNotification(NOTIFICATION_ID, smallIcon, artwork, null, line1, line2, line3, isPlaying(), showInForeground);
        }
    }

    /**
     * The URL variants leave artwork handling to updateNotificationFromUrl, which sets the dirty
     * flag itself.
     */
    public void updateNotification(int smallIcon, String artworkUrl, String line1, String line2) {

        this.notificationSmallIcon = smallIcon;
        this.artworkUrl = artworkUrl;
        this.notificationLine1 = line1;
        this.notificationLine2 = line2;

        updateNotificationFromUrl();
    }

    public void updateNotification(int smallIcon, String artworkUrl, String line1, String line2, String line3) {

        this.notificationSmallIcon = smallIcon;
        this.artworkUrl = artworkUrl;
        this.notificationLine1 = line1;
        this.notificationLine2 = line2;
        this.notificationLine3 = line3;

        updateNotificationFromUrl();
    }

    /**
     * A memory-cache hit updates at once. On a miss, Glide loads a 72 by 72 bitmap and updates
     * when it arrives, without adding it to bitmapCache. An empty URL on a miss changes nothing,
     * and a null URL sends the notification with no artwork while notificationArtwork keeps its
     * old bitmap.
     */
    public void updateNotificationFromUrl() {

        if (artworkUrl != null) {

            final Bitmap cached = bitmapCache.getBitmapFromMemCache(artworkUrl);

            if (cached != null) {
                this.remoteControlNeedsUpdate = true;
                this.notificationArtwork = cached;

                if (notifier != null) {
                    notifier.updateNotification(NOTIFICATION_ID, notificationSmallIcon, cached, null, notificationLine1, notificationLine2, notificationLine3, isPlaying(), showInForeground);
                }

            } else {

                if (context != null && !AppUtils.isEmpty(artworkUrl)) {

                    // The raw CustomTarget receives an Object, cast back to Bitmap because the
                    // request used asBitmap.
                    Glide.with(context).asBitmap().load(artworkUrl).apply(new RequestOptions().override(72, 72)).into(new CustomTarget() {

                        @Override
                        public void onResourceReady(Object furture, Transition transition) {

                            Bitmap iconBitmap = ((Bitmap) furture);

                            remoteControlNeedsUpdate = true;
                            notificationArtwork = iconBitmap;

                            if (notifier != null) {
                                notifier.updateNotification(NOTIFICATION_ID, notificationSmallIcon, iconBitmap, null, notificationLine1, notificationLine2, notificationLine3, isPlaying(), showInForeground);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
                }
            }

        } else {

            this.remoteControlNeedsUpdate = true;

            if (notifier != null) {
                notifier.updateNotification(NOTIFICATION_ID, notificationSmallIcon, null, null, notificationLine1, notificationLine2, notificationLine3, isPlaying(), showInForeground);
            }
        }
    }

    public void updateRemoteControl(Bitmap image, String color, String line2) {

        // color is an Android colour string such as "#FF0000", and null gives 0, which is
        // transparent.
        int parsedColor = color != null ? Color.parseColor(color) : 0;

        if (parsedColor == 0) {
            parsedColor = Color.TRANSPARENT;
        }

        if (image != null) {

            try {

                // The image is stretched into a 288 by 162 band with 63 px above and below inside
                // a 288 px square, a 16:9 strip centred vertically.
                final RectF dest = new RectF(0, 63, 288, 225);
                final Bitmap processedImage = Bitmap.createBitmap(288, 288, image.getConfig());
                final Canvas canvas = new Canvas(processedImage);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(image, null, dest, null);

                // A second 288 px square is filled with the colour, and the letterboxed image is
                // drawn over it, so the colour shows above and below the band.
                final Bitmap processedBackground = Bitmap.createBitmap(288, 288, Bitmap.Config.ARGB_8888);
                final Canvas canvas2 = new Canvas(processedBackground);
                canvas2.drawColor(parsedColor);

                final Bitmap processed = Bitmap.createBitmap(processedImage.getWidth(), processedImage.getHeight(), processedImage.getConfig());

                final Canvas canvas3 = new Canvas(processed);
                canvas3.drawBitmap(processedBackground, new Matrix(), null);
                canvas3.drawBitmap(processedImage, 0, 0, null);

                this.remoteControlArtwork = processed;

            } catch (Exception e) {
                // Any drawing failure leaves the remote controls with no artwork.
                this.remoteControlArtwork = null;
            }

        } else {
            this.remoteControlArtwork = null;
        }

        // line2 also becomes the notification's second line before the refresh.
        this.notificationLine2 = line2;
        this.remoteControlNeedsUpdate = true;

        this.refreshRemoteControls();
    }

    /**
     * Scales the image to the target width and centres it vertically. A 500 by 250 image into 300
     * by 300 gives scale 0.6, a height of 150 and a 75 px shift down. An image taller than the
     * target after scaling gets a negative shift, so its top and bottom are cut off.
     */
    public void updateRemoteControl(Bitmap image, int width, int height) {

        try {

            final Bitmap processed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final float imageWidth = image.getWidth(), imageHeight = image.getHeight();

            final Canvas canvas = new Canvas(processed);
            final float scale = width / imageWidth;
            final float xTranslation = 0.0f, yTranslation = (height - imageHeight * scale) / 2.0f;

            final Matrix transformation = new Matrix();
            // preScale applies before postTranslate when points are mapped, so the image is scaled
            // first and then shifted.
            transformation.postTranslate(xTranslation, yTranslation);
            transformation.preScale(scale, scale);

            final Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(image, transformation, paint);

            this.remoteControlArtwork = processed;

        } catch (Exception e) {
            // On any failure, such as a null image, the launcher icon is used instead.
            remoteControlArtwork = BitmapFactory.decodeResource(context.getResources(), Config.launcher);
        }

        // Marks the artwork for sending but leaves the refresh to a later refreshRemoteControls
        // call.
        remoteControlNeedsUpdate = true;
    }

    /**
     * With corners, the image goes into the same 288 by 162 band on a transparent square as the
     * colour variant; without, it is used as given. The remote controls are refreshed at once.
     */
    public void updateRemoteControl(Bitmap image, boolean corners) {

        try {

            if (corners) {

                final RectF dest = new RectF(0, 63, 288, 225);
                final Bitmap processed = Bitmap.createBitmap(288, 288, image.getConfig());
                final Canvas canvas = new Canvas(processed);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(image, null, dest, null);
                this.remoteControlArtwork = processed;

            } else {
                this.remoteControlArtwork = image;
            }

        } catch (Exception e) {
            remoteControlArtwork = BitmapFactory.decodeResource(context.getResources(), Config.launcher);
        }

        remoteControlNeedsUpdate = true;
        refreshRemoteControls();
    }

    /**
     * A cache hit only marks the artwork for the next refresh. A Glide load refreshes the remote
     * controls itself when the 72 by 72 bitmap arrives, and an empty URL on a miss does nothing.
     */
    public void updateRemoteControl(String url) {

        Bitmap image = bitmapCache.getBitmapFromMemCache(url);

        if (image != null) {
            remoteControlArtwork = image;
            remoteControlNeedsUpdate = true;

        } else {

            if (context != null && !AppUtils.isEmpty(url)) {

                Glide.with(context).asBitmap().load(url).apply(new RequestOptions().override(72, 72)).into(new CustomTarget() {

                    @Override
                    public void onResourceReady(Object furture, Transition transition) {

                        Bitmap image = ((Bitmap) furture);

                        remoteControlNeedsUpdate = true;
                        remoteControlArtwork = image;
                        refreshRemoteControls();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }
        }
    }

    public void updateNotification(int smallIcon, String artworkUrl) {

        this.notificationSmallIcon = smallIcon;
        this.artworkUrl = artworkUrl;

        updateNotificationFromUrl();
    }

    /**
     * Needs context from attachService; the decoded resource is sent on the next refresh.
     */
    public void updateRemoteControl(int artworkResource) {

        remoteControlArtwork = BitmapFactory.decodeResource(context.getResources(), artworkResource);
        remoteControlNeedsUpdate = true;
    }

    /**
     * Resends the stored icon, artwork and first two lines, and marks the remote controls for
     * update.
     */
    public void updateNotification() {

        this.remoteControlNeedsUpdate = true;

        if (notifier != null) {
            notifier.updateNotification(NOTIFICATION_ID, notificationSmallIcon, notificationArtwork, null, notificationLine1, notificationLine2, isPlaying(), showInForeground);
        }
    }

    public void fireAudioEvent(StreamingApplication.PlayerState state) {
        fireAudioEvent(state, null);
    }

    /**
     * Drops a state equal to the last one sent, except PROGRESS, NEXT and PREVIOUS, which may
     * repeat. For example, BUFFERING, BUFFERING, PLAYING reaches listeners as BUFFERING, PLAYING,
     * and the data bundle of a dropped event is lost.
     */
    public void fireAudioEvent(StreamingApplication.PlayerState state, Bundle data) {

        if (lastPlayerState != state || state == StreamingApplication.PlayerState.PROGRESS || state == StreamingApplication.PlayerState.NEXT || state == StreamingApplication.PlayerState.PREVIOUS) {

            lastPlayerState = state;

            final AudioEvent audioEvent = new AudioEvent(this, state, getAudioType(), data);

            for (AudioEventListener audioEventListener : audioEventListeners) {
                audioEventListener.audioEventReceived(audioEvent);
            }
        }
    }

    /**
     * Metadata events always go out and leave lastPlayerState untouched, so a state sent before
     * and after one is still treated as a repeat.
     */
    public void fireMetadataEvent(Bundle data) {

        AudioEvent audioEvent = new AudioEvent(this, StreamingApplication.PlayerState.METADATA, getAudioType(), data);
        for (AudioEventListener audioEventListener : audioEventListeners) {
            audioEventListener.audioEventReceived(audioEvent);
        }
    }

    /**
     * Duplicates, judged by equals, are ignored, so a listener registered twice is called once.
     */
    public void addAudioEventListener(AudioEventListener audioEventListener) {
        if (!audioEventListeners.contains(audioEventListener)) {
            audioEventListeners.add(audioEventListener);
        }
    }

    /**
     * The one-argument form gives the main and fallback URLs the same type.
     */
    public void setMimeType(String fallbackMimeType) {
        this.mimeType = fallbackMimeType;
        this.fallbackMimeType = fallbackMimeType;
    }

    public void setMimeType(String mimeType, String fallbackMimeType) {
        this.mimeType = mimeType;
        this.fallbackMimeType = fallbackMimeType;
    }

    public void setMinimalNotifications(boolean minimalNotifications) {
        this.minimalNotifications = minimalNotifications;
    }

    public void setNotificationBuilder(NotificationBuilder value) {
    	this.notificationBuilder = value;
    }

    public void setPreRollListener(ProgressPercentListener preRollListener) {
        this.preRollListener = preRollListener;
    }

    /**
     * Switches to time mode by turning the count check off. A negative timeout here leaves both
     * modes off, and connectToStream then never retries.
     */
    public void setRetryTimeout(int retryTimeout) {

        this.retryTimeout = retryTimeout;
        this.maxRetryCount = -1;
    }

    @Override
    public void onLiveUrlDecorated(String msg) {
    }

    @Override
    public void onOnDemandUrlDecorated(String msg) {
    }
}
