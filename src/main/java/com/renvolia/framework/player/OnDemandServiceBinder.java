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
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bumptech.glide.Glide;
import com.renvolia.framework.controller.MainApplication;

import app.util.IndexedHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

import pk.AppUtils;
import app.media.BitmapCache;
import app.media.Logger;
import app.media.MediaSessionController;

import notification.NotificationController;
import notification.PlayerNotification;

import com.bumptech.glide.request.RequestOptions;

import app.playback.AudioEventListener;
import app.playback.BufferingListenerStub;
import app.playback.CallStateListener;
import app.playback.MediaButtonCompat;
import app.playback.MediaButtonConfig;
import app.playback.OnDemandBinderRunnable;
import app.playback.OnDemandCompletionListener;
import app.playback.OnDemandInfoDatabase;
import app.playback.PlayerErrorListener;
import app.playback.PlayerListener;
import app.playback.ProgressPercentListener;
import app.playback.RemoteControlRegistry;
import app.playback.StreamingProgressView;
import app.playback.UrlDecorationListener;
import app.playback.UrlDecorator;

import res.R;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

/**
 * Binder to the on-demand streaming service.
 */
public class OnDemandServiceBinder extends Binder implements PlayerListener, UrlDecorationListener {

    /**
     * Static, so a single OkHttpClient is shared by all instances of this class rather than one
     * per binder.
     */
    public static final OkHttpClient logger = new OkHttpClient();

    /**
     * Custom user agent.
     */
    public String userAgent = null;

    /**
     * Current playlist index for playlist
     */
    public int currentPlaylistIdx;
    /**
     * Context of this binder.
     */
    public Context context;
    /**
     * Listener to display progress etc.
     */
    public StreamingProgressView listener;
    /**
     * Progress listener
     */
    public ProgressPercentListener preRollListener;
    /**
     * Media Player
     */
    public MediaPlayer mediaPlayer;

    /**
     * Store of saved per-item playback info, looked up by item id. It is set in attach, and
     * getOnDemandInfo and clearOnDemandInfo treat null as no info.
     */
    public OnDemandInfoDatabase infoManager;

    /**
     * Shared cache from BitmapCache.getInstance(), set in attach. Its memory cache is checked
     * before any Glide load in updateNotificationFromUrl and updateRemoteControl(String).
     */
    public BitmapCache imageCache;

    public boolean parseShoutcastMetaData = true;

    /**
     * Streaming progress update handler.
     */
    public Handler handler = new Handler();

    /**
     * Playlist to loop through
     */
    public ArrayList<OnDemandItem> playlist = null;
    /**
     * Playlist is allowed to loop
     */
    public boolean playlistLoop = false;
    /**
     * Current player state
     */
    public StreamingApplication.PlayerState state = StreamingApplication.PlayerState.IDLE;
    /**
     * Internal play state
     */
    @SuppressWarnings("unused")
    public enum PlayMode {IDLE, BUFFERING, PLAYING, ERROR}

    /**
     * Last state sent to the audio event listeners
     */
    public StreamingApplication.PlayerState playerState;
    /**
     * Keep alive the service
     */
    public boolean keepAlive = false;
    /**
     * Requested stream idx
     */
    public int requestedIdx = -1;
    /**
     * Playback thread.
     */
    public volatile Thread playbackThread;
    /**
     * Wake lock to keep the device awake
     */
    public static PowerManager.WakeLock wakeLock = null;
    /**
     * Wake lock tag
     */
    public static final String WAKE_LOCK_NAME = "AimWakeLock";
    /**
     * WiFi lock
     */
    public static WifiManager.WifiLock wifiLock = null;
    /**
     * WiFi Lock tag
     */
    public static final String WIFI_LOCK_NAME = "AimWifiLock";
    /**
     * Service context
     */
    public Service service;

    /**
     * Is notification minimal or normal?
     */
    public boolean minimalNotifications = false;
    /**
     * Telephony manager for call state changes.
     */
    public TelephonyManager telephonyManager;
    /**
     * Current notification displayed.
     */
    public NotificationController notify = null;
    /**
     * Audio Manager to request for focus, etc.
     */
    public AudioManager audioManager = null;
    /**
     * Notification ID to update progress.
     */
    public final static int NOTIFICATION_ID = 12345678;
    /**
     * Current notification icon resource
     */
    public int notificationIcon = R.drawable.status;
    /**
     * Current notification bitmap
     */
    public Bitmap notificationBitmap = null;
    /**
     * Current notification image url
     */
    public String imageUrl = null;
    /**
     * Current notification title
     * and description.
     */
    public String title = null, description = null, subtitle = null;
    /**
     * Indicates whether to restart playback when we gain
     * back audio focus after a loss.
     */
    public boolean restartOnGainedAudioFocus = false;
    /**
     * Are they shuffling streams?
     */
    public boolean shuffle = false;
    /**
     * Random
     */
    public Random random = new Random();
    /**
     * Shuffle
     */
    public ArrayList<Integer> shuffleHistory = new ArrayList<>();

    /*
     * REMOTE CLIENT CONTROL RELATED VARIABLES.
     */
    /**
     * Remote control wrapper
     */
    public RemoteControlWrapper remoteControlClient;
    /**
     * Remote control component name
     */
    public ComponentName mediaButtonComponent;
    /**
     * Remote control artwork
     */
    public Bitmap remoteArtwork;

    /*
     * URL DECORATION
     */
    public UrlDecorator urlDecorationListener = null;

    public static boolean useNewNotificationBehaviour = false;
    /**
     * Static switch shared by all instances and read by both focus callbacks. When false, focus
     * changes neither pause nor resume playback, but onLostAudioFocus still deactivates the
     * session or unregisters the media button.
     */
    public static boolean focusHandlingEnabled = true;
    /**
     * Static switch checked first in updateRemoteControlClientCompat. When false, that method
     * updates neither the legacy client nor the media session.
     */
    public static boolean remoteControlRefreshEnabled = true;
    /**
     * When false, artwork is left out of both the remote control metadata and the MediaSession
     * metadata. Titles and descriptions are still sent.
     */
    public boolean applyImageToRemoteControl = true;

    /**
     * Created in attach and replaceable through setNotificationBuilder. The initNotification
     * overloads configure it with the service and mediaButtonConfig and build notify from it.
     */
    public PlayerNotification.NotificationBuilder notificationBuilder;
    /**
     * Button layout handed to the notification builder. It is read when initNotification runs, so
     * setMediaButtons has to be called before then to take effect.
     */
    public MediaButtonConfig mediaButtonConfig;


    // Do we have current audio focus?
    public enum AudioFocus { NoFocusNoDuck, NoFocusCanDuck, Focused }
    public enum PauseReason { UserRequest, FocusLoss }

    /**
     * Intent to do things when they plug in/remove the audio.
     */
    public IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Broadcastreceiver to do things when they plug in/remove the audio.
     */
    public AudioNoisyReceiver noisyReceiver = new AudioNoisyReceiver();

