/*
 * Binds a live-stream service and an on-demand service to the application and relays nearly every
 * public call to whichever service binder is currently connected, or to the AimChromecast
 * singleton when it reports a connection. init() starts and binds both services. The two
 * ServiceConnection callbacks then fill in the binder fields and register this object as an audio
 * listener, and also as the progress listener on the live side. Values pushed back through the
 * overridden setters (setState, setError, setMetadata, setTimeToFillBuffer) are kept in public
 * fields that the getters read. Until a binder connects, calls aimed at it do nothing, and getters
 * return 0, false, null or IDLE.
 */
package com.renvolia.framework.player;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import app.media.Logger;
import notification.PlayerNotification;
import app.playback.AudioEventListener;
import app.playback.MediaButtonConfig;
import app.playback.ProgressPercentListener;
import app.playback.StreamingProgressView;
import app.playback.StreamingView;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements both StreamingView and AudioEventListener so that one instance can be handed to a
 * binder as progress listener and as audio-event listener in the connection callbacks below.
 */
public class StreamingApplication extends Application implements StreamingView, AudioEventListener {

    /**
     * Each constant carries a fixed integer code, 0 through 25 in declaration order. That code is
     * the key for valueOf(int) and the result of getValue, so any new constant needs a unique
     * number and a matching case in getValue.
     */
    public enum PlayerState {
        IDLE(0),
        STOPPED(1),
        PAUSED(2),
        BUFFERING(3),
        COMPLETE(4),
        PLAYING(5),
        ERROR(6),
        NEXT(7),
        PRE_ROLL_STARTED(8),
        PRE_ROLL_STOPPED(9),
        PREVIOUS(10),
        METADATA(11),
        UNMUTE_CALL_END(12),
        MUTE_FOR_CALL(13),
        UNMUTE(14),
        MUTE(15),
        PRE_ROLL_1ST_QUARTILE(16),
        PRE_ROLL_MIDPOINT(17),
        PRE_ROLL_3RD_QUARTILE(18),
        PRE_ROLL_COMPLETE(19),
        CHROMECAST_HIJACK(20),
        PROGRESS(21),
        SEEK_FORWARD(22),
        SEEK_BACKWARD(23),
        CLOSE(24),
        LOAD_COMPLETED(25);

        /**
         * The constructor cannot add each constant to this map because enum constants are built
         * before this static field is initialised, so the static block below fills it once all
         * constants exist.
         */
        private static Map<Integer, PlayerState> map = new HashMap<Integer, PlayerState>();
        private int legNo;

        PlayerState(int legNo) {
            this.legNo = legNo;
        }

        /**
         * Overloads the built-in valueOf(String) and returns null, not an exception, for an
         * unknown code: valueOf(5) gives PLAYING, while valueOf(26) or valueOf(-1) gives null, so
         * callers must check for null.
         */
        public static PlayerState valueOf(int leg_no) {
            return map.get(leg_no);
        }

        static {
            // If two constants shared a code, the later put would overwrite the earlier one and
            // valueOf could never return the first.
            for (PlayerState state : PlayerState.values()) {
                map.put(state.legNo, state);
            }
        }

        /**
         * Only the two call-related constants count here; plain MUTE and UNMUTE return false.
         */
        public boolean isCallState() {
            return this == UNMUTE_CALL_END || this == MUTE_FOR_CALL;
        }

        /**
         * True for exactly six states. ERROR, NEXT, PREVIOUS, PROGRESS, the seek and all pre-roll
         * events return false.
         */
        public boolean isPlaybackState() {
            return this == PLAYING || this == STOPPED || this == BUFFERING || this == PAUSED || this == IDLE || this == COMPLETE;
        }

        /**
         * Mirrors legNo through an explicit switch, so getValue(SEEK_FORWARD) returns 22, the same
         * key valueOf(22) maps back. Null and IDLE both give 0 through the default branch, so a
         * caller cannot tell them apart. A constant added without a case would also fall to 0.
         */
        public static int getValue(PlayerState state) {
            if (state == null)
                return 0;

            switch (state) {
                case STOPPED:
                    return 1;
                case PAUSED:
                    return 2;
                case BUFFERING:
                    return 3;
                case COMPLETE:
                    return 4;
                case PLAYING:
                    return 5;
                case ERROR:
                    return 6;
                case NEXT:
                    return 7;
                case PRE_ROLL_STARTED:
                    return 8;
                case PRE_ROLL_STOPPED:
                    return 9;
                case PREVIOUS:
                    return 10;
                case METADATA:
                    return 11;
                case UNMUTE_CALL_END:
                    return 12;
                case MUTE_FOR_CALL:
                    return 13;
                case UNMUTE:
                    return 14;
                case MUTE:
                    return 15;
                case PRE_ROLL_1ST_QUARTILE:
                    return 16;
                case PRE_ROLL_MIDPOINT:
                    return 17;
                case PRE_ROLL_3RD_QUARTILE:
                    return 18;
                case PRE_ROLL_COMPLETE:
                    return 19;
                case CHROMECAST_HIJACK:
                    return 20;
                case PROGRESS:
                    return 21;
                case SEEK_FORWARD:
                    return 22;
                case SEEK_BACKWARD:
                    return 23;
                case CLOSE:
                    return 24;
                case LOAD_COMPLETED:
                    return 25;
                default:
                    return 0;
            }
        }
    }

