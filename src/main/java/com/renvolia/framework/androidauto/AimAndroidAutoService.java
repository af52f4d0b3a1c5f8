/*
 * Base media browser service that connects a shared MainApplication player, which plays either a
 * live stream or an on-demand item, to the application's MediaSession for Android Auto and other
 * browser clients. A connection runs onGetRoot, then onAppStart, which either starts framework
 * initialisation (cold) or reuses a running framework (warm). Browse requests go through
 * onLoadChildren into loadDirectory, or are detached and kept in parentId and pendingResult until
 * executePendingOperations2 answers them. onBind installs MediaSessionCallbackImpl and switches
 * off focus and remote-control handling in the other player services, and onUnbind turns it back
 * on. Player callbacks (setState), the audio focus listener and the session callbacks all update
 * the shared playbackState, queue and queueIndex, then publish them through updatePlaybackState
 * and updateMediaMetaData, while subclasses supply the browse tree, titles, art and the actual
 * play actions.
 */
package com.renvolia.framework.androidauto;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import autoutil.CallerValidator;
import autoutil.MetadataFactory;
import app.media.Logger;
import app.media.MediaSessionController;
import app.playback.StreamingProgressView;
import app.playback.StreamingView;
import androidx.core.util.Pair;
import speech.SpeechManager;

import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.OnDemandServiceBinder;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingServiceBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The public fields below are shared, mutable state: the focus listener, the session callback, the
 * player callbacks and subclasses all read and write them, so a change to one handler's use of
 * playbackState or queueIndex affects what every other handler publishes.
 */
@TargetApi(value = 21)
public abstract class AimAndroidAutoService<LIVE, OD> extends MediaBrowserServiceCompat implements Observer, StreamingProgressView, StreamingView, MainApplication.FrameworkInitialisedListener {

    // MUSIC PLAY
    public int queueIndex;
    /**
     * Set when a focus loss stops playback, so the next focus gain restarts the on-demand item or
     * the live stream; every gain clears it.
     */
    public boolean resumeOnFocusGain;
    /**
     * Set by a duckable focus loss; on gain it takes priority over resumeOnFocusGain, so the
     * player is only unmuted and is not restarted.
     */
    public boolean mutedByFocus;
    /**
     * Playing queue that queueIndex points into; preLoadQueue replaces it, and a null list counts
     * as no playable item.
     */
    public QueueUtils.QueueState queue = new QueueUtils.QueueState();
    /**
     * Holds a PlaybackStateCompat STATE_ constant; it starts as 0 (STATE_NONE) and is published
     * only when updatePlaybackState runs.
     */
    public int playbackState;
    /**
     * Compared with the caller package in onGetRoot.
     */
    public static final String ANDROID_AUTO_PACKAGE_NAME = "com.google.android.projection.gearhead";
    /**
     * configLocation and configVersion are read only in initialiseFramework, so they must already
     * hold their values before a cold start runs.
     */
    public String configLocation;
    public int configVersion;
    // SERVICE
    public CallerValidator callerValidator;
    /**
     * True until the first onAppStart; a warm start resets the player only when this was still
     * true.
     */
    public boolean firstStart = true;
    // MUSIC PLAY
    public MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> pendingResult;
    public boolean haveAudioFocus = false;
    /**
     * Stops, mutes or resumes the shared player as focus moves, and publishes the resulting state
     * after every change, including unhandled codes.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        // A gain sets this to the current time and both kinds of loss reset it to 0, so only a
        // loss that arrives soon after a gain falls inside the one-second window below.
        long lastFocusLossMillis = 0;

        @Override
        public void onAudioFocusChange(final int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // A gain marks the session as playing only when the player itself reports live
                    // or on-demand playback; otherwise the state is left as it was.
                    if (app.isPlaying() || app.isOnDemandPlaying()) {
                        playbackState = PlaybackStateCompat.STATE_PLAYING;
                    }
                    // On-demand resumes through the pause/resume toggle because the loss only
                    // paused it, while the live stream is started again because the loss stopped
                    // it.
                    if (mutedByFocus) {
                        app.unMute();
                    } else if (resumeOnFocusGain) {
                        if (app.currentOnDemand != null) app.pauseResumeOnDemand();
                        else app.startStreaming();
                    }
                    resumeOnFocusGain = false;
                    mutedByFocus = false;
                    lastFocusLossMillis = System.currentTimeMillis();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Example: a gain at 5000 ms followed by a loss at 5600 ms gives 600, which is
                    // not above 1000, so the loss is ignored and playback continues. A loss while
                    // buffering is also ignored.
                    if (!(System.currentTimeMillis() - lastFocusLossMillis > 1000) || playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                        break;
                    }
                    // The live stream is always stopped, but on-demand is only paused and only
                    // when it is actually running, so a later gain can toggle it back from the
                    // same point.
                    app.stopStreaming();
                    if (app.isOnDemandPlaying() && !app.isOnDemandPaused() && !app.isOnDemandStopped()) {
                        if (app.currentOnDemand != null) app.pauseResumeOnDemand();
                    }
                    playbackState = PlaybackStateCompat.STATE_STOPPED;
                    resumeOnFocusGain = true;
                    lastFocusLossMillis = 0;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // A duckable loss mutes instead of stopping, and mutedByFocus makes the next
                    // gain unmute.
                    app.mute();
                    playbackState = PlaybackStateCompat.STATE_STOPPED;
                    mutedByFocus = true;
                    lastFocusLossMillis = 0;
                    break;
            }
            updatePlaybackState(null);
        }
    };
    // Android Auto
    public MainApplication app;
    /**
     * audioManager and wifiLock are set in onCreate and stay null if no MainApplication instance
     * exists.
     */
    public AudioManager audioManager;
    public WifiManager.WifiLock wifiLock;
    /**
     * Set in onGetRoot; onDestroy stops playback and releases resources only when a client
     * connected.
     */
    public boolean connected;
    /**
     * parentId and pendingResult together hold the one browse request waiting to be answered; a
     * newer request overwrites the older one.
     */
    public String parentId;
    /**
     * clientPackage and clientUid come from onGetRoot and are checked by the validator in
     * onUnbind.
     */
    public String clientPackage;
    public int clientUid;
    /**
     * Media id to metadata lookup used by getMetadataForMediaId; a null map behaves as empty, and
     * this class never fills it.
     */
    public HashMap<String, MediaMetadataCompat> metadataCache;