    /**
     * Creates an unconfigured binder. attach(Service) supplies the context, managers and locks
     * before the playback methods can use them.
     */
    public OnDemandServiceBinder() {
        super();
    }

    public void addAudioEventListener(AudioEventListener audioEventListener) {
        // A listener already in the list is not added again, so a listener registered twice still
        // gets one callback per event.
        if (!audioEventListeners.contains(audioEventListener)) {
            audioEventListeners.add(audioEventListener);
        }
    }

    /**
     * Binds this binder to its service and prepares the system resources that the other methods
     * reach through fields. Call it before startStreaming, initRemoteControl or the notification
     * methods, which dereference context, service or audioManager.
     */
    public void attach(Service service) {
        // Cache service
        this.service = service;
        // Cache context
        this.context = service.getApplicationContext();
        Logger.e("initPhoneStateListener ()");

        // Init Audio-Focus related things
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state changes are routed to a CallStateListener built around this binder. A new
        // listener is registered on each attach call.
        CallStateListener phoneListener = new CallStateListener(this);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Create wifi lock
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The locks live in static fields, so an attach on another instance replaces the lock
        // objects. Without reference counting, one release undoes any number of acquires.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_NAME);
        // Disable reference counting
        wifiLock.setReferenceCounted(false);

        // Init notification builder
        notificationBuilder = new PlayerNotification.NotificationBuilder();

        // Init device wake lock
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. It is only created
        // here, not acquired.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_NAME);

        // On demand
        infoManager = OnDemandInfoDatabase.getInstance(context);
        // Opens the singleton database so that getOnDemandInfo and isPlayedPast can query saved
        // positions as soon as attach returns.
        infoManager.openDb();
        // Bitmap cache for loading art work
        imageCache = BitmapCache.getInstance();
    }

    public void clean() {
        // Redundant method
    }

    /**
     * Before attach, infoManager is null and this does nothing.
     */
    public void clearOnDemandInfo() {
        if (infoManager != null) {
            infoManager.reset();
        }
    }

    public void forward() {
        // The target is the current position plus forwardSeekMs, which defaults to 5 * 60 * 1000 =
        // 300000 ms.
        long newPos = getPosition() + forwardSeekMs;
        // If the target reaches or passes getDuration(), the seek is replaced by a move to the
        // next playlist item. For example, position 100000 with duration 350000 gives a target of
        // 400000, so next() runs.
        if (newPos < getDuration()) {
            seekTo((int) newPos);
        } else {
            next();
        }
    }

    public int getCurrentPlaylistIdx() {
        return currentPlaylistIdx;
    }

    public StreamingProgressView getListener() {
        return listener;
    }

    public int getDuration() {
        return 0;
    }

    public String getMediaURL() {
        OnDemandItem stream;
        stream = playlist.get(currentPlaylistIdx);
        // The choice is made by network type at call time: hqUrl on Wi-Fi or LAN as judged by
        // AppUtils, lqUrl otherwise. setSelectedStream fills both fields with the same URL, so the
        // choice only matters for items supplied through setSelectedStreamList. Needs a playlist
        // and an in-range currentPlaylistIdx.
        if (AppUtils.isNetworkWiFiOrLan(service)) {
            return stream.hqUrl;
        } else {
            return stream.lqUrl;
        }

    }

    public PlayerNotification.NotificationBuilder getNotificationBuilder() {
        return notificationBuilder;
    }

    /**
     * Starts from the item that is current now.
     */
    public int getOnDemandNextPlaylistIdx() {
        return getOnDemandNextPlaylistIdx(currentPlaylistIdx);
    }

    /**
     * Returns the index that follows from, or -1 when there is no playlist or no next item.
     */
    public int getOnDemandNextPlaylistIdx(int from) {

        if (playlist == null) {
            return -1;
        }
        if (shuffle) {
            // In shuffle mode, from is pushed onto the front of shuffleHistory so that
            // getOnDemandPreviousPlaylistIdx can pop it back. Neither ignorePlayed nor
            // playlistLoop is consulted on this path.
            shuffleHistory.add(0, from);
            int nextIdx = random.nextInt(playlist.size());
            // A draw equal to from is redrawn once, and the second draw is kept whatever it is, so
            // a repeat is still possible. A one-item playlist returns 0 both times.
            if (nextIdx == from) {
                //... again in the unlikely case we end up with the same one
                nextIdx = random.nextInt(playlist.size());
            }
            return nextIdx;

        } else {

            int newIdx = -1;
            // Sequential step with 4 items: from 1 gives 2, and from 3 gives 0 when playlistLoop
            // is set and -1 otherwise.
            if (from < playlist.size() - 1) {
                //... first we check if there's another item in this list
                newIdx = from + 1;
            } else if (playlistLoop && from == playlist.size() - 1) {
                //... otherwise we call looping to take us to the first if needed
                newIdx = 0;
            }
            //... don't return the already selected idx
            if (newIdx == currentPlaylistIdx) {
                // A wrap back to the current item counts as no next item. For example, a looping
                // one-item list turns from 0 into 0, which equals currentPlaylistIdx and becomes
                // -1. The same check ends the recursive skip over played items below once it
                // circles back to the current index.
                newIdx = -1;
            }
            //... is this the next one now already played past?
            if (newIdx != -1 && ignorePlayed && isPlayedPast(newIdx)) {
                //... is played, look for the next one
                return getOnDemandNextPlaylistIdx(newIdx);
            }
            //... for end of rotation or played check
            return newIdx;
        }
    }

    /**
     * Starts from the item that is current now.
     */
    public int getOnDemandPreviousPlaylistIdx() {
        return getOnDemandPreviousPlaylistIdx(currentPlaylistIdx);
    }

    public int getOnDemandPreviousPlaylistIdx(int from) {

        if (playlist == null) {
            return -1;
        }
        if (shuffle && shuffleHistory.size() > 0) {
            // Shuffle mode walks back through shuffleHistory, most recent first, removing each
            // entry as it is returned. With an empty history, the sequential rules below apply
            // even while shuffling.
            return shuffleHistory.remove(0);
        } else {
            int newIdx = -1;
            // With 4 items, from 2 gives 1, and from 0 gives 3 when playlistLoop is set and -1
            // otherwise.
            if (from > 0) {
                //... first we check if there's another item in this list
                newIdx = from - 1;
            } else if (playlistLoop && from == 0) {
                //... otherwise we call looping to take us to the last if needed
                newIdx = playlist.size() - 1;
            }
            //... don't return the already selected idx
            if (newIdx == currentPlaylistIdx) {
                // As in the forward direction, landing on the current index yields -1. This also
                // stops the backward skip over played items after a full loop.
                newIdx = -1;
            }
            //... is this the previous one now already played past?
            if (newIdx != -1 && ignorePlayed && isPlayedPast(newIdx)) {
                //... is played, look for the previous one
                return getOnDemandPreviousPlaylistIdx(newIdx);
            }
            //... for end of rotation or played check
            return newIdx;
        }
    }