    /**
     * The anonymous ServiceConnection classes below use this field to pass the application as
     * listener, because inside them a plain this would mean the connection object.
     */
    public StreamingApplication app = this;

    /**
     * Stays null until init() runs. Each later call to init() replaces it with a new
     * PlaybackMonitor.
     */
    public PlaybackMonitor monitor = null;

    public String appId;

    public boolean playing = false;

    /**
     * Null until the matching onServiceConnected runs, and null again after onServiceDisconnected
     * or, for the live side, clean(). Almost every method below tests these fields and quietly
     * skips its work while they are null.
     */
    public StreamingServiceBinder streamingServiceBinder = null;
    public OnDemandServiceBinder onDemandServiceBinder = null;

    public Class streamingIntentReceiverClass = null;
    public Class onDemandIntentReceiverClass = null;

    public String info = null;
    public String appName;

    /**
     * Holds one pending error message; getError hands it out once and clears it.
     */
    public String error = null;
    /**
     * Starts as IDLE and changes only when setState is called.
     */
    public PlayerState playerState = PlayerState.IDLE;

    /**
     * Reset to 0 by clean(), whether or not a live binder was connected.
     */
    public long timeToFillBuffer = 0;

    public String metadata = null;

    /**
     * These classes are read only when init() builds its Intents, so setStreamingService or
     * setOnDemandService must be called before init() to have any effect on what gets bound.
     */
    public Class streamingServiceClass = StreamingService.class;
    public Class onDemandServiceClass = OnDemandService.class;