    /**
     * Sets up the player handle, Wi-Fi lock, audio manager and text-to-speech, and publishes the
     * initial state to the session.
     */
    @Override
    @SuppressWarnings(value = "unchecked")
    public void onCreate() {
        super.onCreate();

        Logger.d("Android Auto : onCreate");
        // Android Auto Settings
        app = MainApplication.getInstance();
        // Without an application instance the method stops here, leaving audioManager and wifiLock
        // null and speech uninitialised.
        if (app == null) return;
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        if (wm != null)
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MusicDemo_lock");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        Bundle extras = new Bundle();
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true);
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true);
        // Publishes the default STATE_NONE so the session has a state before any client acts.
        updatePlaybackState(null);
        Logger.d("Android Auto : getLocale");
        // Text-to-speech is prepared here for speak; the init status is only logged.
        SpeechManager.getInstance().init(app, new SpeechManager.InitListener() {
            @Override
            public void onInit(final int status) {
                Logger.d("TTS init status: " + status);
            }
        }, Locale.getDefault());

    }

    /**
     * Clearing frameworkInitialised makes the next onGetRoot take the cold path, unless the
     * framework is initialising or isAppInitialised reports true.
     */
    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        Logger.d("Android Auto : onTaskRemoved");
        if (app != null)
            app.frameworkInitialised = false;
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Only STATUS_INITIALISED continues to onFrameworkReady; any other status is ignored, so
     * detached browse requests stay pending.
     */
    @Override
    public void onFrameworkInitialised(final MainApplication.InitStatus status, final Object info) {
        Logger.d("Android Auto : onFrameworkInitialised " + status);
        switch (status) {
            case STATUS_INITIALISED:
                Logger.d("FRAMEWORK_INITIALISED");
                onFrameworkReady();
                break;

            default:
                break;

        }
    }

    /**
     * WARM means the app or the framework is already up; COLD means the framework still has to be
     * initialised.
     */
    public enum StartType {
        WARM, COLD
    }

    /**
     * Runs when the framework reports it is initialised, or directly on a cold start when it is
     * already initialised or initialising.
     */
    public abstract void onFrameworkReady();

    /**
     * Clears firstStart before branching, so only the first call can take the warm reset path.
     */
    public void onAppStart(final StartType startType, final Boolean isFirstStart) {
        Logger.d("Android Auto : onAppStart(" + startType + "," + isFirstStart + ")");
        firstStart = false;
        switch (startType) {
            case COLD:
                // A cold start during initialisation is treated as ready instead of starting a
                // second initialisation.
                if (app.frameworkInitialised || app.frameworkInitialising) {
                    onFrameworkReady();
                } else {
                    initialiseFramework();
                }
                break;

            case WARM:
                // Only the first warm connection stops both players and runs onAppInitialised2,
                // which also answers any browse request that was waiting.
                if (isFirstStart) {
                    app.stopStreaming();
                    app.stopOnDemand();
                    playbackState = PlaybackStateCompat.STATE_STOPPED;
                    onAppInitialised2();
                }
                break;
        }
    }

    /**
     * Records the caller, picks a warm or cold start, and returns the same root for every caller.
     */
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull final String clientPackageName, final int clientUid, final Bundle rootHints) {
        Logger.d("Android Auto : onGetRoot(clientPackageName: " + clientPackageName + " ,clientUid: " + clientUid + ", Bundle rootHints)");
        this.clientPackage = clientPackageName;
        this.clientUid = clientUid;
        // A new validator is created on each connection and is used only in onUnbind.
        callerValidator = new CallerValidator(this);
        app = MainApplication.getInstance();
        // Example: the first connection with the framework already initialised runs a WARM start
        // with firstStart true and resets playback; a second connection runs WARM with false and
        // changes nothing.
        if (isAppInitialised() || (app.frameworkInitialised || app.frameworkInitialising)) {
            onAppStart(StartType.WARM, firstStart);
        } else {
            onAppStart(StartType.COLD, firstStart);
            firstStart = false;
        }

        final boolean isAndroidAuto = ANDROID_AUTO_PACKAGE_NAME.equals(clientPackageName);
        connected = true;
        // Clients send this root id back as parentId in onLoadChildren; subclasses must handle it
        // in loadChildren.
        final MediaBrowserServiceCompat.BrowserRoot root = new MediaBrowserServiceCompat.BrowserRoot("__ROOT__", null);

        return root;
    }

    /**
     * Answers at once when the app is initialised; otherwise it detaches so the result can be sent
     * later from executePendingOperations2.
     */
    @Override
    public void onLoadChildren(@NonNull final String parentId, @NonNull final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        Logger.d("Android Auto : onLoadChildren(" + parentId + ")");

        // The request is kept so executePendingOperations can answer it once the app is initialised.
        this.parentId = parentId;
        this.pendingResult = result;
        if (isAppInitialised()) {
            loadDirectory(this.parentId, this.pendingResult);
        } else {
            result.detach();
        }
    }

    /**
     * The Boolean in the pair means not ready yet, so detach and wait; the list is the children to
     * send. A null return is answered with an empty list.
     */
    @Nullable
    public abstract Pair<Boolean, List<MediaBrowserCompat.MediaItem>> loadChildren(final String parentId);

    public abstract boolean isAppInitialised();

    @Override
    public abstract Context getContext();

    /**
     * Passes this service as the listener, so completion arrives in onFrameworkInitialised.
     */
    public void initialiseFramework() {
        Logger.d("Android Auto : initialiseFramework");
        app.setConfigLocation(configLocation, configVersion);
        app.initFramework(this);
    }

    /**
     * Sends the children of the given node, or detaches the result when loadChildren asks to wait.
     */
    public final void loadDirectory(final String parentMediaId, final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        Logger.d("Android Auto : loadDirectory(" + parentMediaId + ")");

        final Pair<Boolean, List<MediaBrowserCompat.MediaItem>> info = loadChildren(parentMediaId);
        if (info != null) {
            // When loadChildren asks to wait, the request is stored again for
            // executePendingOperations2. detach throws IllegalStateException if the result was
            // already detached, for example by onLoadChildren; the throw is caught and the request
            // stays stored.
            if (info.first) {
                this.parentId = parentMediaId;
                this.pendingResult = result;
                try {
                    result.detach();
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
            } else {
                try {
                    Logger.d("SEND_RESULT");
                    // sendResult throws IllegalStateException on a result that was already
                    // answered; it is caught, and the page view is reported only after a
                    // successful send.
                    result.sendResult(info.second);
                    sendPageView2(parentMediaId);
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
            }
        } else {
            // A null answer is turned into an empty list so the client is not left waiting.
            try {
                final ArrayList<MediaBrowserCompat.MediaItem> empty = new ArrayList<>();
                final Pair<Boolean, List<MediaBrowserCompat.MediaItem>> emptyInfo = new Pair<>(false, empty);
                Logger.d("SEND_RESULT");
                result.sendResult(emptyInfo.second);
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }
    }

    /**
     * Reports the browsed node id as a page view when analytics is configured; otherwise it does
     * nothing.
     */
    public void sendPageView2(final String pageName) {
        if (app != null) {
            if (app.analytics != null)
                app.analytics.sendAnalyticsPageView(pageName, null);
        }

    }

    /**
     * Undoes onBind and stops playback only when the departing client passes the validator.
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        Logger.d("Android Auto : unBind");
        if (callerValidator != null && callerValidator.isCallerAllowed(this, clientPackage, clientUid)) {
            handleStopRequest();
        }

        // Focus and remote-control handling go back to the player services, and the session
        // callback goes back to the controller itself.
        StreamingServiceBinder.remoteControlRefreshEnabled = true;
        StreamingServiceBinder.focusHandlingEnabled = true;
        OnDemandServiceBinder.focusHandlingEnabled = true;
        OnDemandServiceBinder.remoteControlRefreshEnabled = true;
        AimChromecastService.remoteControlRefreshEnabled = true;
        AimChromecastService.focusHandlingEnabled = true;
        MediaSessionController.getInstance(MainApplication.getInstance()).setMediaSessionCallback(MediaSessionController.getInstance(MainApplication.getInstance()));
        if (audioManager != null)
            audioManager.abandonAudioFocus(audioFocusListener);
        // Android Auto mode is switched off on every unbind, whether or not playback was stopped.
        MainApplication.getInstance().setAndroidAutoEnabled(false);
        return super.onUnbind(intent);
    }

    /**
     * Takes over the shared session for this service: the other services stop handling focus and
     * remote control, so the focus listener here is the only one acting.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        Logger.d("Android Auto : onBind");
        StreamingServiceBinder.remoteControlRefreshEnabled = false;
        StreamingServiceBinder.focusHandlingEnabled = false;
        OnDemandServiceBinder.focusHandlingEnabled = false;
        OnDemandServiceBinder.remoteControlRefreshEnabled = false;
        AimChromecastService.remoteControlRefreshEnabled = false;
        AimChromecastService.focusHandlingEnabled = false;
        // Exposes the application's existing session token, so clients control the same session
        // that the rest of the app updates.
        setSessionToken(MediaSessionController.getInstance(MainApplication.getInstance()).getSessionToken());
        MediaSessionController.getInstance(MainApplication.getInstance()).setMediaSessionCallback(new MediaSessionCallbackImpl());
        return super.onBind(intent);
    }

    /**
     * When a client connected, stops whichever player is active and releases the Wi-Fi lock and
     * listeners.
     */
    @Override
    public void onDestroy() {
        Logger.d("Android Auto : onDestroy");
        super.onDestroy();


        if (connected) {
            if (app.isPlaying())
                app.stopStreaming();
            if (app.isOnDemandPlaying())
                app.stopOnDemand();
            relaxResources();
        }
        connected = false;
    }

    /**
     * Replaces the playing queue; onAppInitialised2 passes null, which leaves no playable index.
     */
    public void preLoadQueue(final ArrayList<MediaSessionCompat.QueueItem> newQueue, final String newMediaId) {
        Logger.d("Android Auto : preLoadQueue " + newMediaId);
        queue.setPlayingQueue(newQueue);
        queue.setMediaId(newMediaId);
    }

    /**
     * onPlayFromSearch always ends here, so by default every voice search is spoken back as having
     * no results.
     */
    public void onNoSearchResults(String query, Bundle extras) {
        speak("No results found for " + query);
    }

    /**
     * Answers the browse request stored while the app was not ready.
     */
    public void executePendingOperations2() {
        Logger.d("Android Auto : executePendingOperations()");
        if (parentId != null && pendingResult != null) {
            Logger.d("executePendingOperations: parentId: " + parentId);
            final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result = pendingResult;
            // The field is cleared before loadDirectory, so the request is answered only once; if
            // loadChildren asks to wait again, loadDirectory stores it again.
            pendingResult = null;
            loadDirectory(parentId, result);
        }
    }

    @Override
    public void setTimeToFillBuffer(final long millis) {
        Logger.d("Android Auto : setTimeToFillBuffer");
    }

    /**
     * Maps player states onto session states, then refreshes metadata before publishing the state.
     */
    @Override
    public void setState(final StreamingApplication.PlayerState state) {
        Logger.d("Android Auto : setState " + state);
        switch (state) {
            case PLAYING:
                playbackState = PlaybackStateCompat.STATE_PLAYING;
                break;
            case STOPPED:
                playbackState = PlaybackStateCompat.STATE_STOPPED;
                break;
            case BUFFERING:
                playbackState = PlaybackStateCompat.STATE_BUFFERING;
                break;
            // An error or an unknown state becomes PAUSED while an on-demand item exists, so play
            // can resume it, and STOPPED for live.
            case ERROR:
                if (app.currentOnDemand == null) {
                    playbackState = PlaybackStateCompat.STATE_STOPPED;
                } else {
                    playbackState = PlaybackStateCompat.STATE_PAUSED;
                }
                break;
            case PAUSED:
                playbackState = PlaybackStateCompat.STATE_PAUSED;
                break;
            default:
                if (app.currentOnDemand == null) {
                    playbackState = PlaybackStateCompat.STATE_STOPPED;
                } else playbackState = PlaybackStateCompat.STATE_PAUSED;
        }
        // A null result from getCurrentMetadata leaves the session's previous metadata in place.
        updateMediaMetaData(getCurrentMetadata());
        updatePlaybackState(null);
    }

    /**
     * setMetadata, setBufferPercent, setProgressPercent, setPlaylistIdx and setError only log;
     * none of them changes the session.
     */
    @Override
    public void setMetadata(final String metadata) {
        Logger.d("Android Auto : setMetaData " + metadata);
    }

    @Override
    public void setBufferPercent(final int percent) {
        Logger.d("Android Auto : setBufferPercent " + percent);
    }

    @Override
    public void setProgressPercent(final int percent) {
        Logger.d("Android Auto : setProgressPercent " + percent);
    }

    @Override
    public void setPlaylistIdx(final int idx) {
        Logger.d("Android Auto : setPlaylistId " + idx);
    }

    @Override
    public void setError(final String error) {
        Logger.d("Android Auto : setError " + error);
    }

    /**
     * A null id or a missing cache returns null.
     */
    public MediaMetadataCompat getMetadataForMediaId(final String mediaId) {
        Logger.d("Android Auto : getCurrentContentMetaData " + mediaId);
        if (mediaId == null) {
            return null;
        }
        return metadataCache != null ? metadataCache.get(mediaId) : null;
    }

    /**
     * Builds now-playing metadata for the queue item at queueIndex, taking title, artist and art
     * from the active player kind and falling back to the cached item.
     */
    public MediaMetadataCompat getCurrentMetadata() {
        Logger.d("Android Auto : getCurrentMetadata");
        final ArrayList<MediaSessionCompat.QueueItem> tmpQueue = queue.getPlayingQueue();
        // Without a playable index the state is republished with no active queue item, and null is
        // returned.
        if (!QueueUtils.isIndexPlayable(queueIndex, tmpQueue)) {
            Logger.e("Can't retrieve current metadata.");
            updatePlaybackState(null);
            return null;
        }
        final String mediaId = tmpQueue.get(queueIndex).getDescription().getMediaId();
        if (mediaId == null) {
            return null;
        }
        final MediaMetadataCompat metaData = getMetadataForMediaId(mediaId);
        if (metaData == null) {
            return null;
        }

        final String trackId = metaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        // A cache entry stored under one id but carrying a different media id is treated as a
        // broken invariant and throws.
        if (!mediaId.equals(trackId)) {
            throw new IllegalStateException(
                    "track ID (" + trackId + ") should match mediaId (" + mediaId + ")");
        }

        String artist;
        String albumArtUri;
        String description;

        // Duration stays -1 for the live stream; only an on-demand item reports a real length.
        long duration = -1;
        if (app.currentOnDemand == null) {
            final Pair<String, String> info = getStreamingTitleArtist();
            if (info != null) {
                description = info.first;
                artist = info.second;
            } else {
                description = null;
                artist = null;
            }
            albumArtUri = getStreamingArtUri();
        } else {
            final Pair<String, String> info = getOnDemandTitleArtist();
            if (info != null) {
                description = info.first;
                artist = info.second;
            } else {
                description = null;
                artist = null;
            }
            Logger.d("Android Auto : getODDuration");
            if (app.currentOnDemand != null) {
                duration = app.getOnDemandDuration();
            }
            albumArtUri = getOnDemandArtUri();
        }

        // Example: a live item whose getStreamingArtUri and title come back null takes the cached
        // art URI and the cached title, while the artist stays null.
        if (albumArtUri == null)
            albumArtUri = metaData.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
        if (description == null)
            description = metaData.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        return MetadataFactory.createNowPlayingMediaMetaData(trackId, artist, duration, albumArtUri, description);
    }

    public abstract Pair<String, String> getStreamingTitleArtist();

    public abstract String getStreamingArtUri();

    public abstract Pair<String, String> getOnDemandTitleArtist();

    public abstract String getOnDemandArtUri();

    public abstract void playMediaId(final String mediaId, final Bundle extras);

    /**
     * Receives the two halves of a queue media id of the form first|second.
     */
    public abstract void playMediaItem(final String mediaId, QueueUtils.QueueState queue, final String id);

    /**
     * Null metadata is ignored, so the session keeps what it last showed.
     */
    public void updateMediaMetaData(final MediaMetadataCompat metadata) {
        Logger.d("Android Auto : updateMediaMetaData");
        if (metadata == null) {
            return;
        }
        MediaSessionController.getInstance(MainApplication.getInstance()).setMetadata(metadata);

    }

    /**
     * Installed as the session callback in onBind and removed in onUnbind.
     */
    public final class MediaSessionCallbackImpl extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            Logger.d("Android Auto : play");

            final ArrayList<MediaSessionCompat.QueueItem> tmpQueue = queue.getPlayingQueue();
            if (tmpQueue != null && !tmpQueue.isEmpty()) {
                // Playback starts only when the queue is not empty and nothing is running, meaning
                // live is stopped and on-demand is stopped or paused.
                if (!app.isPlaying() && (!app.isOnDemandPlaying() || app.isOnDemandPaused())) {
                    handlePlayPauseRequest();
                }
            }

        }

        @Override
        public void onSkipToQueueItem(final long queueId) {
            Logger.d("Android Auto : skipToItemInQueue " + queueId);
            // Switching items resets a paused state to stopped.
            if (playbackState == PlaybackStateCompat.STATE_PAUSED)
                playbackState = PlaybackStateCompat.STATE_STOPPED;
            final ArrayList<MediaSessionCompat.QueueItem> tmpQueue = queue.getPlayingQueue();
            if (tmpQueue != null && !tmpQueue.isEmpty()) {
                queueIndex = QueueUtils.getMusicIndexOnQueue(tmpQueue, queueId);
                // A negative index from the lookup falls back to the first queue item.
                if (queueIndex < 0) queueIndex = 0;
                final String mediaId = tmpQueue.get(queueIndex).getDescription().getMediaId();
                final String[] data;
                if (mediaId == null) {
                    return;
                } else {
                    // Example: "abc|42" splits into "abc" and "42" and plays them; an id with no
                    // '|' or with more than one is ignored.
                    data = mediaId.split("\\|");
                }
                if (data.length == 2)
                    playMediaItem(data[0], queue, data[1]);
            }
        }

        @Override
        public void onSkipToNext() {
            Logger.d("Android Auto : skipToNext");
            // Moving past the end wraps to 0, for example index 2 in a queue of 3 becomes 3 and
            // then 0. With a null queue there is no wrap, and the stop branch runs.
            queueIndex++;

            final ArrayList<MediaSessionCompat.QueueItem> tmpQueue = queue.getPlayingQueue();
            if (tmpQueue != null && queueIndex >= tmpQueue.size()) {
                queueIndex = 0;
            }

            if (QueueUtils.isIndexPlayable(queueIndex, tmpQueue)) {
                playbackState = PlaybackStateCompat.STATE_STOPPED;
                if (!tmpQueue.isEmpty()) {
                    final String mediaId = tmpQueue.get(queueIndex).getDescription().getMediaId();
                    final String[] data;
                    if (mediaId == null) {
                        return;
                    } else {
                        data = mediaId.split("\\|");
                    }
                    if (data.length == 2)
                        playMediaItem(data[0], queue, data[1]);
                }

            } else {
                Logger.e("skipToNext: cannot skip to next. next Index=" +
                        queueIndex + " queue length=" +
                        (tmpQueue == null ? "null" : tmpQueue.size()));
                handleStopRequest();
            }
        }

        @Override
        public void onSkipToPrevious() {
            Logger.d("Android Auto : skipToPrevious");
            // Moving back from the first item clamps to 0, so it replays the first item rather
            // than wrapping.
            queueIndex--;

            final ArrayList<MediaSessionCompat.QueueItem> tmpQueue = queue.getPlayingQueue();
            if (tmpQueue != null && queueIndex < 0) {
                queueIndex = 0;
            }
            if (QueueUtils.isIndexPlayable(queueIndex, tmpQueue)) {
                playbackState = PlaybackStateCompat.STATE_STOPPED;
                if (!tmpQueue.isEmpty()) {
                    final String mediaId = tmpQueue.get(queueIndex).getDescription().getMediaId();
                    final String[] data;
                    if (mediaId == null) {
                        return;
                    } else {
                        data = mediaId.split("\\|");
                    }
                    if (data.length == 2)
                        playMediaItem(data[0], queue, data[1]);
                }
            } else {
                Logger.e("skipToPrevious: cannot skip to previous. previous Index=" +
                        queueIndex + " queue length=" +
                        (tmpQueue == null ? "null" : tmpQueue.size()));
                handleStopRequest();
            }
        }

        /**
         * Searches are not resolved here; they are passed to onNoSearchResults.
         */
        @Override
        public void onPlayFromSearch(final String query, final Bundle playbackBundle) {
            onNoSearchResults(query, playbackBundle);
        }

        @Override
        public void onStop() {
            handleStopRequest();
        }

        /**
         * Pause toggles through handlePlayPauseRequest only while something is playing, which
         * stops live or pauses on-demand.
         */
        @Override
        public void onPause() {
            Logger.d("Android Auto : pause");
            if (app.isPlaying() || app.isOnDemandPlaying()) {
                handlePlayPauseRequest();
            }
        }

        @Override
        public void onPlayFromMediaId(final String mediaId, final Bundle extras) {

            Logger.d("Android Auto : playFromMediaId mediaId: " + mediaId + "  extras= " + extras);
            // A paused state becomes stopped before the subclass starts the requested item.
            if (playbackState == PlaybackStateCompat.STATE_PAUSED)
                playbackState = PlaybackStateCompat.STATE_STOPPED;
            playMediaId(mediaId, extras);
        }

        /**
         * Custom actions are only logged here, even those added through addCustomActions.
         */
        @Override
        public void onCustomAction(@NonNull final String action, final Bundle extras) {
            Logger.d("Android Auto : customAction " + action);
        }
    }

    /**
     * Starts or resumes playback, registers this service as the player listener, and publishes
     * buffering until setState reports the real state.
     */
    public void playFromQueue() {
        Logger.d("Android Auto : playRequestFromQueue");
        // A running live stream with no on-demand item is left alone.
        if (app.currentOnDemand == null && app.isPlaying()) {
            return; // already playing
        }

        app.stopStreaming();
        app.stopOnDemand();

        // Focus is requested before starting, so the listener above handles later losses.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // After the stops, a stopped on-demand item starts from getOnDemandStartPosition;
        // otherwise it is toggled. Live starts only if it is not already playing.
        if (app.currentOnDemand != null) {
            if (app.isOnDemandStopped()) {
                app.startOnDemand(getOnDemandStartPosition(app.currentOnDemand));
            } else app.pauseResumeOnDemand();
        } else {
            if (!app.isPlaying()) {
                app.startStreaming();
            }
        }
        playbackState = PlaybackStateCompat.STATE_BUFFERING;
        // Registers for player callbacks so setState keeps the session current; relaxResources
        // hands them back.
        app.setOnDemandServiceListener(this);
        if (app.streamingServiceBinder != null) app.streamingServiceBinder.setListener(this);
        updateMediaMetaData(getCurrentMetadata());
        updatePlaybackState(null);

    }

    /**
     * Stops only the active kind, then clears currentOnDemand so later actions treat the mode as
     * live.
     */
    public final void handleStopRequest() {
        Logger.d("Android Auto : handleStopRequest");
        if (app.currentOnDemand != null) {
            app.stopOnDemand();
        } else {
            app.stopStreaming();
        }
        app.currentOnDemand = null;
        playbackState = PlaybackStateCompat.STATE_STOPPED;
        relaxResources();
        updatePlaybackState(null);
    }

    /**
     * On-demand gets the state opposite to what it had before the toggle. Live has no pause, so it
     * is stopped and its resources are released.
     */
    public void handlePauseResumeRequest() {
        Logger.d("Android Auto : handlePauseResumeRequest");
        if (app.currentOnDemand != null) {
            if (app.isOnDemandPlaying()) {
                playbackState = PlaybackStateCompat.STATE_PAUSED;
            } else {
                playbackState = PlaybackStateCompat.STATE_PLAYING;
            }
            app.pauseResumeOnDemand();
        } else {
            app.stopStreaming();
            playbackState = PlaybackStateCompat.STATE_STOPPED;
            relaxResources();
        }
        updatePlaybackState(null);
    }

    /**
     * Running playback, or paused on-demand playback, is toggled; anything else starts from the
     * queue.
     */
    public void handlePlayPauseRequest() {
        Logger.d("Android Auto : handlePlayPauseRequest");
        if (app.isPlaying() || (app.isOnDemandPlaying() && !app.isOnDemandPaused())) {
            handlePauseResumeRequest();
        } else if (app.currentOnDemand != null && app.isOnDemandPaused()) {
            handlePauseResumeRequest();
        } else {
            playFromQueue();
        }
    }

    /**
     * Always 0 here, so stopped on-demand items start from the beginning unless a subclass
     * overrides this.
     */
    public int getOnDemandStartPosition(final OnDemandItem onDemandItem) {
        return 0;
    }

    /**
     * Releases the Wi-Fi lock if held, drops this service as the on-demand listener, and returns
     * streaming callbacks to the application.
     */
    public void relaxResources() {
        Logger.d("Android Auto : relax resources");
        if (wifiLock.isHeld())
            wifiLock.release();
        app.setOnDemandServiceListener(null);
        if (app.streamingServiceBinder != null) app.streamingServiceBinder.setListener(app);
    }

    /**
     * Answers the pending browse request first, then enables Android Auto mode and resets the
     * state and queue. Clearing the queue makes getCurrentMetadata return null, so the session
     * metadata is left unchanged.
     */
    public void onAppInitialised2() {
        Logger.d("Android Auto : appInitialised");
        executePendingOperations2();
        MainApplication.getInstance().setAndroidAutoEnabled(true);
        playbackState = PlaybackStateCompat.STATE_STOPPED;
        preLoadQueue(null, null);
        updateMediaMetaData(getCurrentMetadata());
        updatePlaybackState(null);
    }

    /**
     * The player is muted only for non-null text and is unmuted when the utterance finishes or
     * fails.
     */
    public void speak(final String text) {
        Logger.d("Android Auto : speak " + text);
        if (text == null) return;
        app.mute();
        final SpeechManager speechManager = SpeechManager.getInstance();
        final SpeechManager.UtteranceListener listener = new SpeechManager.UtteranceListener() {
            @Override
            public void onStart(final String utteranceId) {
                // Nothing to do
            }

            @Override
            public void onDone(final String utteranceId) {
                app.unMute();
            }

            @Override
            public void onError(final String utteranceId) {
                app.unMute();
            }
        };
        Logger.d("Android Auto : getLocale");
        speechManager.speak(text, listener, Locale.getDefault());
    }

    /**
     * Pushes the current playback state and the available actions to the media session.
     */
    public void updatePlaybackState(final String error) {
        Logger.d("Android Auto : updatePlaybackState, setting session playback state to " + playbackState);
        // Position is -1 for live; on-demand reports the player position.
        long position = -1;
        if (app.currentOnDemand != null) {
            position = app.getOnDemandPosition();
        }
        final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setState(playbackState, position, 1.0f, SystemClock.elapsedRealtime());

        stateBuilder.setBufferedPosition(6000);

        final ArrayList<MediaSessionCompat.QueueItem> tmpQueue = queue.getPlayingQueue();
        // The active queue item is set only for a playable index.
        if (QueueUtils.isIndexPlayable(queueIndex, tmpQueue)) {
            stateBuilder.setActiveQueueItemId(tmpQueue.get(queueIndex).getQueueId());

        }

        Logger.d("Android Auto : getAvailableActions");
        // Example: live while playing gives STOP, FAST_FORWARD, REWIND, PLAY_FROM_MEDIA_ID and
        // PLAY_FROM_SEARCH; on-demand while paused gives PLAY, PLAY_FROM_MEDIA_ID and
        // PLAY_FROM_SEARCH.
        long actions = PlaybackStateCompat.ACTION_PLAY;

        // While playing or buffering, play is replaced by stop (live) or pause (on demand)
        if (app.currentOnDemand == null) {
            if (playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                actions = PlaybackStateCompat.ACTION_STOP;
            }
            actions |= PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_REWIND;
        } else {
            if (playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                actions = PlaybackStateCompat.ACTION_PAUSE;
            }
        }
        actions |= PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        actions |= PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;

        final ArrayList<MediaSessionCompat.QueueItem> actionQueue = queue.getPlayingQueue();
        if (actionQueue != null && !actionQueue.isEmpty()) {
            // Example: in a queue of 3, index 0 offers only next, 1 offers both and 2 offers only
            // previous, although onSkipToNext itself wraps around.
            if (queueIndex > 0)
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            if (queueIndex < actionQueue.size() - 1)
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }

        stateBuilder.setActions(actions);
        // Subclass custom actions are added last, just before the state is built and handed to the
        // controller.
        addCustomActions(stateBuilder);
        MediaSessionController.getInstance(MainApplication.getInstance()).setPlaybackState(stateBuilder.build());
    }

    /**
     * Android Auto: Implementation for custom actions
     */
    public abstract void addCustomActions(final PlaybackStateCompat.Builder stateBuilder);

    /**
     * Observer updates are only logged.
     */
    @Override
    public void update(final Observable o, final Object arg) {
        Logger.d("Android Auto : update");
    }
}