    public Service getOnDemandService() {
        return this.service;
    }

    /**
     * Returns null when infoManager has not been set. Otherwise it returns whatever the store
     * returns for that id.
     */
    public OnDemandInfo getOnDemandInfo(String id) {
        if (infoManager != null) {
            return infoManager.getOnDemandInfo(id);
        }
        return null;
    }

    public NotificationController getNotify() {
        return notify;
    }

    public int getPosition() {
        return 0;
    }

    /**
     * Needs a non-null playlist and an in-range currentPlaylistIdx.
     */
    public OnDemandItem getSelectedStream() {
        return playlist.get(currentPlaylistIdx);
    }

    public StreamingApplication.PlayerState getState() {
        return state;
    }

    public String getUserAgent() {
        // A null or empty custom agent falls back to the system property http.agent.
        if (userAgent == null || userAgent.length() == 0) {
            return System.getProperty("http.agent");
        } else {
            return userAgent;
        }
    }

    public void hideNotification() {

        NotificationController notify = getNotify();
        // Cancels using NOTIFICATION_ID, the same id that the updateNotification calls in this
        // class post under.
        if (notify != null) {
            notify.cancel(NOTIFICATION_ID);
        }
    }

    public void initNotification(Class<?> returnClass, String iconResource, Bitmap image) {
        // Returns without building when there is no builder. The two overloads below assume
        // notificationBuilder is set.
        if (notificationBuilder == null) {
            return;
        }
        notificationBitmap = image;
        // The builder gets the service and the current mediaButtonConfig before building. The
        // image argument is only stored for later notification updates.
        notify = notificationBuilder.setService(service).setMediaButtonConfig(mediaButtonConfig).build(service, returnClass);

        // Set ON-DEMAND mode
        notify.setOnDemand(true);
    }

    public void initNotification(Class<?> returnClass, String iconResource, Bitmap image, boolean showOnLocked) {

        notificationBitmap = image;
        // showOnLocked is forwarded to the builder as setUseNewNotificationBehaviour.
        notify = notificationBuilder.setService(service).setMediaButtonConfig(mediaButtonConfig).setUseNewNotificationBehaviour(showOnLocked).build(service, returnClass);

        // Set ON-DEMAND mode
        notify.setOnDemand(true);

    }

    public void initNotification(Class<?> returnClass, String iconResource, Bitmap image, boolean showOnLocked, boolean showInForeground) {

        notificationBitmap = image;
        // Also passes showInForeground to the builder's foreground setting.
        notify = notificationBuilder.setService(service).setMediaButtonConfig(mediaButtonConfig).setUseNewNotificationBehaviour(showOnLocked).setShowNewNotificationInForeground(showInForeground).build(service, returnClass);

        // Set ON-DEMAND mode
        notify.setOnDemand(true);

    }