    /**
     * Both services are started as well as bound, so under normal platform rules each keeps
     * running after it is unbound until it is stopped. Binding is asynchronous: the binder fields
     * stay null when this method returns and are set later in the connection callbacks, so calls
     * made right after init() are dropped.
     */
    public void init() {

        // Each service has its own try block, so if starting the live service throws, the
        // on-demand service is still started and bound.
        try {
            Logger.d("Widget :- startService(streamingServiceIntent)");
            Intent streamingServiceIntent = new Intent(this, streamingServiceClass);
            // startService can throw IllegalStateException when the platform refuses to start a
            // service, for example while the app is in the background. That case is caught here
            // and only printed.
            startService(streamingServiceIntent);
            // The null check stops a second bind once a binder has arrived. It only sees a binder
            // after onServiceConnected has run.
            if (streamingServiceBinder == null) {
                Logger.d("Widget :- bindService(streamingServiceIntent, serviceConnection, BIND_AUTO_CREATE)");
                getApplicationContext().bindService(streamingServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        try {
            Logger.d("Widget :- startService(onDemandServiceIntent)");
            Intent onDemandServiceIntent = new Intent(this, onDemandServiceClass);
            startService(onDemandServiceIntent);
            if (onDemandServiceBinder == null) {
                Logger.d("Widget :- bindService(onDemandServiceIntent, onDemandServiceConnection, BIND_AUTO_CREATE)");
                getApplicationContext().bindService(onDemandServiceIntent, onDemandServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        monitor = new PlaybackMonitor(this);
    }

    /**
     * The buffer values in milliseconds reach the player only when the live binder is an
     * ExoStreamPlayer; for any other binder type, or before connection, the call is ignored.
     */
    public void initBuffer(int minBufferMs, int maxBufferMs, long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs) {
        if (streamingServiceBinder != null && streamingServiceBinder instanceof ExoStreamPlayer) {
            ((ExoStreamPlayer) streamingServiceBinder).initBuffer(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
        }
    }

    @Override
    public Context getContext() {
        // Returns the Application itself, so the context handed out lives as long as the process.
        return this;
    }

    /**
     * Reports on the live stream only; on-demand playback is checked by isOnDemandPlaying.
     */
    public boolean isPlaying() {
        return streamingServiceBinder != null && streamingServiceBinder.isPlaying();
    }

    public void logUserAgent() {

        if (streamingServiceBinder != null)
            streamingServiceBinder.getUserAgent();

        if (onDemandServiceBinder != null)
            onDemandServiceBinder.getUserAgent();

    }

    /**
     * Live playback takes priority: if the live stream is playing, only it is muted; otherwise
     * on-demand is muted if it is playing. If neither is playing, nothing changes, so a later play
     * is not muted by this call.
     */
    public void mute() {

        if (isPlaying()) {
            if (streamingServiceBinder != null)
                streamingServiceBinder.mute();

        } else if (isOnDemandPlaying()) {
            if (onDemandServiceBinder != null)
                onDemandServiceBinder.mute();
        }

    }

    /**
     * Uses the same priority as mute(): live first, then on-demand, and no effect when neither is
     * playing.
     */
    public void unMute() {

        if (isPlaying()) {
            if (streamingServiceBinder != null)
                streamingServiceBinder.unMute();

        } else if (isOnDemandPlaying()) {
            if (onDemandServiceBinder != null)
                onDemandServiceBinder.unMute();
        }

    }

    /**
     * Seeks the live binder only; seekOnDemand moves on-demand playback.
     */
    public void seekTo(int timeInSeconds) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.seekTo(timeInSeconds);
        }

    }

    public void setBitRate(int width, int height) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.setBitRate(width, height);
        }
    }

    public void setMetadataOffset(int offset, int size) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.setMetadataOffset(offset, size);
        }
    }

    /**
     * Goes straight to the AimChromecast singleton without checking a binder or a connection, so
     * it can be called before init().
     */
    public void setCCMediaButtonLiveConfig(MediaButtonConfig mediaButtonConfig) {
        AimChromecast.getInstance().setMediaButtonConfig(mediaButtonConfig);
    }

    public void setCCMediaButtonODConfig(MediaButtonConfig mediaButtonConfig) {
        AimChromecast.getInstance().setMediaButtonOnDemandConfig(mediaButtonConfig);
    }

    /**
     * Applies only if the AimChromecast singleton already has a notification builder; otherwise
     * the setting is dropped, not stored for later.
     */
    public void setCCNotificationColorized(boolean colorized, boolean includeActions) {

        PlayerNotification.NotificationBuilder nb = AimChromecast.getInstance().getNotificationBuilder();

        if (nb == null)
            return;

        nb.setNotificationColorized(colorized, includeActions);
    }

    public void setCCNotificationColor(String color) {

        PlayerNotification.NotificationBuilder nb = AimChromecast.getInstance().getNotificationBuilder();

        if (nb == null)
            return;

        nb.setNotificationColor(color);
    }

    /**
     * Overwrites any message not yet fetched, so only the latest error survives until getError is
     * called.
     */
    @Override
    public void setError(String error) {
        this.error = error;
    }

    public void setHttpHeaders(Map<String, String> headers) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.setHttpHeaders(headers);
        }
    }

    public void setId(String id) {
        this.appId = id;
    }

    /**
     * Sets buttons for the live service's own controls; the AimChromecast equivalent is
     * setCCMediaButtonLiveConfig.
     */
    public void setLiveMediaButtonConfig(MediaButtonConfig mediaButtonConfig) {

        if (streamingServiceBinder == null)
            return;

        streamingServiceBinder.setMediaButtons(mediaButtonConfig);
    }

    public void setLiveNotificationBuilder(PlayerNotification.NotificationBuilder nb) {

        if (streamingServiceBinder == null)
            return;

        streamingServiceBinder.setNotificationBuilder(nb);
    }

    /**
     * Returns null both before the live binder connects and when the binder itself has no builder.
     * The two colour helpers below treat either case as a no-op.
     */
    public PlayerNotification.NotificationBuilder getLiveNotificationBuilder() {
        if (streamingServiceBinder == null)
            return null;

        return streamingServiceBinder.getNotificationBuilder();
    }

    public void setLiveNotificationColorized(boolean colorized, boolean includeActions) {

        PlayerNotification.NotificationBuilder nb = getLiveNotificationBuilder();

        if (nb == null)
            return;

        nb.setNotificationColorized(colorized, includeActions);
    }

    public void setLiveNotificationColor(String color) {

        PlayerNotification.NotificationBuilder nb = getLiveNotificationBuilder();

        if (nb == null)
            return;

        nb.setNotificationColor(color);
    }

    public boolean setMaxRetryCount(int maxRetryCount) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.setMaxRetryCount(maxRetryCount);
        }

        return false;
    }

    @Override
    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setMimeType(String mimeType) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.setMimeType(mimeType);
        }
    }

    public void setMinimalNotifications(boolean minimal) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.setMinimalNotifications(minimal);
        }
    }

    /**
     * The AimChromecast singleton receives the URL whether or not it is connected, so both
     * playback paths already hold it if a connection starts later.
     */
    public void setPreRollUrl(String preRollUrl) {

        AimChromecast.getInstance().setPreRollUrl(preRollUrl);

        if (streamingServiceBinder != null) {
            streamingServiceBinder.setPreRollUrl(preRollUrl);
        }
    }

    /**
     * Unlike the URL, the listener reaches AimChromecast only if it is connected at the moment of
     * this call; connecting afterwards does not pick it up. The on-demand variant sets it without
     * that check.
     */
    public void setPreRollListener(ProgressPercentListener preRollListener) {

        if (AimChromecast.getInstance().isConnected())
            AimChromecast.getInstance().setPreRollListener(preRollListener);


        if (streamingServiceBinder != null) {
            streamingServiceBinder.setPreRollListener(preRollListener);
        }
    }

    /**
     * While AimChromecast is connected, its answer alone is used and the live binder is not
     * consulted.
     */
    public boolean isPreRollPlaying() {

        if (AimChromecast.getInstance().isConnected())
            return AimChromecast.getInstance().isPreRollPlaying();

        return streamingServiceBinder != null && streamingServiceBinder.isPreRollPlaying();
    }

    /**
     * Registers the same monitor class with up to three places: the on-demand binder, the live
     * binder and the AimChromecast service. Any of these that does not exist yet is skipped and
     * does not receive it later.
     */
    public void setRemoteControl(Class remoteControlMonitor) {

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.initRemoteControl(remoteControlMonitor);
        }

        if (streamingServiceBinder != null) {
            streamingServiceBinder.initRemoteControl(remoteControlMonitor);
        }

        AimChromecastService chromecastService = AimChromecast.getInstance().getChromecastService();
        if (chromecastService != null) {
            chromecastService.initRemoteControl(remoteControlMonitor);
        }

    }

    /**
     * Reaches only the live binder; setRemoteControl covers all three targets.
     */
    @Deprecated
    public void setStreamingRemoteControl(Class remoteControlMonitor) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.initRemoteControl(remoteControlMonitor);
        }
    }

    public boolean setRetryTimeout(int retryTimeout) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.setRetryTimeout(retryTimeout);
        }

        return false;
    }

    public void setSleepTimer(long sleepTimer) {

        if (streamingServiceBinder != null) {
            streamingServiceBinder.setSleepTimer(sleepTimer);
        }
    }

    public void setAlarmTimer(long alarmTimer) {

        if (streamingServiceBinder != null) {
            streamingServiceBinder.setAlarmTimer(alarmTimer);
        }
    }

    public void setStreamParams(String streamParams) {

        if (streamingServiceBinder != null) {
            streamingServiceBinder.setStreamParams(streamParams);
        }
    }

    /**
     * Takes effect only on the next init(); a service already bound keeps running under its old
     * class.
     */
    public void setStreamingService(Class streamingService) {
        this.streamingServiceClass = streamingService;
    }

    public void setOnDemandService(Class onDemandService) {
        this.onDemandServiceClass = onDemandService;
    }

    public void setStreamingIntentReceiver(Class streamingIntentReceiver) {
        this.streamingIntentReceiverClass = streamingIntentReceiver;
    }

    public void setOnDemandIntentReceiver(Class onDemandReceiver) {
        this.onDemandIntentReceiverClass = onDemandReceiver;
    }

    /**
     * Reads and clears in one step. After setError("x"), the first getError returns "x" and a
     * second returns null until a new error is set.
     */
    public String getError() {

        String errorMsg = this.error;
        this.error = null;

        return errorMsg;
    }

    /**
     * Returns 0 while unbound, which cannot be told apart from a real value of 0; the same holds
     * for the other live getters below.
     */
    public long getTotalBytesDownloaded() {
        if (streamingServiceBinder != null) {
            return streamingServiceBinder.getTotalBytesDownloaded();
        }
        return 0;
    }

    public long getPosition() {
        if (streamingServiceBinder != null) {
            return streamingServiceBinder.getPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (streamingServiceBinder != null) {
            return streamingServiceBinder.getDuration();
        }
        return 0;
    }

    public long getStartTime() {
        if (streamingServiceBinder != null) {
            return streamingServiceBinder.getStartTime();
        }
        return 0;
    }

    public long getBufferTime() {
        if (streamingServiceBinder != null) {
            return streamingServiceBinder.getBufferTime();
        }
        return 0;
    }

    /**
     * Comes from the locally stored field pushed through setTimeToFillBuffer, not from the binder
     * as getBufferTime does, so it keeps its value after the binder goes away until clean() resets
     * it.
     */
    public long getTimeToFillBuffer() {
        return timeToFillBuffer;
    }

    @Override
    public void setTimeToFillBuffer(long timeToFillBuffer) {
        this.timeToFillBuffer = timeToFillBuffer;
    }

    public void setStopStreamDuringPreRoll(boolean stop) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.setStopStreamDuringPreRoll(stop);
        }
    }

    /**
     * Calls the binder's forwardToLive, which is distinct from forwardLive below, which calls the
     * binder's forward().
     */
    public void forwardToLive() {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.forwardToLive();
        }
    }

    /**
     * Moves the live stream; the parameterless forward() near the end of this class moves
     * on-demand playback instead.
     */
    public void forwardLive() {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.forward();
        }
    }

    public void rewindLive() {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.rewind();
        }
    }

    /**
     * Sent to both binders; a binder that connects after this call does not receive the value.
     */
    public void setUserAgent(String userAgent) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.setUserAgent(userAgent);
        }

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.setUserAgent(userAgent);
        }
    }

    public String getMetadata() {
        return metadata;
    }

    public String getInfo() {
        return info;
    }

    public void setHighQualityOnMobileData(boolean highQuality) {

        if (streamingServiceBinder != null) {
            streamingServiceBinder.setHighQualityOnMobileData(highQuality);
        }
    }

    @Override
    public void setState(PlayerState paused) {
        this.playerState = paused;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    /**
     * Stops the pre-roll on AimChromecast if it is connected and on the live binder otherwise,
     * never on both.
     */
    public void stopPreRoll() {

        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().stopPreRoll();
        } else if (streamingServiceBinder != null) {
            streamingServiceBinder.stopPreRoll();
        }
    }

    /**
     * Applies the flag to the live binder, the on-demand binder and the AimChromecast service,
     * each only if it currently exists.
     */
    public void setApplyImageToRemoteControl(boolean applyImage) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.setApplyImageToRemoteControl(applyImage);
        }

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.setApplyImageToRemoteControl(applyImage);
        }

        AimChromecastService chromecastService = AimChromecast.getInstance().getChromecastService();
        if (chromecastService != null) {
            chromecastService.setApplyImageToRemoteControl(applyImage);
        }
    }

    public void clearOnDemandInfo() {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.clearOnDemandInfo();
        }
    }

    /**
     * Tears down only the live side; the on-demand binding stays in place. Because the field is
     * nulled here, a later init() will bind the live service again.
     */
    public void clean() {
        Logger.e("clean ()");

        if (streamingServiceBinder != null) {
            // The binder is cleaned while it is still reachable, then dropped. The field has to be
            // cleared here because an explicit unbindService does not trigger
            // onServiceDisconnected, so that callback would never null it.
            streamingServiceBinder.clean();
            streamingServiceBinder = null;
            unbindService(serviceConnection);
        }

        timeToFillBuffer = 0;
    }

    /**
     * The cast holds only when the bound service returns a StreamingServiceBinder from the same
     * process; any other binder would throw ClassCastException here.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            streamingServiceBinder = (StreamingServiceBinder) binder;
            // The application registers twice: as an audio-event listener, and as the binder's
            // progress listener through setListener.
            streamingServiceBinder.addAudioEventListener(app);
            streamingServiceBinder.setListener(app);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            streamingServiceBinder.setListener(null);
            streamingServiceBinder.removeAudioEventListener(app);
            streamingServiceBinder = null;
        }
    };

    /**
     * Unlike the live connection, this one registers only the audio-event listener. An on-demand
     * progress listener has to be supplied through setOnDemandServiceListener.
     */
    public ServiceConnection onDemandServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            onDemandServiceBinder = (OnDemandServiceBinder) binder;
            onDemandServiceBinder.addAudioEventListener(app);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears whatever listener was set through setOnDemandServiceListener, so it must be
            // set again after a reconnection.
            onDemandServiceBinder.setListener(null);
            onDemandServiceBinder.removeAudioEventListener(app);
            onDemandServiceBinder = null;
        }
    };

    /**
     * Reads the binder's public paused field directly instead of calling a method.
     */
    public boolean isLivePaused() {

        if (streamingServiceBinder != null)
            return streamingServiceBinder.paused;

        return false;
    }

    /**
     * Reaches only binders that are connected at call time. A binder that connects later gets just
     * the application itself, from its connection callback, not listeners added earlier.
     */
    public void addAudioEventListener(AudioEventListener listener) {

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.addAudioEventListener(listener);
        }

        if (streamingServiceBinder != null) {
            streamingServiceBinder.addAudioEventListener(listener);
        }
    }

    /**
     * Removes from whichever binders are connected now; a binder that was replaced in the meantime
     * keeps any listener added to its predecessor.
     */
    public void removeAudioEventListener(AudioEventListener listener) {

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.removeAudioEventListener(listener);
        }

        if (streamingServiceBinder != null) {
            streamingServiceBinder.removeAudioEventListener(listener);
        }
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent) {

    }

    /**
     * Two-argument form for a stream type plus a type, separate from the single-argument
     * setMimeType above.
     */
    public void setMimeType(String streamType, String type) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.setMimeType(streamType, type);
        }
    }

    public void setODMediaButtonConfig(MediaButtonConfig mediaButtonConfig) {

        if (onDemandServiceBinder == null)
            return;

        onDemandServiceBinder.setMediaButtons(mediaButtonConfig);
    }

    /**
     * On-demand timing uses int, where the live getters use long; both return 0 while the
     * on-demand binder is missing.
     */
    public int getOnDemandDuration() {
        if (onDemandServiceBinder != null) {
            return onDemandServiceBinder.getDuration();
        }
        return 0;
    }

    public int getOnDemandPosition() {
        if (onDemandServiceBinder != null) {
            return onDemandServiceBinder.getPosition();
        }
        return 0;
    }

    public void seekOnDemand(int timeInSeconds) {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.seekTo(timeInSeconds);
        }
    }

    /**
     * Null means either that the on-demand binder is not connected or whatever the binder returns
     * for that URL.
     */
    public OnDemandInfo getOnDemandInfo(String url) {
        if (onDemandServiceBinder != null) {
            return onDemandServiceBinder.getOnDemandInfo(url);
        }
        return null;
    }

    public void setOnDemandShuffle(boolean shuffle) {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.setShuffle(shuffle);
        }
    }

    /**
     * A return of 0 is ambiguous, since it is also what an unbound binder yields; the next and
     * previous index getters below share that rule.
     */
    public int getOnDemandPlaylistIdx() {
        if (onDemandServiceBinder != null) {
            return onDemandServiceBinder.getCurrentPlaylistIdx();
        }

        return 0;
    }

    public void setOnDemandIgnorePlayed(boolean ignorePlayed, int ignoreLast) {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.setOnDemandIgnorePlayed(ignorePlayed, ignoreLast);
        }
    }

    public int getOnDemandNextPlaylistIdx() {
        if (onDemandServiceBinder != null) {
            return onDemandServiceBinder.getOnDemandNextPlaylistIdx();
        }

        return 0;
    }


    public int getOnDemandPreviousPlaylistIdx() {
        if (onDemandServiceBinder != null) {
            return onDemandServiceBinder.getOnDemandPreviousPlaylistIdx();
        }

        return 0;
    }

    public void updateOnDemandPlaylistIdx(int index) {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.updateCurrentPlaylistIdx(index);
        }
    }

    public void setOnDemandPlaylistIdx(int index) {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.setCurrentPlaylistIdx(index);
        }
    }

    public void setODNotificationColorized(boolean colorized, boolean includeActions) {

        PlayerNotification.NotificationBuilder nb = getODNotificationBuilder();

        if (nb == null)
            return;

        nb.setNotificationColorized(colorized, includeActions);
    }

    public void setODNotificationColor(String color) {

        PlayerNotification.NotificationBuilder nb = getODNotificationBuilder();

        if (nb == null)
            return;

        nb.setNotificationColor(color);
    }

    public PlayerNotification.NotificationBuilder getODNotificationBuilder() {

        if (onDemandServiceBinder == null)
            return null;

        return onDemandServiceBinder.getNotificationBuilder();
    }

    public void setODNotificationBuilder(PlayerNotification.NotificationBuilder nb) {

        if (onDemandServiceBinder == null)
            return;

        onDemandServiceBinder.setNotificationBuilder(nb);
    }

    /**
     * While AimChromecast is connected this gives the same answer as isPreRollPlaying, because
     * both ask the same singleton.
     */
    public boolean isPreRollOnDemandPlaying() {

        if (AimChromecast.getInstance().isConnected())
            return AimChromecast.getInstance().isPreRollPlaying();

        return onDemandServiceBinder != null && onDemandServiceBinder.isPreRollPlaying();
    }

    /**
     * AimChromecast keeps a single pre-roll URL, so this call and setPreRollUrl overwrite each
     * other there, and the last one made wins.
     */
    public void setPreRollOnDemandUrl(String preRollUrl) {
        AimChromecast.getInstance().setPreRollUrl(preRollUrl);

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.setPreRollUrl(preRollUrl);
        }
    }

    /**
     * Always replaces the AimChromecast pre-roll listener, connected or not, so it can displace
     * one set earlier by setPreRollListener.
     */
    public void setPreRollOnDemandListener(ProgressPercentListener preRollOnDemandListener) {
        AimChromecast.getInstance().setPreRollListener(preRollOnDemandListener);

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.setPreRollListener(preRollOnDemandListener);
        }
    }

    public void setStopOnDemandDuringPreRoll(boolean stop) {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.setStopStreamDuringPreRoll(stop);
        }
    }

    /**
     * As with stopPreRoll, exactly one target is chosen: AimChromecast if connected, otherwise the
     * on-demand binder.
     */
    public void stopPreRollOnDemand() {

        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().stopPreRoll();
        } else if (onDemandServiceBinder != null) {
            onDemandServiceBinder.stopPreRoll();
        }
    }

    /**
     * Does nothing while AimChromecast is connected; setRemoteControl has no such check.
     */
    @Deprecated
    public void setOnDemandRemoteControl(Class remoteControlMonitor) {

        if (AimChromecast.getInstance().isConnected())
            return;

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.initRemoteControl(remoteControlMonitor);
        }
    }

    /**
     * Every updateStreamingRemoteControl and updateOnDemandRemoteControl overload returns early
     * while AimChromecast is connected. Those updates are dropped, not queued for later.
     */
    public void updateStreamingRemoteControl(Bitmap bitmap, String artist, String track) {

        if (AimChromecast.getInstance().isConnected())
            return;

        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateRemoteControl(bitmap, artist, track);
        }
    }

    /**
     * Passes force as false, the same as the single-Bitmap live overload below.
     */
    public void updateOnDemandRemoteControl(Bitmap bitmap) {

        if (AimChromecast.getInstance().isConnected())
            return;

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.updateRemoteControl(bitmap, false);
        }
    }

    /**
     * The force flag is passed through to the binder unchanged; what it changes is decided there.
     */
    public void updateStreamingRemoteControl(Bitmap bitmap, boolean force) {

        if (AimChromecast.getInstance().isConnected())
            return;

        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateRemoteControl(bitmap, force);
        }
    }

    public void updateStreamingRemoteControl(Bitmap bitmap) {

        if (AimChromecast.getInstance().isConnected())
            return;

        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateRemoteControl(bitmap, false);
        }
    }

    public void updateOnDemandRemoteControl(int resId) {

        if (AimChromecast.getInstance().isConnected())
            return;

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.updateRemoteControl(resId);
        }
    }

    public void updateStreamingRemoteControl(String artist) {

        if (AimChromecast.getInstance().isConnected())
            return;

        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateRemoteControl(artist);
        }
    }

    public void updateOnDemandRemoteControl(String track) {

        if (AimChromecast.getInstance().isConnected())
            return;

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.updateRemoteControl(track);
        }
    }

    public void updateStreamingRemoteControl(int resId) {

        if (AimChromecast.getInstance().isConnected())
            return;

        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateRemoteControl(resId);
        }
    }

    public void updateOnDemandRemoteControl(Bitmap bitmap, int artistId, int trackId) {

        if (AimChromecast.getInstance().isConnected())
            return;

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.updateRemoteControl(bitmap, artistId, trackId);
        }
    }

    public void updateStreamingRemoteControl(Bitmap bitmap, int artistId, int trackId) {

        if (AimChromecast.getInstance().isConnected())
            return;

        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateRemoteControl(bitmap, artistId, trackId);
        }
    }

    public void setOnDemandServiceListener(StreamingProgressView listener) {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.setListener(listener);
        }
    }

    public void updateOnDemandNotification(int id, Bitmap bitmap, String title, String message, String subMessage) {

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.updateNotification(id, bitmap, title, message, subMessage);
        }
    }

    public void updateOnDemandNotification(int id, Bitmap bitmap, String title, String message) {

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.updateNotification(id, bitmap, title, message);
        }
    }

    public void updateOnDemandNotification(int id, String title, String message, String subMessage) {

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.updateNotification(id, title, message, subMessage);
        }
    }

    public void updateOnDemandNotification(int id, String title, String message, String subMessage, String artwotk) {

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.updateNotification(id, title, message, subMessage, artwotk);
        }
    }

    public void updateOnDemandNotification(int id, Bitmap bitmap) {

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.updateNotification(id, bitmap);
        }
    }

    public void updateOnDemandNotification(int id, String message) {

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.updateNotification(id, message);
        }
    }

    /**
     * The resource is decoded only when the on-demand binder is present, at full size
     * (inSampleSize 1), as RGB_565, which takes 2 bytes per pixel instead of the 4 of ARGB_8888.
     * For example, a 512 by 512 image takes 512 KiB instead of 1 MiB. If the resource cannot be
     * decoded, decodeResource yields null and that null is forwarded.
     */
    public void updateOnDemandNotification(int id, int resId) {

        if (onDemandServiceBinder != null) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);

            onDemandServiceBinder.updateNotification(id, bitmap);
        }
    }

    public void updateStreamingNotification(int id, Bitmap bitmap, String title, String message, String subMessage) {

        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateNotification(id, bitmap, title, message, subMessage);
        }
    }

    public void updateStreamingNotification(int id, Bitmap bitmap, String title, String message) {

        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateNotification(id, bitmap, title, message);
        }
    }

    /**
     * Decodes on the calling thread with the same options as the on-demand resource overload, then
     * uses the five-argument Bitmap path.
     */
    public void updateStreamingNotification(int id, int resId, String title, String message, String subMessage) {

        if (streamingServiceBinder != null) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);

            streamingServiceBinder.updateNotification(id, bitmap, title, message, subMessage);
        }
    }

    /**
     * Same decode as above, feeding the four-argument Bitmap update.
     */
    public void updateStreamingNotification(int id, int resId, String title, String message) {

        if (streamingServiceBinder != null) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);

            streamingServiceBinder.updateNotification(id, bitmap, title, message);
        }
    }

    public void updateStreamingNotification(int id, String title, String message, String subMessage) {

        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateNotification(id, title, message, subMessage);
        }
    }

    public void updateStreamingNotification(int id, String title, String message, String subMessage, String extra) {

        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateNotification(id, title, message, subMessage, extra);
        }
    }

    public void updateStreamingNotification(int id, Bitmap bitmap) {

        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateNotification(id, bitmap);
        }
    }

    public void updateStreamingNotification(int id, String message) {

        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateNotification(id, message);
        }
    }


    /**
     * Same decode again, feeding the Bitmap-only update. The resource is not touched while the
     * live binder is absent.
     */
    public void updateStreamingNotification(int id, int resId) {

        if (streamingServiceBinder != null) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);

            streamingServiceBinder.updateNotification(id, bitmap);
        }
    }

    public void setMinimalOnDemandNotifications(boolean minimal) {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.setMinimalNotifications(minimal);
        }
    }

    /**
     * Returns null both when unbound and when no listener was ever set through
     * setOnDemandServiceListener.
     */
    public StreamingProgressView getOnDemandServiceListener() {
        if (onDemandServiceBinder != null) {
            return onDemandServiceBinder.getListener();
        }

        return null;
    }

    /**
     * Unlike isLivePaused, this asks the binder through isPaused() instead of reading a field.
     */
    public boolean isOnDemandPaused() {
        return onDemandServiceBinder != null && onDemandServiceBinder.isPaused();
    }

    public boolean isOnDemandPlaying() {
        return onDemandServiceBinder != null && onDemandServiceBinder.isPlaying();
    }

    /**
     * Takes effect only when the on-demand binder is an OnDemandPlayer; for any other binder type
     * it is ignored.
     */
    public void setOnDemandGaplessAudioEnable(boolean gaplessAudioEnable) {

        if (onDemandServiceBinder == null || !(onDemandServiceBinder instanceof OnDemandPlayer))
            return;

        ((OnDemandPlayer) onDemandServiceBinder).setGaplessAudioEnable(gaplessAudioEnable);
    }

    /**
     * Falls back to IDLE while unbound, so an unconnected on-demand service looks the same as an
     * idle one.
     */
    public PlayerState getOnDemandState() {
        if (onDemandServiceBinder != null)
            return onDemandServiceBinder.getState();

        return PlayerState.IDLE;
    }

    /**
     * Ignored while AimChromecast is connected and not stored for later, so after a disconnect it
     * has to be called again. The same applies to setForwardSeekDuration.
     */
    public void setRewindSeekDuration(int rewindSeekDuration) {

        if (!AimChromecast.getInstance().isConnected() && onDemandServiceBinder != null)
            onDemandServiceBinder.setRewindSeekDuration(rewindSeekDuration);
    }

    public void setForwardSeekDuration(int forwardSeekDuration) {

        if (!AimChromecast.getInstance().isConnected() && onDemandServiceBinder != null)
            onDemandServiceBinder.setForwardSeekDuration(forwardSeekDuration);
    }

    /**
     * Moves on-demand playback even while AimChromecast is connected, since, unlike the
     * seek-duration setters, there is no connection check here.
     */
    public void forward() {

        if (onDemandServiceBinder != null)
            onDemandServiceBinder.forward();
    }

    public void rewind() {

        if (onDemandServiceBinder != null)
            onDemandServiceBinder.rewind();
    }
}