    public void initRemoteControl(Class cls) {

        // The launcher drawable serves as the default artwork until an updateRemoteControl
        // overload replaces it.
        remoteArtwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher);
        // Media button intents target this component. registerMediaButton and the pre-O unregister
        // in onLostAudioFocus use it, so this has to run before them.
        mediaButtonComponent = new ComponentName(service, cls);
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Has the item at the given playlist index been played past the played percentage?
     */
    public final boolean isPlayedPast(int idx) {
        // Looks up saved progress by the item's id. An item with no saved info counts as unplayed.
        OnDemandInfo onDemandInfo = getOnDemandInfo(playlist.get(idx).id);
        boolean played = false;
        if (onDemandInfo != null) {
            try {
                // Percent played is compared with playedPercent, which defaults to 90. For
                // example, position 540 and duration 600 give 540 * 100 / 600 = 90, which counts
                // as played. Any exception thrown while computing leaves the result false.
                if (onDemandInfo.position * 100 / onDemandInfo.duration >= playedPercent) {
                    played = true;
                }
            } catch (Exception e) {
                // Ignored
            }
        }
        return played;
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isPreRollPlaying() {
        return preRollPlaying;
    }

    public void mute() {
    }

    public void next() {
        // Advances only when a next index exists. At the end of a non-looping list nothing changes
        // and no event is sent.
        int newPlaylistIdx = getOnDemandNextPlaylistIdx();
        if (newPlaylistIdx > -1) {
            currentPlaylistIdx = newPlaylistIdx;

            // NEXT is followed by STOPPED. Since the second state differs from the first,
            // notifyAudioEvent does not drop it as a repeat. Streaming then restarts at the new
            // index.
            notifyAudioEvent(StreamingApplication.PlayerState.NEXT, null);
            notifyAudioEvent(StreamingApplication.PlayerState.STOPPED, null);
            startStreaming();
        }
    }

    /**
     * Records requestedIdx, then advances as next() does.
     */
    public void next(int requestedIdx) {
        this.requestedIdx = requestedIdx;
        next();
    }

    public void notifyAudioEvent(StreamingApplication.PlayerState playerState, Bundle eventBundle) {
        // Drops an event equal to the last broadcast state, except PROGRESS, which passes every
        // time. For example, STOPPED, STOPPED, PLAYING delivers only STOPPED and PLAYING.
        // playerState is updated before dispatch.
        if (this.playerState != playerState || playerState == StreamingApplication.PlayerState.PROGRESS) {
            this.playerState = playerState;
            // A single AudioEvent, tagged ON_DEMAND, is shared by all listeners for this call.
            AudioEvent audioEvent = new AudioEvent(this, playerState, AudioEvent.AudioType.ON_DEMAND, eventBundle);
            // The loop runs over a copy-on-write snapshot, so a listener may add or remove
            // listeners inside audioEventReceived without breaking it. Such changes apply from the
            // next event.
            for (AudioEventListener listener : audioEventListeners) {
                listener.audioEventReceived(audioEvent);
            }
        }
    }

    /**
     * Event handler for when audio becomes noisy.
     */
    public class AudioNoisyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Reacts solely to the becoming-noisy broadcast, which the platform sends when output
            // is about to move to the speaker, for example when headphones are unplugged.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Skipped when already paused or not playing, so an unplug while paused does not
                // call pauseResumeStreaming.
                if (!paused && isPlaying()) {
                    // Pause the streaming
                    try {
                        // Exceptions from pauseResumeStreaming are swallowed so the receiver
                        // returns normally.
                        pauseResumeStreaming();
                    } catch (Exception e) {
                    }
                }
            }
        }

    }

    public boolean onDemandListenerIsNull() {
        return listener == null;
    }

    @Override
    public void onGainedAudioFocus() {

        // Resumes only when the earlier loss set restartOnGainedAudioFocus, playback reports
        // playing, and focus handling is enabled. The flag is cleared inside this branch so a
        // later gain does not resume again.
        if (this.isPlaying() && restartOnGainedAudioFocus && focusHandlingEnabled) {
            // Resume the streaming if it was paused
            if (this.isPaused()) {
                pauseResumeStreaming();
            }
            restartOnGainedAudioFocus = false;
        }
        // always refresh remote control
        if (playlist != null) {
            // The bounds check guards against a playlist shortened since the index was set. The
            // remote control and media session then get the current item's text and remoteArtwork.
            if (currentPlaylistIdx < playlist.size()) {
                OnDemandItem stream;
                stream = playlist.get(currentPlaylistIdx);
                updateRemoteControlClientCompat(stream.title, stream.description, remoteArtwork);
            }
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck, boolean fromPhone) {

        // Only a loss that forbids ducking pauses playback, and a duckable loss keeps playing.
        // fromPhone decides whether onGainedAudioFocus will resume later.
        if (!canDuck && this.isPlaying() && focusHandlingEnabled) {
            if (!this.isPaused()) {
                pauseResumeStreaming();
            }
            // Remember whether to restart once focus is regained
            restartOnGainedAudioFocus = fromPhone;
        }
        // Whatever the kind of loss, the media session is set inactive on Android O and later.
        // Below O, the media button receiver and remote control client are unregistered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MediaSessionController.getInstance(MainApplication.getInstance()).setInactive();
        } else {
            MediaButtonCompat.unregisterMediaButtonEventReceiverCompat(audioManager, mediaButtonComponent);
            RemoteControlRegistry.unregisterRemoteControlClient(audioManager, remoteControlClient);
        }

    }

    /**
     * Pause
     */
    public void pause() {

        // Manages focus
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below Android O, the media button and remote control client are registered again.
            // From O on, the media session is republished from the title and description fields
            // and remoteArtwork.
            registerMediaButton();
        } else {
            updateMediaSession(this.title, description, remoteArtwork);
        }
    }

    public void pauseResumeStreaming() {

        // Manages focus
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Same version split as pause().
            registerMediaButton();
        } else {
            updateMediaSession(this.title, description, remoteArtwork);
        }
    }

    public void previous() {
        // Mirrors next(): moves back only when a previous index exists, then sends PREVIOUS and
        // STOPPED and restarts streaming.
        int newPlaylistIdx = getOnDemandPreviousPlaylistIdx();
        if (newPlaylistIdx > -1) {
            currentPlaylistIdx = newPlaylistIdx;

            notifyAudioEvent(StreamingApplication.PlayerState.PREVIOUS, null);
            notifyAudioEvent(StreamingApplication.PlayerState.STOPPED, null);
            startStreaming();
        }
    }

    /**
     * Records requestedIdx, then moves back as previous() does.
     */
    public void previous(int requestedIdx) {
        this.requestedIdx = requestedIdx;
        previous();
    }

    public void refreshRemotControl() {
        if (playlist != null) {
            // The remote control gets the playlist item's title and description. The media session
            // gets the title and description fields last set by the notification methods.
            if (currentPlaylistIdx < playlist.size()) {
                OnDemandItem stream;
                stream = playlist.get(currentPlaylistIdx);
                // Update remote control label
                updateRemoteControlClientCompat(stream.title, stream.description, remoteArtwork);
                // Update mediasession compat metadata
                updateMediaSession(this.title, description, remoteArtwork);
            }
        }
    }

    public final void registerMediaButton() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(mediaButtonComponent);
        // Broadcast PendingIntent with request code 0 and no flags, aimed at mediaButtonComponent,
        // which initRemoteControl must have set.
        PendingIntent pending = PendingIntent.getBroadcast(service, 0, intent, 0);
        // Each call creates a fresh RemoteControlWrapper and registers it, replacing the reference
        // held in remoteControlClient.
        remoteControlClient = new RemoteControlWrapper(pending);
        // The media button receiver is registered before the client that wraps the same pending
        // intent.
        MediaButtonCompat.registerMediaButtonEventReceiverCompat(audioManager, mediaButtonComponent);
        RemoteControlRegistry.registerRemoteControlClient(audioManager, remoteControlClient);
        // Flag available controls: previous, play/pause and next
        remoteControlClient.setTransportControlFlags(137);

    }

    public void removeAudioEventListener(AudioEventListener audioEventListener) {
        audioEventListeners.remove(audioEventListener);
    }

    /**
     * Same version split as pause().
     */
    public void resume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            registerMediaButton();
        } else {
            updateMediaSession(this.title, description, remoteArtwork);
        }
    }

    public void rewind() {
        // For example, position 10000 with the default rewindSeekMs of 15000 gives -5000, which is
        // clamped to 0 below.
        long newPos = getPosition() - rewindSeekMs;
        if (newPos > 0) {
            seekTo((int) newPos);
        } else {
            seekTo(0);
        }
    }

    public void seekTo(int i) {
        int currentPosition = getPosition();
        // Compares the target with getPosition() to broadcast SEEK_BACKWARD or SEEK_FORWARD. A
        // target equal to the current position sends no event.
        if (i < currentPosition) {
            notifyAudioEvent(StreamingApplication.PlayerState.SEEK_BACKWARD, null);
        } else if (i > currentPosition) {
            notifyAudioEvent(StreamingApplication.PlayerState.SEEK_FORWARD, null);
        }
    }

    /**
     * Set whether artwork is applied to the remote control and media session
     *
     * @param applyImage should the artwork be applied or not
     */
    public void setApplyImageToRemoteControl(boolean applyImage) {
        this.applyImageToRemoteControl = applyImage;
    }

    public void setCurrentPlaylistIdx(int currentPlaylistIdx) {
        // Ignored when there is no playlist, when the index is unchanged, or when it is at or past
        // the end.
        if (playlist != null && this.currentPlaylistIdx != currentPlaylistIdx && currentPlaylistIdx < playlist.size()) {
            this.currentPlaylistIdx = currentPlaylistIdx;
            // STOPPED is broadcast only when something is playing, and then the new item starts
            // streaming.
            if (isPlaying()) {
                notifyAudioEvent(StreamingApplication.PlayerState.STOPPED, null);
            }
            startStreaming();
        }
    }

    /**
     * Forward jump in milliseconds; the default 5 * 60 * 1000 = 300000 is five minutes.
     */
    public int forwardSeekMs = 5 * 60 * 1000;

    /**
     * Set the forward seek duration, uses milliseconds.
     *
     * @param durationMs duration of forward seek in milliseconds
     */
    public void setForwardSeekDuration(int durationMs) {
        forwardSeekMs = durationMs;
    }

    public void setListener(StreamingProgressView listener) {
        this.listener = listener;
    }

    public void setMediaButtons(MediaButtonConfig config) {
        mediaButtonConfig = config;
    }

    public void setMinimalNotifications(boolean minimalNotifications) {
        this.minimalNotifications = minimalNotifications;
    }

    public void setNotificationBuilder(PlayerNotification.NotificationBuilder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
    }

    /**
     * When true, sequential navigation skips items whose saved progress is at or above
     * playedPercent. Shuffle picks ignore it.
     */
    public boolean ignorePlayed = false;
    /**
     * Threshold in percent for isPlayedPast. The comparison is >=, so with 90 an item at exactly
     * 90 percent counts as played.
     */
    public int playedPercent = 90;

    /**
     * Skip items which have been played past the given percentage when moving through the playlist.
     *
     * @param playedPercent percentage played at which to mark as 'played'
     */
    public void setOnDemandIgnorePlayed(boolean ignorePlayed, int playedPercent) {
        this.ignorePlayed = ignorePlayed;
        this.playedPercent = playedPercent;
    }

    /**
     * Set the pre-roll listener
     *
     * @param preRollListener
     */
    public void setPreRollListener(ProgressPercentListener preRollListener) {
        this.preRollListener = preRollListener;
    }

    /**
     * Set the url of a pre-roll stream to play initially.
     *
     * @param preRollUrl the url of the pre-roll asset
     */
    public void setPreRollUrl(String preRollUrl) {
        // Setting a new URL resets the playing flag. A player still held is stopped by the next
        // startPreRoll.
        this.preRollUrl = preRollUrl;
        preRollPlaying = false;
    }

    /**
     * Backward jump in milliseconds; the default 15 * 1000 = 15000 is fifteen seconds. rewind
     * clamps the result at zero.
     */
    public int rewindSeekMs = 15 * 1000;

    /**
     * Set the rewind seek duration, uses milliseconds
     *
     * @param durationMs
     */
    public void setRewindSeekDuration(int durationMs) {
        rewindSeekMs = durationMs;
    }

    public void setSelectedStream(String lqUrl, String title, String description) {
        // Replaces the playlist with a new one-item list. The single URL serves as both low and
        // high quality, so getMediaURL returns it on any network.
        playlist = new ArrayList<>();
        OnDemandItem stream;
        stream = new OnDemandItem();
        playlist.add(stream);
        stream.title = title;
        stream.description = description;

        stream.lqUrl = lqUrl;
        stream.hqUrl = lqUrl;

        // Looping is off, so with a single item next and previous find no other index.
        playlistLoop = false;
    }

    /**
     * Same as the overload above, plus an id that getOnDemandInfo and isPlayedPast use as the
     * lookup key.
     */
    public void setSelectedStream(String id, String lqUrl, String title, String description) {
        playlist = new ArrayList<>();
        OnDemandItem stream;
        stream = new OnDemandItem();
        playlist.add(stream);
        stream.id = id;
        stream.title = title;
        stream.description = description;

        stream.lqUrl = lqUrl;
        stream.hqUrl = lqUrl;

        playlistLoop = false;
    }

    public void setSelectedStreamList(ArrayList<OnDemandItem> streamList, int playlistIdx, boolean loop) {

        // The caller's list is assigned directly, so later changes the caller makes to it change
        // the playlist.
        playlist = streamList;
        currentPlaylistIdx = playlistIdx;
        // An index at or past the end falls back to 0. For example, 5 on a 3-item list starts at
        // 0.
        if (playlistIdx >= playlist.size()) {
            currentPlaylistIdx = 0;
        }
        playlistLoop = loop;

    }

    public void setSelectedStreamList(OnDemandItem[] items, int playlistIdx, boolean loop) {

        // The array is copied into a new ArrayList, so later writes to the array do not reach the
        // playlist.
        playlist = new ArrayList<>(Arrays.asList(items));
        currentPlaylistIdx = playlistIdx;
        if (playlistIdx >= playlist.size()) {
            currentPlaylistIdx = 0;
        }
        playlistLoop = loop;

    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public boolean stopStreamDuringPreRoll = true;

    /**
     * When pre-rolling, true causes the stream to stop
     * playing and false mutes it during pre-roll playback.
     *
     * @param stopStreamDuringPreRoll default is 'true', for true we stop the stream,
     *                                for false we just mute it during pre-roll
     */
    public void setStopStreamDuringPreRoll(boolean stopStreamDuringPreRoll) {
        this.stopStreamDuringPreRoll = stopStreamDuringPreRoll;
    }

    /**
     * Set the url decoration listener.
     *
     * @param urlDecorator
     */
    public void setUrlDecorationListener(UrlDecorator urlDecorator) {
        this.urlDecorationListener = urlDecorator;
    }

    /**
     * Set the user agent returned by getUserAgent().
     *
     * @param userAgent string - the user agent.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void showNotification() {
        NotificationController notify = getNotify();
        if (notify == null) {
            return;
        }

        // Posts the notification while playing. Otherwise the one under NOTIFICATION_ID is
        // cancelled.
        if (isPlaying()) {
            notify.showNotification();
        } else {
            notify.cancel(NOTIFICATION_ID);
        }
    }

    public void showNotification(String title) {
        NotificationController notify = getNotify();
        if (notify == null) {
            return;
        }

        // Sets the ticker text first, then makes the same show-or-cancel choice as
        // showNotification().
        notify.setTickerText(title);
        if (isPlaying()) {
            notify.showNotification();
        } else {
            notify.cancel(NOTIFICATION_ID);
        }
    }

    public void startPreRoll() {
        // The URL is copied locally because stopPreRoll below nulls the field. This local copy is
        // what setDataSource receives.
        String preRollUrl = this.preRollUrl;
        // A running pre-roll or a player still held is torn down first. stopPreRoll already
        // broadcasts PRE_ROLL_STOPPED, so the call after it is dropped by notifyAudioEvent as a
        // repeat.
        if (preRollPlaying || mediaPlayer != null) {
            stopPreRoll();
            notifyAudioEvent(StreamingApplication.PlayerState.PRE_ROLL_STOPPED, null);
        }
        // Marks the pre-roll as active. stopPreRoll and setPreRollUrl clear the flag.
        preRollPlaying = true;
        if (listener != null) {
            listener.setState(StreamingApplication.PlayerState.BUFFERING);
        }

        notifyAudioEvent(StreamingApplication.PlayerState.BUFFERING, null);

        //... stop any existing stream
        if (this.stopStreamDuringPreRoll) {
            stopStreaming();
        } else {
            mute();
        }
        // Restore the url cleared by stopPreRoll
        this.preRollUrl = preRollUrl;
        // Each pre-roll gets a new player. The five listeners receive this binder, so the
        // pre-roll's errors, info, buffering, preparation and completion are handled by the
        // binder's listener classes.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(new PlayerErrorListener(this));
        mediaPlayer.setOnInfoListener(new OnDemandBufferListener(this));
        mediaPlayer.setOnBufferingUpdateListener(new BufferingListenerStub(this));
        mediaPlayer.setOnPreparedListener(new OnDemandPreparedListener(this));
        mediaPlayer.setOnCompletionListener(new OnDemandCompletionListener(this));

        try {
            mediaPlayer.setDataSource(preRollUrl);
            // Preparation is asynchronous, and the player is ready when OnDemandPreparedListener
            // is called. Exceptions from setting the source or preparing are swallowed.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Ignored
        }
    }

    public void startStreaming() {

        // Register the notifications
        try {
            // Registers the noisy-audio receiver so that an unplug while streaming pauses
            // playback. Below Android O the media button is registered as well.
            context.registerReceiver(noisyReceiver, noisyFilter);
            // Any exception from registration or the state update is swallowed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                registerMediaButton();
            }
            // Flag playback started
            updateRemoteControlPlayerState(StreamingApplication.PlayerState.PLAYING);
        } catch (Exception e) {
            // Ignored
        }
    }


    /**
     * Stop
     */
    public void stopPreRoll() {
        // STOPPED goes to the progress listener and the event listeners only when a pre-roll was
        // active and a progress listener is set.
        if (preRollPlaying && listener != null) {
            listener.setState(StreamingApplication.PlayerState.STOPPED);

            notifyAudioEvent(StreamingApplication.PlayerState.STOPPED, null);
        }

        // PRE_ROLL_STOPPED is broadcast in every case, subject to notifyAudioEvent's repeat
        // filter.
        notifyAudioEvent(StreamingApplication.PlayerState.PRE_ROLL_STOPPED, null);

        // Undoes the mute that startPreRoll applies when stopStreamDuringPreRoll is false. The
        // flag and URL are then cleared.
        unMute();
        preRollPlaying = false;
        preRollUrl = null;

        if (mediaPlayer != null) {
            final MediaPlayer player = mediaPlayer;
            // Release the player on a separate thread
            new Thread() {
                @Override
                public void run() {
                    try {
                        // A failing reset is logged, and release still runs afterwards.
                        player.reset();
                    } catch (Exception e) {
                        IndexedHelpers.logErrorMessage(e, new StringBuilder("Exception: "));
                    }
                    player.release();
                }
            }.start();
            mediaPlayer = null;
        }

    }

    public void stopStreaming() {
    }

    public void unMute() {
    }

    public void updateCurrentPlaylistIdx(int currentPlaylistIdx) {
        if (playlist != null) {
            // Changes the index without sending events or restarting playback, unlike
            // setCurrentPlaylistIdx. Out-of-range or unchanged values are ignored.
            if ((this.currentPlaylistIdx != currentPlaylistIdx) && (currentPlaylistIdx < playlist.size())) {
                this.currentPlaylistIdx = currentPlaylistIdx;
            }
        }
    }

    /**
     * Update current notification with ANY changes to title/message.
     */
    public void updateNotification() {
        if (notify != null) {
            // Title and description are refreshed from the current playlist item and the subtitle
            // is cleared. This needs a playlist whenever a notification exists.
            OnDemandItem item = playlist.get(currentPlaylistIdx);
            this.title = item.title;
            this.description = item.description;
            this.subtitle = null;
            // Passes the stored notificationBitmap, plus isPlaying() and paused, so the
            // notification reflects the play or pause state.
            notify.updateNotification(NOTIFICATION_ID, notificationIcon, notificationBitmap, null, title, description, null, isPlaying(), paused);
        }
    }

    public void updateNotificationFromUrl() {
        // With no image URL, the notification is redrawn without a bitmap, keeping the current
        // text.
        if (imageUrl != null) {
            // A memory-cache hit stores the bitmap and redraws the notification at once. Otherwise
            // a Glide load pushes the update when the image arrives.
            Bitmap image = imageCache.getBitmapFromMemCache(imageUrl);
            if (image != null) {
                notificationBitmap = image;
                if (notify != null) {
                    notify.updateNotification(NOTIFICATION_ID, notificationIcon, image, null, title, description, subtitle, isPlaying(), paused);
                }
            } else {
                // On a cache miss nothing is updated until Glide delivers the image. With no
                // context or an empty URL, no update happens at all.
                if (context != null && !AppUtils.isEmpty(imageUrl)) {
                    // Glide scales the image to 72 x 72 before the callback runs.
                    Glide.with(context)
                            .asBitmap()
                            .load(imageUrl)
                            .apply(new RequestOptions().override(72, 72))
                            .into(new CustomTarget() {
                                @Override
                                public void onResourceReady(Object resource, Transition transition) {
                                    // The callback reads title, description and subtitle when the
                                    // image arrives, so text changed in the meantime appears with
                                    // the new image.
                                    Bitmap remoteImage = (Bitmap) resource;
                                    notificationBitmap = remoteImage;
                                    if (notify != null) {
                                        notify.updateNotification(NOTIFICATION_ID, notificationIcon, remoteImage, null, title, description, subtitle, isPlaying(), paused);
                                    }
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                            });
                }
            }
        } else {
            if (notify != null) {
                notify.updateNotification(NOTIFICATION_ID, notificationIcon, null, null, title, description, subtitle, isPlaying(), paused);
            }
        }
    }

    /**
     * Reports pre-roll progress and schedules the next update while the player is playing.
     */
    public static void updateProgress(OnDemandServiceBinder binder) {
        try {
            if (binder.mediaPlayer != null) {
                // Reporting ends once the player stops playing, because the next update is
                // scheduled only inside this branch.
                if (binder.mediaPlayer.isPlaying()) {
                    int total = binder.mediaPlayer.getDuration();
                    if (binder.preRollListener != null) {
                        int currentDuration = binder.mediaPlayer.getCurrentPosition();
                        // Convert to percent
                        int proportion = (int) (((float) currentDuration / (float) total) * 100.0f);
                        // Percent is computed in float, so 30000 of 120000 ms gives (30000 /
                        // 120000) * 100 = 25 rather than the 0 that integer division would give.
                        binder.preRollListener.setProgressPercent(proportion);
                    }
                    // Schedule next progress update
                    Runnable progressTask = new OnDemandBinderRunnable(binder);
                    // The next update runs on handler after 1000 ms, through an
                    // OnDemandBinderRunnable built for this binder.
                    binder.handler.postDelayed(progressTask, 1000);
                }
            }
        } catch (IllegalStateException e) {
            // MediaPlayer throws IllegalStateException when queried in a wrong state, such as
            // after release. The exception is logged and no further update is scheduled.
            Logger.e("IllegalStateException: " + e.getMessage());
        }
    }


    public void updateRemoteControl(int resoureId) {
        // Decodes the drawable at full size and republishes only the media session, using the
        // current text fields.
        Bitmap artwork = BitmapFactory.decodeResource(context.getResources(), resoureId);
        this.remoteArtwork = artwork;
        updateMediaSession(this.title, description, this.remoteArtwork);
    }

    public void updateRemoteControlClientCompat(String title, String description, Bitmap artwork) {

        if (remoteControlRefreshEnabled) {
            // first do UI update
            if (remoteControlClient != null) {
                // The description is written under two metadata keys, and empty strings become
                // "-".
                try {
                    // Assign to field
                    remoteArtwork = artwork;
                    // Keys: 1 album, 2 artist, 7 title, 9 duration
                    RemoteControlWrapper.MetadataEditor metaEditor = remoteControlClient.editMetadata(true)
                            .putString(1,
                                    AppUtils.isEmpty(description) ? "-" : description)
                            .putString(2,
                                    AppUtils.isEmpty(description) ? "-" : description)
                            .putString(7,
                                    AppUtils.isEmpty(title) ? "-" : title)
                            .putLong(9, 123456L);
                    if (applyImageToRemoteControl) {
                        // Artwork key
                        metaEditor.putBitmap(100, remoteArtwork);
                    }
                    // apply commits the edit in one step. An exception during the edit is logged,
                    // and the media session is still updated below.
                    metaEditor.apply();
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }


            // Runs even without a legacy client, so the media session is updated on Android O and
            // later, where startStreaming and pause skip registerMediaButton.
            updateMediaSession(title, description, remoteArtwork);
        }
    }

    /**
     * Republishes the media session. updateMediaSession derives the playback state from isPaused
     * and isPlaying.
     */
    public void updateRemoteControlPlayerState(StreamingApplication.PlayerState state) {

        // Update remote control state
        updateMediaSession(this.title, description, remoteArtwork);
    }


    /**
     * Is playback paused?
     */
    public boolean paused = false;

    /**
     * True between startPreRoll and stopPreRoll, and reset by setPreRollUrl.
     */
    public boolean preRollPlaying = false;

    /**
     * Url of the pre-roll stream
     */
    public String preRollUrl = null;

    @Override
    public void onOnDemandUrlDecorated(String s) {
    }

    @Override
    public void onLiveUrlDecorated(String s) {
        // Not used for on-demand playback
    }


    public void updateRemoteControl(final Bitmap image) {

        /*
         * Normalise to ARTWORK dimensions
         */
        try {
            // Letterboxes the image: it is stretched into a full-width band 162 pixels high,
            // centered in a 288 x 288 bitmap.
            int pic_w_platform = 162;

            if (image != null) {
                int destWidth = 288;
                int landscapeWidth = destWidth;
                int destHeight = destWidth;
                int slimHeight = pic_w_platform;
                Bitmap resized = Bitmap.createBitmap(destWidth, destHeight, image.getConfig());
                // The band runs from y = (288 - 162) / 2 = 63 to 288 - 63 = 225 and spans x from 0
                // to 288. The rest of the square keeps the new bitmap's initial pixels.
                RectF targetRect = new RectF(0, (destHeight - slimHeight) / 2, landscapeWidth, destHeight - ((destHeight - slimHeight) / 2));
                Canvas canvas = new Canvas(resized);
                // Initialize canvas
                canvas.drawColor(0);
                // A null source rect draws the whole image, scaled to fill the band regardless of
                // its aspect ratio.
                canvas.drawBitmap(image, null, targetRect, null);
                remoteArtwork = resized;
            } else {
                // A null image or a failure clears the artwork, whereas the overloads below fall
                // back to the launcher drawable.
                this.remoteArtwork = null;
            }
        } catch (Exception e) {
            this.remoteArtwork = null;
        }

        // Publishes to the remote control and media session only when the current index lies
        // inside the playlist.
        if (this.playlist != null) {
            if (currentPlaylistIdx < playlist.size()) {
                OnDemandItem stream;
                stream = playlist.get(currentPlaylistIdx);
                // Update remote controls
                updateRemoteControlClientCompat(stream.title, stream.description, remoteArtwork);
                // Update MediaSession
                updateMediaSession(this.title, description, this.remoteArtwork);
            }
        }

    }


    public void updateRemoteControl(final Bitmap image, final boolean resizeForNotification) {

        /*
         * Normalise to ARTWORK dimensions
         */
        try {
            // When resizing, the image gets the same 288 x 288 band layout as
            // updateRemoteControl(Bitmap). Otherwise it is used as given.
            if (resizeForNotification) {
                int pic_w_platform = 162;
                int destWidth = 288;
                int landscapeWidth = destWidth;
                int destHeight = destWidth;
                int slimHeight = pic_w_platform;
                Bitmap resized = Bitmap.createBitmap(destWidth, destHeight, image.getConfig());
                RectF targetRect = new RectF(0, (destHeight - slimHeight) / 2, landscapeWidth, destHeight - ((destHeight - slimHeight) / 2));
                Canvas canvas = new Canvas(resized);
                // Initialize canvas
                canvas.drawColor(0);
                canvas.drawBitmap(image, null, targetRect, null);
                remoteArtwork = resized;
            } else {
                remoteArtwork = image;
            }
        } catch (Exception e) {
            // A failure, including a null image on the resize path, falls back to the launcher
            // drawable.
            remoteArtwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher);
        }

        if (playlist != null) {
            if (currentPlaylistIdx < playlist.size()) {
                OnDemandItem stream;
                stream = playlist.get(currentPlaylistIdx);
                // Update remote controls
                updateRemoteControlClientCompat(stream.title, stream.description, remoteArtwork);
                // Update MediaSession
                updateMediaSession(this.title, description, this.remoteArtwork);
            }
        }

    }


    public void updateRemoteControl(final Bitmap image, final int width, final int height) {
        try {
            // Scales the image to the target width, keeping its aspect ratio, and centers it
            // vertically in a width x height ARGB_8888 bitmap.
            Bitmap resizedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            float originalWidth = image.getWidth();
            float originalHeight = image.getHeight();

            Canvas canvas = new Canvas(resizedBitmap);

            // Example: 400 x 200 into 200 x 200 gives scale 0.5, scaled height 100 and
            // yTranslation (200 - 100) / 2 = 50. An image taller than the target after scaling
            // gets a negative offset and is cropped at top and bottom.
            float scale = width / originalWidth;

            float xTranslation = 0.0f;
            float yTranslation = (height - originalHeight * scale) / 2.0f;

            Matrix transformation = new Matrix();
            transformation.postTranslate(xTranslation, yTranslation);
            // Because preScale is applied after postTranslate, the matrix scales a point first and
            // translates it second.
            transformation.preScale(scale, scale);

            Paint paint = new Paint();
            // Bitmap filtering smooths the pixels as they are scaled.
            paint.setFilterBitmap(true);

            canvas.drawBitmap(image, transformation, paint);
            this.remoteArtwork = resizedBitmap;
        } catch (Exception e) {
            // A failure, such as a null image, falls back to the launcher drawable.
            this.remoteArtwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher);
        }

        if (playlist != null) {
            if (currentPlaylistIdx < playlist.size()) {
                OnDemandItem stream;
                stream = playlist.get(currentPlaylistIdx);
                // Update remote controls
                updateRemoteControlClientCompat(stream.title, stream.description, remoteArtwork);
                // Update MediaSession
                updateMediaSession(this.title, description, this.remoteArtwork);
            }
        }

    }

    public void updateRemoteControl(final String imageUrl) {

        /*
         * Load at native size
         */
        if (playlist == null) {
            // Does nothing without a playlist. Otherwise currentPlaylistIdx has to be in range.
            return;
        }
        // A memory-cache hit is applied at once. A miss starts a 72 x 72 Glide load whose callback
        // applies the image.
        Bitmap image = imageCache.getBitmapFromMemCache(imageUrl);
        OnDemandItem stream;
        stream = playlist.get(currentPlaylistIdx);
        if (image != null) {
            this.remoteArtwork = image;
            // Update remote controls
            updateRemoteControlClientCompat(stream.title, stream.description, image);
        } else {
            if (context != null && !AppUtils.isEmpty(imageUrl)) {
                Glide.with(context)
                        .asBitmap()
                        .load(imageUrl)
                        .apply(new RequestOptions().override(72, 72))
                        .into(new CustomTarget() {

                            @Override
                            public void onResourceReady(Object resource, Transition transition) {
                                Bitmap remoteImage = (Bitmap) resource;
                                remoteArtwork = remoteImage;
                                // The item is read again when the image arrives, so the text
                                // matches whichever item is current at that moment.
                                OnDemandItem stream = playlist.get(currentPlaylistIdx);
                                // Update remote controls
                                updateRemoteControlClientCompat(stream.title, stream.description, remoteArtwork);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                        });
            }
        }
    }

    public void updateNotification(int resource, Bitmap image) {
        // A resource of -1 keeps the current icon. The bitmap is replaced even when null.
        if (resource != -1) {
            notificationIcon = resource;
        }
        notificationBitmap = image;
        if (notify != null) {
            notify.updateNotification(NOTIFICATION_ID, notificationIcon, image, null, title, description, subtitle, isPlaying(), paused);
        }
    }

    public void updateNotification(int resource, String imageUrl) {
        // The icon is set without a -1 check, and the image then comes through the cache-or-Glide
        // path of updateNotificationFromUrl.
        notificationIcon = resource;
        this.imageUrl = imageUrl;
        updateNotificationFromUrl();
    }

    public void updateNotification(String newDescription) {
        if (notify != null) {
            OnDemandItem item = playlist.get(currentPlaylistIdx);
            this.title = item.title;
            // Null keeps the playlist item's own description, and any other value replaces it.
            // This needs a playlist whenever a notification exists.
            if (newDescription == null) {
                this.description = item.description;
            } else {
                this.description = newDescription;
            }
            this.subtitle = null;
            notify.updateNotification(NOTIFICATION_ID, notificationIcon, notificationBitmap, null, title, description, null, isPlaying(), paused);
        }
    }

    public void updateNotification(int resource, Bitmap image, String title, String description) {
        if (resource != -1) {
            notificationIcon = resource;
        }
        notificationBitmap = image;
        this.title = title;
        this.description = description;
        // The stored text is reused by later refreshes such as updateNotificationFromUrl. The
        // notification is then redrawn with no subtitle.
        this.subtitle = null;
        if (notify != null) {
            notify.updateNotification(NOTIFICATION_ID, notificationIcon, image, null, title, description, null, isPlaying(), paused);
        }
    }

    public void updateNotification(int resource, Bitmap image, String title, String description, String subtitle) {
        if (resource != -1) {
            notificationIcon = resource;
        }
        notificationBitmap = image;
        this.title = title;
        this.description = description;
        // Unlike the four-argument overload, this one keeps the given subtitle.
        this.subtitle = subtitle;
        if (notify != null) {
            notify.updateNotification(NOTIFICATION_ID, notificationIcon, image, null, title, description, subtitle, isPlaying(), paused);
        }
    }

    public void updateNotification(int resource, String imageUrl, String title, String description) {
        if (resource != -1) {
            notificationIcon = resource;
        }
        // Stores the URL and text, then loads the image through the cache or Glide.
        this.imageUrl = imageUrl;
        this.title = title;
        this.description = description;
        this.subtitle = null;
        updateNotificationFromUrl();
    }

    public void updateNotification(int resource, String imageUrl, String title, String description, String subtitle) {
        if (resource != -1) {
            notificationIcon = resource;
        }
        this.imageUrl = imageUrl;
        this.title = title;
        this.description = description;
        this.subtitle = subtitle;
        updateNotificationFromUrl();
    }

    /**
     * Post update to MediaSession
     */
    private void updateMediaSession(final String title, final String description, Bitmap image) {

        // Skipped entirely when MainApplication reports Android Auto as enabled.
        if (MainApplication.getInstance().isAndroidAutoEnabled()) {
            return;
        }

        // The posted runnable uses this captured bitmap rather than the value remoteArtwork holds
        // when it runs.
        final Bitmap remoteArtwork = image;
        // Posted to the main looper, so the session is updated on the main thread whatever thread
        // calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The check happens when the runnable executes, so a binder never attached
                // publishes nothing.
                if (service == null) {
                    return;
                }
                try {
                    // Below Android O nothing is published here; those versions rely on the legacy
                    // remote control client.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Obtain media session controller for playback process
                        MediaSessionController aimMediaSession = MediaSessionController.getInstance(MainApplication.getInstance());

                        // Start MediaMetadataCompat builder
                        MediaMetadataCompat.Builder mediaMetadataBuilder = new MediaMetadataCompat.Builder();

                        // Reset the session
                        aimMediaSession.setInactive();

                        // For activation of media session
                        aimMediaSession.setActive();

                        /*
                         * Playback state
                         */
                        boolean isPaused = isPaused();
                        boolean isPlaying = isPlaying();
                        // Paused takes precedence: paused gives STATE_PAUSED, otherwise playing
                        // gives STATE_PLAYING, and anything else gives STATE_STOPPED. The position
                        // argument -1 marks the position as unknown.
                        int displayState = isPaused ? PlaybackState.STATE_PAUSED : isPlaying ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_STOPPED;
                        // Play, pause, play/pause, skip, rewind and fast forward
                        long playbackActions = 638L;
                        aimMediaSession.setPlaybackState(new PlaybackStateCompat
                                .Builder()
                                .setState(displayState, /* position = */-1, /* speed = */1.0f, SystemClock.elapsedRealtime())
                                .setActions(playbackActions)
                                .build());
                        /*
                         * Metadata
                         */
                        // Set DISPLAY_TITLE and DISPLAY_SUBTITLE
                        mediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, (AppUtils.isEmpty(title)) ? "-" : title);
                        // Empty strings become "-". The description serves as both the display
                        // subtitle and the artist.
                        mediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, (AppUtils.isEmpty(description)) ? "-" : description);
                        // Set TITLE and ARTIST
                        mediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, (AppUtils.isEmpty(title)) ? "-" : title);
                        mediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, (AppUtils.isEmpty(description)) ? "-" : description);

                        // Set artwork
                        if (applyImageToRemoteControl) {
                            mediaMetadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, remoteArtwork);
                        }
                        // Link metadata to MediaSession
                        aimMediaSession.setMetadata(mediaMetadataBuilder.build());

                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Records requestedIdx, then starts streaming as startStreaming() does.
     */
    public void startStreaming(int requestedIdx) {
        this.requestedIdx = requestedIdx;
        startStreaming();
    }

    /**
     * Concurrent list of audio event listeners. Supports async additions and removals.
     */
    public final CopyOnWriteArrayList<AudioEventListener> audioEventListeners = new CopyOnWriteArrayList<AudioEventListener>();
}
