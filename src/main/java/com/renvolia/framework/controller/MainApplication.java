/*
 * Serves as the app-wide Application object: it loads shared settings, remote config, station
 * lists and adverts on a background thread, then reports one InitStatus to a registered listener.
 * After that it sends most playback, seek and notification calls either to the connected Cast
 * session or to the locally bound streaming and on-demand services. initFramework starts that
 * sequence and arms a one-minute timeout on the main handler; notifyInitStatus ends it by clearing
 * both the timeout and the listener. Lifecycle events from registered activities drive a static
 * foreground flag, which in turn drives session analytics and Feed.background. Uncaught exceptions
 * are saved to preferences and posted to a configured crash URL during a later initialisation.
 */
package com.renvolia.framework.controller;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.util.SdkHelpers;

import app.strings.BoolIds;
import app.strings.StringIds;
import app.strings.StringResources;

import analytics.AnalyticsManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.renvolia.framework.analytics.AudioMode;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.OnDemandServiceBinder;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingServiceBinder;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import chromecast.player.ChromecastController;

import hk.RefreshTimerTask;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.streaming.HostManager;
import app.streaming.ItemAttributes;
import app.streaming.Preferences;

import advert.AdvertManager;
import advert.Feed;
import advert.PinningConfigManager;
import advert.PreRollManager;
import advert.ScheduleManager;
import advert.StationListLoader;
import advert.XmlConfigFeed;

import app.playback.UrlDecorator;

import org.json.JSONObject;

import app.media.ActivityStack;
import pk.AppUtils;
import app.media.InstallationId;
import app.media.Logger;
import app.media.Version;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Extends the streaming base class with Cast-aware overrides, observes the Cast controller through
 * update, and observes activity lifecycles through the ON_START and ON_STOP handlers.
 */
public class MainApplication extends StreamingApplication implements Observer, LifecycleObserver {
    /**
     * Set in onCreate before super.onCreate runs, so getInstance returns null only when it is
     * called before the Application has been created.
     */
    public static MainApplication instance;
    /**
     * Outcome handed once to the FrameworkInitialisedListener: the background init thread sends
     * every value except STATUS_TIMEOUT and STATUS_OTA_UPDATE_AVAILABLE, and timeoutRunnable sends
     * STATUS_TIMEOUT after a minute.
     */
    public enum InitStatus {
        STATUS_NO_NETWORK,
        STATUS_NO_STATIONS,
        STATUS_NO_CONFIG,
        STATUS_OTA_UPDATE_AVAILABLE,
        STATUS_FORCE_UPDATE,
        STATUS_DISABLED,
        STATUS_INITIALISED,
        STATUS_TIMEOUT,
        STATUS_UNEXPECTED_ERROR
    }
    /**
     * Receives the single init outcome; notifyInitStatus always passes null as the second
     * argument.
     */
    public interface FrameworkInitialisedListener {
        void onFrameworkInitialised (InitStatus initStatus, Object obj);
    }

    // Advertising Id
    public AdvertisingIdClient.Info androidAdvertisingIdInfo;
    /**
     * Stored and returned by the accessors below so other components can look up the receiver
     * class from this shared object.
     */
    public Class alarmReceiverClass;
    /**
     * Stays null until initFramework has loaded a config, so every use in this class is guarded by
     * a null check first.
     */
    public AnalyticsManager analytics = null;
    // Chromecast
    public JSONObject customChromecastData = new JSONObject();
    /**
     * Extra key/value pairs copied into the Cast MediaMetadata in startStreaming after the title
     * and subtitle, so an entry that reuses one of those keys replaces that value.
     */
    public HashMap<String, String> chromecastMetadata = new HashMap<>();
    /**
     * The on-demand item last selected by an initOnDemand overload; the start, stop and analytics
     * calls read its id, title and URLs.
     */
    public OnDemandItem currentOnDemand;
    /**
     * Station last passed to initStream; stopStreamingService does nothing while it is null.
     */
    public ItemAttributes currentStation;
    /**
     * Step back applied when on-demand playback moves to a newly connected Cast device: a local
     * position of 100000 ms resumes at 85000 ms, and any position at or below 15000 ms resumes at
     * 0.
     */
    public int REWIND_INTERVAL_MSECS = 15000;
    public ActivityStack activityHistory = new ActivityStack();
    /**
     * Built by the init thread only when stationsUrl was set beforehand.
     */
    public StationListLoader stations = null;
    /**
     * Built by the init thread only when configUrl was set; initChromecast, initAdverts and
     * sendCrashReport read values from it.
     */
    public XmlConfigFeed config = null;
    // Adverts
    public AdvertManager aimAdverts = null;
    /**
     * Both schedule managers are rebuilt on every initFramework call and stopped, with their
     * observers removed, in clean.
     */
    public ScheduleManager playoutFeed = null;
    public ScheduleManager epgFeed = null;
    /**
     * Created while this object is constructed, so it posts to the looper of that thread; the init
     * timeout is scheduled and cancelled through it.
     */
    public Handler handler = new Handler();
    public AudioManager audioManager = null;
    public int aimAdvertsResId = StringIds.aim_adverts;
    public String configUrl = null;
    /**
     * Holds -1 until setConfigLocation supplies a resource id; the pair is passed with configUrl
     * to the config load.
     */
    public int configResId = -1;
    public String stationsUrl = null;
    public int stationsResId = -1;
    /**
     * Default shared-settings location; setSharedSettingsLocation can replace it before
     * initFramework runs.
     */
    public String sharedSettingsUrl = "https://apps1.startup-data.example/startup/app/shared_settings_android.json.enc";
    public int sharedSettingsResId = StringIds.shared_settings_android_enc;
    /**
     * When true, the init thread waits for a connection and fails with STATUS_NO_NETWORK if none
     * appears; when false, init can finish offline.
     */
    public boolean networkRequired = true;
    /**
     * Set to true by the init thread when it completes without a network connection.
     */
    public boolean offlineMode = false;
    public String onDemandName = null;
    public String stationName = null;
    public String chromecastApplicationId;
    public boolean useTitleAsPodcastId = false;
    /**
     * Repeating RefreshTimerTask timer, created by initFramework only when
     * useNewNotificationBehaviour is set and cancelled in clean or on the next initFramework.
     */
    public Timer initTimer;
    public TimerTask initTimerTask;
    public Preferences settings;
    /**
     * 604,800,000 ms is seven days.
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 604800000;
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String EXTRA_MESSAGE = "message";
    /**
     * frameworkInitialising is true from the start of initFramework until notifyInitStatus;
     * frameworkInitialised becomes true only on STATUS_INITIALISED and goes back to false in
     * clean.
     */
    public boolean frameworkInitialised = false;
    public boolean frameworkInitialising = false;
    /**
     * Copied into static flags on the streaming, on-demand and Cast service classes when
     * initFramework runs, so changing it afterwards does not reach those classes until the next
     * init.
     */
    public boolean useNewNotificationBehaviour;

    public boolean showNewNotificationInForeground;
    public Class introActivityClass;
    /**
     * Cleared by notifyInitStatus after its first callback, so each listener hears at most one
     * status.
     */
    public FrameworkInitialisedListener initialisedListener;
    /**
     * Set by exit only after clean has released timers, feeds, Cast and the on-demand binding.
     */
    public boolean exiting = false;
    public Location currentLocation;
    public boolean locationPermissionAllow;

    public boolean isUseNewNotificationBehaviour() {
        return this.useNewNotificationBehaviour;
    }

    public void setUseNewNotificationBehaviour(boolean z) {
        this.useNewNotificationBehaviour = z;
    }

    public boolean isShowNewNotificationInForeground() {
        return this.showNewNotificationInForeground;
    }

    public void setShowNewNotificationInForeground(boolean z) {
        this.showNewNotificationInForeground = z;
    }

    public static MainApplication getInstance () {
        return instance;
    }

    /**
     * Builds the preferences and the crash hook before super.onCreate, so crashes during
     * base-class creation are also recorded. The old default handler is saved first so
     * handleUncaughtException can pass control to it.
     */
    @Override
    public void onCreate () {
        instance = this;
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        settings = new Preferences();
        try {
            // A missing app_name resource is caught and printed, leaving settings created but not
            // loaded.
            settings.load(this.getApplicationContext(), this.getString(StringResources.app_name));
        }
        catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        MainApplication.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException (Thread thread, Throwable exception) {
                handleUncaughtException(thread, exception);
            }
        });
        super.onCreate();
    }

    public static Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Saves the first crash's stack trace for sending later, then always hands the exception to
     * the previously installed default handler so normal crash handling still happens.
     */
    public void handleUncaughtException (Thread thread, Throwable exception) {
        Logger.e("handleUncaughtException (" + exception.getMessage() + ")");

        try {
            // Covers a crash that happens before onCreate built the preferences.
            if (settings == null) {
                settings = new Preferences();
                settings.load(getApplicationContext(), appName);
            }

            StringWriter stack_trace = new StringWriter();
            exception.printStackTrace(new PrintWriter(stack_trace));
            String stack_trace_string = stack_trace.toString();
            // Skips storing when a trace is already saved, so the oldest unsent crash is kept
            // until the init thread reports it and deletes the key.
            if (stack_trace_string != null && !settings.contains("CrashReportStackTrace")) {
                // Caps the trace at MAX_STACK_TRACE_SIZE characters, 10 × 1024 = 10240; a
                // 15000-character trace keeps only its first 10240.
                if (stack_trace_string.length() > MAX_STACK_TRACE_SIZE) {
                    stack_trace_string = stack_trace_string.substring(0, MAX_STACK_TRACE_SIZE);
                }
                settings.set("CrashReportStackTrace", stack_trace_string);
                // Stores the crash time as whole seconds since the epoch, narrowed to an int.
                settings.set("CrashReportTime", String.valueOf((int) (new Date().getTime() / 1000L)));
                settings.save();

                if (analytics.aimAnalytics != null) {
                    analytics.aimAnalytics.appCrash(exception.getMessage());
                }
            }

        }
        catch (Exception e) {
            Logger.e("Exception (" + e.getMessage() + ")");
        }

        defaultExceptionHandler.uncaughtException(thread, exception);
    }

    /**
     * Character limit applied both when a trace is stored and again when it is sent.
     */
    public static final int MAX_STACK_TRACE_SIZE = (10 * 1024);

    /**
     * Builds an HTTP client from Feed's shared OkHttp client, so it shares that client's
     * connection pool and dispatcher, with 5-second read, write and connect timeouts. Basic
     * authentication is attached only if both config credentials are non-null when the client is
     * built.
     */
    public OkHttpClient buildClient () {
        PinningConfigManager pinningManager = PinningConfigManager.getInstance();

        final OkHttpClient.Builder builder = Feed.getOkHttpClient().newBuilder();
        builder.readTimeout(5, TimeUnit.SECONDS);
        builder.writeTimeout(5, TimeUnit.SECONDS);
        builder.connectTimeout(5, TimeUnit.SECONDS);

        if (pinningManager.getConfigUsername() != null && pinningManager.getConfigPassword() != null) {
            builder.authenticator(new Authenticator() {
                @Override
                public Request authenticate (Route route, Response response) throws IOException {
                    PinningConfigManager pinningManager = PinningConfigManager.getInstance();
                    String credential = Credentials.basic(pinningManager.getConfigUsername(), pinningManager.getConfigPassword());
                    return response.request().newBuilder().header("Authorization", credential).build();
                }
            });
        }

        return builder.build();

    }

    /**
     * Tears down in order: init timer, analytics stop event, monitor, both schedule feeds, Cast,
     * then the on-demand service binding. After that the framework counts as uninitialised, so the
     * next initFramework call rebuilds everything.
     */
    @Override
    public void clean () {
        super.clean();

        if (initTimer != null) {
            initTimer.cancel();
            initTimer = null;
        }

        // Analytics
        if (analytics != null && analytics.getStandardEventsEnabled()) {
            analytics.sendAnalyticsStop();
        }

        // Monitor
        if (monitor != null) {
            // Removes this object as an observer before stopping, so a final monitor notification
            // cannot call back into an application that is being cleaned.
            monitor.deleteObserver(this);
            monitor.stopMonitor();
        }

        // Feeds
        if (playoutFeed != null) {
            playoutFeed.deleteObservers();
            playoutFeed.stopFeed();
        }

        if (epgFeed != null) {
            epgFeed.deleteObservers();
            epgFeed.stopFeed();
        }

        // Chromecast
        AimChromecast.getInstance().cleanUp();

        // OnDemand
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.clean();
            onDemandServiceBinder = null;
            unbindService(onDemandServiceConnection);
        }

        frameworkInitialised = false;
    }

    /**
     * clean runs before exiting is set, so exiting being true means all cleanup has already
     * happened.
     */
    public void exit () {
        Logger.e("exit ()");
        clean();
        exiting = true;
    }

    /**
     * Empty hooks called by setForeground on each transition, for subclasses to override.
     */
    public void appComingToForeground () {
    }

    public void appGoingIntoBackground () {
    }

    // ************************************************************************************************
    // FOREGROUND/BACKGROUND
    // ************************************************************************************************

    public static boolean foreground = false;
    /**
     * Length in whole seconds of the most recent foreground period, computed when the app goes
     * into the background.
     */
    public int sessionDurationSecs = 0;
    public Class reminderReceiverClass;
    public Class chromecastServiceClass;

    /**
     * Runs on ON_START of every activity registered through registerLifeCycleManagement; the move
     * from zero to one started activity switches the app to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void activityStarted () {
        if (++activityCount == 1) {
            setForeground(true);
        }
        Logger.d("Activities started : " + activityCount);
    }

    /**
     * Never lets the count go below zero, and switches to background when the last started
     * activity stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void activityStopped () {
        if (activityCount > 0) {
            activityCount--;
        }
        if (activityCount == 0) {
            setForeground(false);
        }
        Logger.d("Activities started : " + activityCount);
    }
    public long foregroundStartTime = 0;

    /**
     * Adds this object as a lifecycle observer of the given activity so its starts and stops
     * change activityCount; a null reference is ignored.
     */
    public void registerLifeCycleManagement (WeakReference<AppCompatActivity> owner) {
        if (owner == null) {
            return;
        }
        owner.get().getLifecycle().addObserver(this);
    }

    /**
     * Does nothing when the reference or the activity it points to has been cleared.
     */
    public void unRegisterLifeCycleManagement (WeakReference<AppCompatActivity> owner) {
        if (owner == null || owner.get() == null) {
            return;
        }
        owner.get().getLifecycle().removeObserver(this);
    }

    /**
     * Acts only when the requested state differs from the static flag, so repeated calls are
     * no-ops. Entering foreground registers the memory callbacks and screen-off receiver, records
     * the start time and starts an analytics session. Leaving foreground does the reverse and
     * computes the session length.
     */
    public void setForeground (boolean foreground) {
        try {
            if (foreground && !MainApplication.foreground) {
                MainApplication.foreground = foreground;

                this.registerComponentCallbacks(memoryCallbacks);

                final IntentFilter theFilter = new IntentFilter();
                theFilter.addAction(Intent.ACTION_SCREEN_OFF);
                registerReceiver(screenOffReceiver, theFilter);

                foregroundStartTime = System.currentTimeMillis();

                if (analytics != null) {
                    if (analytics.aimAnalytics != null) {
                        analytics.aimAnalytics.sessionStart();
                        analytics.aimAnalytics.appEnterForeground();
                    }
                }

                Feed.background = false;

                appComingToForeground();
            }
            else if (!foreground && MainApplication.foreground) {
                MainApplication.foreground = foreground;

                // Integer division truncates: a start at 1,000,000 ms and an end at 1,125,500 ms
                // give 125 seconds.
                sessionDurationSecs = (int) ((System.currentTimeMillis() - foregroundStartTime) / 1000);

                // Unregistering is wrapped because it throws if the receiver or callbacks were
                // never registered in this process.
                try {
                    unregisterReceiver(screenOffReceiver);
                    unregisterComponentCallbacks(memoryCallbacks);
                }
                catch (Exception e) {
                    Logger.e("Exception: " + e.getMessage());
                    e.printStackTrace();
                }

                if (analytics != null) {
                    if (analytics.aimAnalytics != null) {
                        analytics.aimAnalytics.sessionStop(String.valueOf(sessionDurationSecs));
                        analytics.aimAnalytics.appEnterBackground();
                    }
                }

                // Tells the feed layer that the app is now in the background.
                Feed.background = true;

                appGoingIntoBackground();
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public int getSessionDurationSecs () {
        return sessionDurationSecs;
    }

    public static boolean isForeground () {
        return foreground;
    }

    public static boolean isBackground () {
        return !foreground;
    }

    /**
     * Registered and unregistered together with the screen-off receiver; all three callbacks are
     * empty.
     */
    public ComponentCallbacks2 memoryCallbacks = new ComponentCallbacks2() {

        @Override
        public void onConfigurationChanged (Configuration newConfig) {
        }

        @Override
        public void onLowMemory () {
        }

        @Override
        public void onTrimMemory (int level) {
        }
    };

    /**
     * Number of registered activities currently started, changed only by the two lifecycle
     * handlers.
     */
    public int activityCount = 0;
    /**
     * Treats the screen turning off as leaving the foreground, even while activities are still
     * counted as started.
     */
    public BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive (Context context, Intent intent) {
            String strAction = intent.getAction();

            if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
                setForeground(false);
            }
        }
    };

    public void setLiveCustomChromecastData (JSONObject chromecastData) {
        this.customChromecastData = chromecastData;
    }

    public void setLiveCustomChromecastMetadata (HashMap<String, String> chromecastMetadata) {
        this.chromecastMetadata = chromecastMetadata;
    }

    // ************************************************************************************************
    // ADVERTISING ID
    // ************************************************************************************************

    public AdvertisingIdClient.Info getAndroidAdvertisingId () {
        return androidAdvertisingIdInfo;
    }

    /**
     * Stores the advertising id for the given application. This blocks, and the library refuses to
     * run it on the main thread, so it is called from the init thread. Any failure is swallowed
     * and leaves the earlier value in place.
     */
    public static void setAndroidAdvertisingId (MainApplication application) {
        Logger.d("setAndroidAdvertisingId()");
        try {
            application.androidAdvertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(application.app);
            // Logs the id and whether ad tracking is limited.
            Logger.d("AndroidAdvertisingId: " + application.androidAdvertisingIdInfo.getId());
            Logger.d("LimitAdTrackingEnabled: " + application.androidAdvertisingIdInfo.isLimitAdTrackingEnabled());
        }
        catch (Exception e) {
        }

    }

    public boolean isAndroidAutoEnabled () {
        return androidAutoEnabled;
    }

    public void setAndroidAutoEnabled (boolean androidAutoEnabled) {
        this.androidAutoEnabled = androidAutoEnabled;
    }

    public boolean androidAutoEnabled = false;

    /**
     * Reads a boolean resource, so the result depends on the resource qualifiers for the device.
     */
    public boolean isTV () {
        return getResources().getBoolean(BoolIds.is_tv);
    }

    /**
     * While Cast is connected, position and playlist data come from the Cast controller rather
     * than the local on-demand store.
     */
    @Override
    public OnDemandInfo getOnDemandInfo (String onDemandId) {
        OnDemandInfo info;
        if (AimChromecast.getInstance().isConnected()) {
            info = AimChromecast.getInstance().getOnDemandInfo(onDemandId);
        }
        else {
            info = super.getOnDemandInfo(onDemandId);
        }

        return info;
    }

    @Override
    public void clearOnDemandInfo() {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().clearOnDemandInfo();
        }
        else {
            super.clearOnDemandInfo();
        }
    }

    /**
     * Counts as stopped only when the local player is neither paused nor playing; Cast state is
     * never consulted.
     */
    public boolean isLocalOnDemandStopped() {
        return !isLocalOnDemandPaused() && !isLocalOnDemandPlaying();
    }

    /**
     * Both local variants call the base class directly, skipping the Cast-aware overrides below;
     * update relies on this to see what was playing on the phone.
     */
    public boolean isLocalOnDemandPaused() {
        return super.isOnDemandPaused();
    }

    public boolean isLocalOnDemandPlaying() {
        return super.isOnDemandPlaying();
    }

    @Override
    public boolean isOnDemandPaused() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().isPaused();
        }
        else {
            return super.isOnDemandPaused();
        }
    }

    @Override
    public boolean isOnDemandPlaying() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().isOnDemandPlaying();
        }
        else {
            return super.isOnDemandPlaying();
        }
    }

    /**
     * Not an override: when disconnected it falls back to the local stopped test above.
     */
    public boolean isOnDemandStopped() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().isStopped();
        }
        else {
            return isLocalOnDemandStopped();
        }
    }

    /**
     * Reports the Cast controller's playing state while connected, otherwise the base class's
     * live-stream state.
     */
    @Override
    public boolean isPlaying() {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            return m.isPlaying();
        }
        return super.isPlaying();
    }

    @Override
    public int getOnDemandDuration() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().getOnDemandDuration();
        }
        else {
            return super.getOnDemandDuration();
        }
    }

    @Override
    public int getOnDemandPlaylistIdx() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().getOnDemandPlaylistIdx();
        }
        else {
            return super.getOnDemandPlaylistIdx();
        }
    }

    @Override
    public int getOnDemandPosition() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().getOnDemandPosition();
        }
        else {
            return super.getOnDemandPosition();
        }
    }

    @Override
    public PlayerState getOnDemandState() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().getOnDemandState();
        }
        else {
            return super.getOnDemandState();
        }
    }

    // ************************************************************************************************
    // TIMERS
    // ************************************************************************************************

    public Runnable timeoutRunnable = new Runnable() {

        // Fires after one minute unless notifyInitStatus has already removed it; it reports
        // STATUS_TIMEOUT to any listener still waiting.
        @Override
        public void run () {
            notifyInitStatus(InitStatus.STATUS_TIMEOUT, null);
        }
    };

    @Override
    public void init () {
        super.init();
    }

    public void initFramework (FrameworkInitialisedListener initialisedListener) {
        initFramework(initialisedListener, false);
    }

    /**
     * Cancels any earlier init timer first, so repeated calls never leave two refresh timers
     * running. When useNewNotificationBehaviour is set, it runs a RefreshTimerTask every 500 ms
     * starting after 500 ms. Standard analytics events are always enabled on this path.
     */
    public void initFramework (FrameworkInitialisedListener initialisedListener, boolean cacheLoadingFirst) {
        if(initTimer!=null){
            initTimer.cancel();
            initTimer = null;
        }
        if(useNewNotificationBehaviour){
            initTimerTask = new RefreshTimerTask(this);
            initTimer = new Timer();
            initTimer.schedule(initTimerTask, 500, 500);
        }

        initFramework(initialisedListener, true, cacheLoadingFirst);

    }


    /**
     * Returns true only when config exists, app/forceUpdate equals "true" ignoring case, a minimum
     * version is configured, and Version orders the installed version name below that minimum. A
     * missing config or key returns false.
     */
    public static boolean isForceUpdateRequired (MainApplication app) {
        if (app.config != null) {
            if ((app.config.hasValue("app", "forceUpdate")) && (app.config.getValue("app", "forceUpdate").equalsIgnoreCase("true"))) {
                if (app.config.hasValue("app", "forceUpdateMinSupportedAppVersion")) {
                    String appVersion = AppUtils.getVersionName(app.getApplicationContext(), app.getClass());
                    if (new Version(appVersion).compareTo(new Version(app.config.getValue("app", "forceUpdateMinSupportedAppVersion"))) < 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs the main initialisation on the calling thread, then finishes the network-bound steps on
     * a new thread that ends with exactly one notifyInitStatus call, unless the minute-long
     * timeout fires first. The listener is therefore called from the worker thread or from the
     * handler's thread. preferConfigFromCache loads shared settings and config without the network
     * first, and refreshes them from the network after success.
     */
    public void initFramework (final FrameworkInitialisedListener initialisedListener, final boolean standardEvents, final boolean preferConfigFromCache) {


        frameworkInitialising = true;

        // Runs the base-class init before any feeds or hosts are set up.
        init();

        this.initialisedListener = initialisedListener;

        // Notification stuff
        StreamingServiceBinder.useNewNotificationBehaviour = this.useNewNotificationBehaviour;
        OnDemandServiceBinder.useNewNotificationBehaviour = this.useNewNotificationBehaviour;
        AimChromecastService.useNewNotificationBehaviour = this.useNewNotificationBehaviour;

        playoutFeed = new ScheduleManager(handler, 0);
        epgFeed = new ScheduleManager(handler, 0);

        // Removes any pending timeout from an earlier call before arming a new one-minute timeout.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 1000 * 60);

        // Sets up hosts on the calling thread before the network work begins.
        HostManager.getInstance().initHosts(this);

        new Thread() {

           @Override
            public void run () {
                try {

                    // Get the installation id
                    InstallationId.id(MainApplication.this);

                    // Check the network (wait up to 10 secs)
                    boolean networkRequired = MainApplication.this.networkRequired;
                    if (networkRequired) {
                        // Polls up to 5 times with 2000 ms sleeps, so it waits at most about 10
                        // seconds. It leaves the loop early when connected, and an interrupt only
                        // cuts the current sleep short.
                        int secs = 0;
                        int maxSecs = 5;
                        int secsInterval = 2000;
                        while (secs < maxSecs && !AppUtils.isNetworkConnected(getApplicationContext())) {
                            try {
                                Thread.sleep(secsInterval);
                            }
                            catch (InterruptedException e) {
                            }
                            ++secs;
                        }
                    }

                    // Checked once more after the wait; that result decides both the failure below
                    // and whether feeds may use the network.
                    boolean networkAvailable = AppUtils.isNetworkConnected(app);
                    if (!networkAvailable && networkRequired) {
                        notifyInitStatus(InitStatus.STATUS_NO_NETWORK, null);
                        return;
                    }

                    // Uses the platform's http.agent system property as the default user agent for
                    // feed requests.
                    Feed.setDefaultUserAgent(System.getProperty("http.agent"));

                    PinningConfigManager pinningManager = PinningConfigManager.getInstance();

                    // With the cache preferred, the final argument is false so the cached or
                    // bundled copy is used. Otherwise the network is used only when it is
                    // available.
                    if (preferConfigFromCache) {
                        Logger.d("Prioritise cache : loading shared settings");
                        pinningManager.load(getApplicationContext(), sharedSettingsUrl, sharedSettingsResId, false);
                    }
                    else {
                        pinningManager.load(getApplicationContext(), sharedSettingsUrl, sharedSettingsResId, networkAvailable);
                    }

                    // Xml Config (and analytics) if config url specified
                    if (configUrl != null) {
                        Logger.d("configUrl != null");
                        config = new XmlConfigFeed();
                        // Config requests use the username and password that the shared settings
                        // just loaded.
                        config.setHTTPAuthorization(pinningManager.getConfigUsername(), pinningManager.getConfigPassword());

                        boolean configLoaded;
                        if (preferConfigFromCache) {
                            Logger.d("Prioritise cache : loading config");
                            configLoaded = config.load(getApplicationContext(), configUrl, configResId, false);
                        }
                        else {
                            configLoaded = config.load(getApplicationContext(), configUrl, configResId, networkAvailable);
                        }
                        Logger.d("config load success: " + configLoaded);
                        // A failed config load ends init with STATUS_NO_CONFIG, before analytics,
                        // adverts, stations or Cast are set up.
                        if (!configLoaded) {
                            notifyInitStatus(InitStatus.STATUS_NO_CONFIG, null);
                            return;
                        }

                        // Analytics is built only here, so without configUrl the analytics field
                        // stays null for the whole session.
                        analytics = new AnalyticsManager(getApplicationContext(), config);
                        analytics.setAppName(appName);
                        analytics.configureAnalytics();
                        analytics.setStandardEvents(standardEvents);
                        if (analytics.aimAnalytics != null) {
                            analytics.aimAnalytics.initEnabledEventTypes(config.getValue("analytics", "aimAnalyticsEnabledEventTypes"));
                            analytics.aimAnalytics.sessionStart();
                            analytics.aimAnalytics.appEnterForeground();
                        }

                        // Checked after analytics starts, so a forced-update session is still
                        // recorded before init stops.
                        if (isForceUpdateRequired(MainApplication.this)) {
                            notifyInitStatus(InitStatus.STATUS_FORCE_UPDATE, null);
                            return;
                        }

                        // Set to disabled if the App needs to be shutdown
                        boolean isDisabled = false;
                        // The app counts as disabled only when app/disableApp is present and
                        // equals "true", ignoring case.
                        if(config.hasValue("app", "disableApp"))
                        {
                            isDisabled = config.getValue("app", "disableApp").equalsIgnoreCase("true");
                        }

                        if(isDisabled==true)
                        {
                            notifyInitStatus(InitStatus.STATUS_DISABLED, null);
                            return;
                        }

                        // Advertising id and adverts
                        setAndroidAdvertisingId(MainApplication.this);
                        initAdverts(pinningManager);

                        try {
                            // Sends a saved crash only when a crash URL is configured, then
                            // deletes just the trace key. That key is what allows
                            // handleUncaughtException to store the next crash. Any failure is
                            // ignored so it cannot block init.
                            if (config.hasValue("misc", "aimCrashReportUrl") && settings.contains("CrashReportStackTrace")) {
                                sendCrashReport(settings.getString("CrashReportStackTrace"), settings.getString("CrashReportTime"));

                                settings.delete("CrashReportStackTrace");
                                settings.save();
                            }
                        }
                        catch (Exception e) {
                            // Ignore
                        }

                    }

                    // Remote Stations
                    if (stationsUrl != null) {
                        Logger.d("stationsUrl != null");
                        stations = new StationListLoader();
                        stations.setHTTPAuthorization(pinningManager.getConfigUsername(), pinningManager.getConfigPassword());
                        // Stations always load with the live network flag, even when config came
                        // from cache; a failure ends init with STATUS_NO_STATIONS.
                        if (!stations.load(getApplicationContext(), stationsUrl, stationsResId, networkAvailable)) {
                            notifyInitStatus(InitStatus.STATUS_NO_STATIONS, null);
                            return;
                        }
                    }

                    // Chromecast
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run () {
                            initChromecast();
                        }
                    });

                    if (config != null && config.hasValue("misc", "webViewDebugEnable")) {
                        if (config.getValue("misc", "webViewDebugEnable").equalsIgnoreCase("true")) {
                            try {
                                FrameworkInitialisedListener listener = MainApplication.this.initialisedListener;
                                // Debugging is enabled only when the listener is an activity,
                                // because its runOnUiThread is used to reach the main thread.
                                if (listener != null && listener instanceof FragmentActivity) {
                                    // Ensure webview debugging can be enabled
                                    ((FragmentActivity) listener).runOnUiThread(new Runnable() {

                                        @SuppressLint("NewApi")
                                        @Override
                                        public void run () {
                                            WebView.setWebContentsDebuggingEnabled(true);
                                        }
                                    });
                                }
                            }
                            catch (Exception e) {
                            }
                            catch (Error e) {
                            }
                        }
                    }

                    // With a connection, init succeeds and the listener is told before the cache
                    // refresh below, so that refresh does not delay startup.
                    if (networkAvailable) {
                        if (config != null) {
                            if (config.hasValue("app", "autoUpdate") && config.getValue("app", "autoUpdate").equalsIgnoreCase("true")) {
                            }
                        }
                        frameworkInitialised = true;
                        notifyInitStatus(InitStatus.STATUS_INITIALISED, null);

                        // If the config was loaded from cache, reload the live copies so the cache is fresh for the next launch
                        if (preferConfigFromCache) {
                            Logger.d("Prioritise cache : loading shared settings for cache in preparation for the next launch");
                            pinningManager = PinningConfigManager.getInstance();
                            pinningManager.load(getApplicationContext(), sharedSettingsUrl, sharedSettingsResId, true);

                            Logger.d("Prioritise cache : loading config for cache in preparation for the next launch");
                            // The refreshed config goes into a local object, so the config used by
                            // this session stays the cached one and only the next launch's cache
                            // is updated.
                            XmlConfigFeed nextLaunchConfig = new XmlConfigFeed();
                            nextLaunchConfig.setHTTPAuthorization(pinningManager.getConfigUsername(), pinningManager.getConfigPassword());
                            if (configUrl != null) {
                                nextLaunchConfig.load(getApplicationContext(), configUrl, configResId, true);
                            }
                        }

                    }
                    else {
                        // Without a connection, which is reachable only when networkRequired is
                        // false, init still succeeds but marks offline mode.
                        offlineMode = true;
                        frameworkInitialised = true;
                        notifyInitStatus(InitStatus.STATUS_INITIALISED, null);
                    }

                }
                catch (Exception e) {
                    SdkHelpers.logErrorWithTrace(e, new StringBuilder("Exception: "));
                    notifyInitStatus(InitStatus.STATUS_UNEXPECTED_ERROR, null);
                }
            }

            ;
        }

        .

              start ();

    }


    // ************************************************************************************************
    // SETTERS
    // ************************************************************************************************

    public void initAdverts (PinningConfigManager pinningManager) {
        // Set up local adverts
        aimAdverts = new AdvertManager(getApplicationContext());
        // Creates the advert manager, gives it the config credentials and makes it the pre-roll
        // feed. The feed is loaded now only when both ads/aimAdvertsUrl is set and
        // ads/aimAdvertsPreLoad is "true". Otherwise it is only initialised. config must already
        // be loaded.
        aimAdverts.setHTTPAuthorization(pinningManager.getConfigUsername(), pinningManager.getConfigPassword());

        PreRollManager preRollManager = PreRollManager.getInstance();
        preRollManager.setAdvertFeed(aimAdverts);
        String url = config.getValue("ads", "aimAdvertsUrl");
        if (url != null) {
            preRollManager.setAdvertFeedUrl(url, null);
            if (config.hasValue("ads", "aimAdvertsPreLoad") && config.getValue("ads", "aimAdvertsPreLoad").equalsIgnoreCase("true")) {
                aimAdverts.load(getApplicationContext(), preRollManager.getAdvertFeedUrl(), aimAdvertsResId);
            }
            else {
                aimAdverts.init(getApplicationContext());
            }
        }
        else {
            aimAdverts.init(getApplicationContext());
        }
    }

    /**
     * Must be called before initFramework; the init thread reads configUrl only once, when it
     * decides whether to load config.
     */
    public void setConfigLocation (String url, int resid) {
        Logger.d("setConfigLocation(" + url + ", " + resid + ")");
        configUrl = url;
        configResId = resid;
    }

    /**
     * When a URL is set before initFramework, the station list becomes required and its load
     * failure ends init.
     */
    public void setStationsLocation (String url, int resid) {
        Logger.d("setStationsLocation(" + url + ", " + resid + ")");
        stationsUrl = url;
        stationsResId = resid;
    }

    public void setSharedSettingsLocation (String url, int resid) {
        Logger.d("setSharedSettingsLocation(" + url + ", " + resid + ")");
        sharedSettingsUrl = url;
        sharedSettingsResId = resid;
    }

    public void setAlarmReceiverClass (Class aClass) {
        alarmReceiverClass = aClass;
    }

    public Class getAlarmReceiverClass () {
        return alarmReceiverClass;
    }

    public void setReminderReceiverClass (Class aClass) {
        reminderReceiverClass = aClass;
    }

    public Class getReminderReceiverClass () {
        return reminderReceiverClass;
    }

    public void setChromecastServiceClass (Class aClass) {
        chromecastServiceClass = aClass;
    }

    public Class getChromecastServiceClass () {
        return chromecastServiceClass;
    }

    public void setInitialisedListener (FrameworkInitialisedListener initialisedListener) {
        this.initialisedListener = initialisedListener;
    }

    public void setIntroActivityClass (Class activityClass) {
        introActivityClass = activityClass;
    }

    public void setNetworkRequired (boolean setting) {
        networkRequired = setting;
    }

    public boolean isNetworkRequired () {
        return networkRequired;
    }

    public boolean isOfflineMode () {
        return offlineMode;
    }

    public void setOfflineMode (boolean setting) {
        offlineMode = setting;
    }

    public void setUseTitleAsPodcastId (boolean useTitle) {
        useTitleAsPodcastId = useTitle;
    }

    // ************************************************************************************************
    // CHROMECAST
    // ************************************************************************************************

    public void initChromecast () {
        // Runs only when config loaded and app/chromecastEnabled equals "true", ignoring case. It
        // reads the receiver application id and a "v3" version switch, initialises the controller
        // and subscribes this object to its changes.
        if (config == null) {
            return;
        }

        if (config.hasValue("app", "chromecastEnabled")) {
            if (config.getValue("app", "chromecastEnabled").equalsIgnoreCase("true")) {
                if(config.hasValue("app", "chromecastApplicationId"))
                {
                    chromecastApplicationId = config.getValue("app", "chromecastApplicationId");
                }

                if(config.hasValue("app","chromecastVersion")){
                    // Only the value "v3" changes castVersion; any other value leaves the
                    // controller's current setting.
                    if(AppUtils.safeStringCompare(config.getValue("app","chromecastVersion"),"v3")){
                        AimChromecast.castVersion = AimChromecast.CastVersionType.V3;
                    }
                }
                AimChromecast.getInstance().initialise(this, chromecastApplicationId, chromecastServiceClass);
                AimChromecast.getInstance().addObserver(this);
            }
        }
    }

    /**
     * Reacts only to ConnectionState values published by the Cast controller; everything else
     * returns early.
     */
    @Override
    public void update (Observable o, Object arg) {
        // Only the Chromecast stuff
        if (o != AimChromecast.getInstance()) {
            return;
        }
        if (arg == null) {
            return;
        }
        if (arg.getClass() != AimChromecast.ConnectionState.class) {
            return;
        }
        // On connect, a locally playing live stream is stopped and restarted through
        // startStreaming, which now casts because the controller reports connected.
        if (arg == AimChromecast.ConnectionState.CONNECTED) {
            if (super.isPlaying()) {
                // Already playing streaming - get the media address and cast it
                stopStreamingService();
                stopOnDemandStreaming();
                startStreaming();
            }
            else if (isLocalOnDemandPlaying() && !isLocalOnDemandPaused()) {
                // OnDemand is playing locally - get the Chromecast version playing - pick up from where we were
                stopOnDemandStreaming();
                int pos = 0;
                if (currentOnDemand != null) {
                    // OnDemandInfo is looked up by item id, or by the high-quality URL when there
                    // is no id. Because Cast is now connected, getOnDemandInfo asks the Cast
                    // controller for it.
                    String key = currentOnDemand.id;
                    if (key == null) {
                        key = currentOnDemand.hqUrl;
                    }
                    OnDemandInfo theInfo = getOnDemandInfo(key);
                    // Resumes REWIND_INTERVAL_MSECS earlier: a position of 40000 gives 25000, a
                    // position of 15000 or a missing info gives 0.
                    pos = theInfo == null ? 0 : theInfo.position > REWIND_INTERVAL_MSECS ? theInfo.position - REWIND_INTERVAL_MSECS : 0;
                    startOnDemand(pos);
                }
            }

        }
        // On disconnect the shared player state is set to STOPPED.
        if (arg == AimChromecast.ConnectionState.DISCONNECTED || arg == PlayerState.CHROMECAST_HIJACK) {
            playerState = PlayerState.STOPPED;
        }

    }

    /**
     * Picks the URLs for the two quality slots. The high slot tries highQualityStreamUrl, then
     * streamUrl, then lowQualityStreamUrl; the low slot tries lowQualityStreamUrl, then streamUrl,
     * then highQualityStreamUrl. A station with only streamUrl fills both slots with it.
     */
    public void initStream (ItemAttributes station, boolean autoStart, boolean getFromShoutCastMeta) {
        currentStation = station;

        // Prefer the high quality url for the high slot and the low quality url for the low slot, falling back to the others
        String highQualityUrl = currentStation.getValue("highQualityStreamUrl");
        if (highQualityUrl == null) {
            highQualityUrl = currentStation.getValue("streamUrl");
            if (highQualityUrl == null) {
                highQualityUrl = currentStation.getValue("highQualityStreamUrl");
                if (highQualityUrl == null) {
                    highQualityUrl = currentStation.getValue("lowQualityStreamUrl");
                }
            }
        }
        String lowQualityUrl = currentStation.getValue("lowQualityStreamUrl");
        if (lowQualityUrl == null) {
            lowQualityUrl = currentStation.getValue("streamUrl");
            if (lowQualityUrl == null) {
                lowQualityUrl = currentStation.getValue("lowQualityStreamUrl");
                if (lowQualityUrl == null) {
                    lowQualityUrl = currentStation.getValue("highQualityStreamUrl");
                }
            }
        }

        // Only currentStation changes while the streaming service is unbound. The notification
        // goes to the Cast controller or the local service, whichever is active.
        if (streamingServiceBinder != null) {
            if (AimChromecast.getInstance().isConnected()) {
                AimChromecast.getInstance().initNotification(introActivityClass, appName, null, useNewNotificationBehaviour, showNewNotificationInForeground);
            }
            else {
                streamingServiceBinder.initNotification(introActivityClass, appName, null, useNewNotificationBehaviour, showNewNotificationInForeground);
            }
            // The description falls back to the station name when the station has no description.
            streamingServiceBinder.setSelectedStream(highQualityUrl, lowQualityUrl, currentStation.getValue("name"), currentStation.hasValue("description") ? currentStation.getValue("description") : currentStation.getValue("name"), autoStart);
            streamingServiceBinder.parseShoutcastMetaData = getFromShoutCastMeta;
            monitor.startMonitor();
            if (analytics != null) {
                // Analytics receives the station id, not its display name.
                analytics.setStationName(currentStation.getValue("id"));
            }
        }
    }

    /**
     * Builds a station with empty stream and mime fields, so playback depends on how
     * ItemAttributes treats empty values.
     */
    public void initStream (String id, String name, String description, String imageUrl, boolean autoStart, boolean getFromShoutCastMeta) {
        ItemAttributes station = new ItemAttributes(id, name, description, imageUrl, "", "", "");
        initStream(station, autoStart, getFromShoutCastMeta);
    }

    public void initStream (String id, String name, String description, String imageUrl, boolean autoStart, boolean getFromShoutCastMeta, String streamUrl, String mimeType) {
        ItemAttributes station = new ItemAttributes(id, name, description, imageUrl, streamUrl, mimeType, mimeType);
        initStream(station, autoStart, getFromShoutCastMeta);
        // Applies the same mime type to both quality slots after the station is selected.
        setMimeType(mimeType, mimeType);
    }

    public void initStream (String id, String name, String description, String imageUrl, boolean autoStart, boolean getFromShoutCastMeta, String streamUrl, String mimeTypeHigh, String mimeTypeLow) {
        ItemAttributes station = new ItemAttributes(id, name, description, imageUrl, streamUrl, mimeTypeHigh, mimeTypeLow);
        initStream(station, autoStart, getFromShoutCastMeta);
        setMimeType(mimeTypeHigh, mimeTypeLow);
    }


    // ************************************************************************************************
    // ONDEMAND
    // ************************************************************************************************

    public void initOnDemand (OnDemandItem onDemand) {
        // Selects one on-demand item for the local service, using its high-quality URL on Wi-Fi or
        // LAN and its low-quality URL otherwise. The local notification is set up only if nothing
        // is playing yet. Any exception, including an unbound service, is caught and only printed.
        try {
            currentOnDemand = onDemand;

            // Chromecast
            ChromecastController m = AimChromecast.getInstance();
            if (m.isConnected()) {
                // Prepares the Cast notification while connected; the stream itself is started
                // later by startOnDemand.
                m.initNotificationOnDemand(introActivityClass, this.appName, null);
            }

            onDemandServiceBinder.setSelectedStream(AppUtils.isNetworkWiFiOrLan(this) ? currentOnDemand.hqUrl : currentOnDemand.lqUrl, currentOnDemand.title, currentOnDemand.description);
            if (!onDemandServiceBinder.isPlaying()) {
                onDemandServiceBinder.initNotification(introActivityClass, this.appName, null, useNewNotificationBehaviour, showNewNotificationInForeground);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Deprecated
    public void initOnDemand (String onDemandId, String title, String description) {
        // Uses empty strings for both URLs.
        initOnDemand(new OnDemandItem(onDemandId, title, description, "", ""));
    }

    public void initOnDemand (String onDemandId, String title, String description, String hqUrl, String lqUrl) {
        initOnDemand(new OnDemandItem(onDemandId, title, description, hqUrl, lqUrl));
    }

    /**
     * Gives the same playlist and index to both the Cast controller and the local service, so
     * either one can play it. An index out of range throws before currentOnDemand changes, and the
     * exception is only printed.
     */
    public void initOnDemand (ArrayList<OnDemandItem> onDemandList, int currentItem, boolean autoStart) {
        try {
            currentOnDemand = onDemandList.get(currentItem);

            // Chromecast
            ChromecastController m = AimChromecast.getInstance();
            m.setSelectedStreamList(onDemandList, currentItem, autoStart);
            if (m.isConnected()) {
                m.initNotificationOnDemand(introActivityClass, this.appName, null, useNewNotificationBehaviour, showNewNotificationInForeground);
            }

            // Local
            onDemandServiceBinder.setSelectedStreamList(onDemandList, currentItem, autoStart);
            if (!onDemandServiceBinder.isPlaying()) {
                onDemandServiceBinder.initNotification(introActivityClass, this.appName, null, useNewNotificationBehaviour, showNewNotificationInForeground);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Array version of the playlist overload above, with the same order and the same exception
     * handling.
     */
    public void initOnDemand (OnDemandItem[] onDemandList, int currentItem, boolean autoStart) {
        try {
            currentOnDemand = onDemandList[currentItem];

            // Chromecast
            ChromecastController m = AimChromecast.getInstance();
            m.setSelectedStreamList(onDemandList, currentItem, autoStart);
            if (m.isConnected()) {
                m.initNotificationOnDemand(introActivityClass, this.appName, null, useNewNotificationBehaviour, showNewNotificationInForeground);
            }

            // Local
            onDemandServiceBinder.setSelectedStreamList(onDemandList, currentItem, autoStart);
            if (!onDemandServiceBinder.isPlaying()) {
                onDemandServiceBinder.initNotification(introActivityClass, this.appName, null, useNewNotificationBehaviour, showNewNotificationInForeground);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ************************************************************************************************
    // CONTROL : STREAM
    // ************************************************************************************************

    public String generateChromcastMimeType (String mimeType) {
        // Chooses the content type sent to Cast: null becomes audio/mpeg. Any type containing
        // x-mpegurl in any case, such as audio/x-mpegURL, becomes application/x-mpegurl. Other
        // types are passed through unchanged.
        if (mimeType == null) {
            return "audio/mpeg";
        }
        return mimeType.toLowerCase().contains("x-mpegurl") ? "application/x-mpegurl" : mimeType;
    }

    /**
     * Sets playing before choosing a path, so it is true even when no station or binder is
     * available. While Cast is connected it builds live MediaInfo from the local service's URL,
     * mime type and notification lines. Otherwise it starts the local service.
     */
    public void startStreaming () {
        playing = true;

        ChromecastController m = AimChromecast.getInstance();
        if (monitor != null) {
            monitor.startMonitor();
        }
        if (m.isConnected()) {
            if (analytics != null) {
                analytics.setCurrentAudioMode(AudioMode.CHROMECAST_MODE);
            }
            // The cast path needs the local binder too, because the media URL and metadata are
            // read from it.
            if (currentStation != null && streamingServiceBinder != null) {
                MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
                metadata.putString(MediaMetadata.KEY_TITLE, streamingServiceBinder.getNotificationLine1());
                metadata.putString(MediaMetadata.KEY_SUBTITLE, streamingServiceBinder.getNotificationLine2());
                if(chromecastMetadata!=null){
                    for(Map.Entry<String, String> entry : chromecastMetadata.entrySet()){
                        metadata.putString(entry.getKey(), entry.getValue());
                    }
                }
                // Adds the station image as Cast artwork only when the station has an imageUrl.
                if (currentStation.hasValue("imageUrl")) {
                    metadata.addImage(new WebImage(Uri.parse(currentStation.getValue("imageUrl"))));
                }
                MediaInfo mediaInfo = new MediaInfo.Builder(streamingServiceBinder.getMediaUrl()).
                        setContentType(generateChromcastMimeType(streamingServiceBinder.getMimeType())).
                        setStreamType(MediaInfo.STREAM_TYPE_LIVE).
                        setCustomData(customChromecastData).
                        setMetadata(metadata).
                        build();
                AimChromecast.getInstance().initNotification(introActivityClass, this.appName, null, useNewNotificationBehaviour, showNewNotificationInForeground);
                m.cast(mediaInfo, true, 0, customChromecastData);
            }
        }
        else {
            // Local
            setLocalAudioMode();
            if (streamingServiceBinder != null && currentStation != null) {
                streamingServiceBinder.initNotification(this.introActivityClass, this.appName, null, useNewNotificationBehaviour, showNewNotificationInForeground);
                streamingServiceBinder.startStreaming();
                if (analytics != null) {
                    if (analytics.getStandardEventsEnabled()) {
                        analytics.sendAnalyticsStreamStart(currentStation.getValue("name"));
                    }
                }
            }
        }
    }

    /**
     * While connected, stopping goes to Cast and the monitor; otherwise stopStreamingService stops
     * the local service and sends the analytics stop.
     */
    public void stopStreaming () {
        playing = false;

        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            m.stop();
            if (monitor != null) {
                monitor.stopMonitor();
            }
        }
        else {
            stopStreamingService();
        }
    }

    /**
     * Returns early without a bound service or a current station, so no monitor stop and no
     * analytics event happen in that case.
     */
    public void stopStreamingService () {
        if (streamingServiceBinder == null) {
            return;
        }
        if (currentStation == null) {
            return;
        }

        streamingServiceBinder.stopStreaming();
        if (monitor != null) {
            monitor.stopMonitor();
        }

        if (analytics != null) {
            if (analytics.getStandardEventsEnabled()) {
                analytics.sendAnalyticsStreamStop(currentStation.getValue("id"));
            }
        }
    }

    /** Tells the analytics (when the config set them up) which local mode plays: Android Auto, TV or the phone. */
    private void setLocalAudioMode() {
        if (analytics == null) {
            return;
        }
        if (androidAutoEnabled) {
            analytics.setCurrentAudioMode(AudioMode.ANDROID_AUTO_MODE);
        }
        else if (isTV()) {
            analytics.setCurrentAudioMode(AudioMode.ANDROID_TV_MODE);
        }
        else {
            analytics.setCurrentAudioMode(AudioMode.DEFAULT_MODE);
        }
    }

    // ************************************************************************************************
    // CONTROL : ONDEMAND
    // ************************************************************************************************

    public boolean startOnDemand () {
        // While connected, any local on-demand playback is stopped first so audio does not play on
        // both devices. The current item is then cast from position 0. Locally it starts only if
        // the service is not already playing. The return value is always true.
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            if (analytics != null) {
                analytics.setCurrentAudioMode(AudioMode.CHROMECAST_MODE);
            }
            if (currentOnDemand != null) {
                if (!isLocalOnDemandStopped()) {
                    stopOnDemandStreaming();
                }
                ChromecastController chromecast = AimChromecast.getInstance();
                chromecast.initNotificationOnDemand(introActivityClass, currentOnDemand.title, currentOnDemand.description, useNewNotificationBehaviour, showNewNotificationInForeground);
                m.castOnDemand(true, 0, customChromecastData);
                AimChromecast.getInstance().updateNotification();
                monitor.startMonitor();
            }
        }
        else {
            // Local
            setLocalAudioMode();
            if (onDemandServiceBinder != null && currentOnDemand != null) {
                if (!onDemandServiceBinder.isPlaying()) {
                    onDemandServiceBinder.initNotification(introActivityClass, this.appName, null, useNewNotificationBehaviour, showNewNotificationInForeground);
                    onDemandServiceBinder.startStreaming();
                    if (analytics != null) {
                        if (analytics.getStandardEventsEnabled()) {
                            // The analytics id is the title when useTitleAsPodcastId is set.
                            // Otherwise it is the URL chosen by the current network type, the same
                            // rule initOnDemand uses to pick the stream.
                            if(useTitleAsPodcastId){
                                analytics.sendAnalyticsOnDemandStart(currentOnDemand.title);
                            }
                            else {
                                analytics.sendAnalyticsOnDemandStart(AppUtils.isNetworkWiFiOrLan(this) ? currentOnDemand.hqUrl : currentOnDemand.lqUrl);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Same flow as startOnDemand() but starts both Cast and local playback at startPosition
     * milliseconds; update uses it to resume after a Cast connection.
     */
    public void startOnDemand (int startPosition) {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            if (analytics != null) {
                analytics.setCurrentAudioMode(AudioMode.CHROMECAST_MODE);
            }
            if (currentOnDemand != null) {
                if (!isLocalOnDemandStopped()) {
                    stopOnDemandStreaming();
                }
                ChromecastController chromecast = AimChromecast.getInstance();
                chromecast.initNotificationOnDemand(introActivityClass, currentOnDemand.title, currentOnDemand.description, useNewNotificationBehaviour, showNewNotificationInForeground);
                m.castOnDemand(true, startPosition, customChromecastData);
                AimChromecast.getInstance().updateNotification();
                monitor.startMonitor();
            }
        }
        else {
            // Local
            setLocalAudioMode();
            if (onDemandServiceBinder != null && currentOnDemand != null) {
                if (!onDemandServiceBinder.isPlaying()) {
                    onDemandServiceBinder.initNotification(introActivityClass, this.appName, null, useNewNotificationBehaviour, showNewNotificationInForeground);
                    onDemandServiceBinder.startStreaming(startPosition);
                    if (analytics != null) {
                        if (analytics.getStandardEventsEnabled()) {
                            if(useTitleAsPodcastId){
                                analytics.sendAnalyticsOnDemandStart(currentOnDemand.title);
                            }
                            else {
                                analytics.sendAnalyticsOnDemandStart(AppUtils.isNetworkWiFiOrLan(this) ? currentOnDemand.hqUrl : currentOnDemand.lqUrl);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The monitor is stopped only on the Cast path; the local path goes through
     * stopOnDemandStreaming.
     */
    public void stopOnDemand () {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            m.stop();
            if (monitor != null) {
                monitor.stopMonitor();
            }
        }
        else {
            stopOnDemandStreaming();
        }
    }

    /**
     * Stops the local service whenever it is bound. The stop event is sent only with a current
     * item, using the same title-or-URL id rule as the start event.
     */
    public void stopOnDemandStreaming () {
        if (onDemandServiceBinder == null) {
            return;
        }

        onDemandServiceBinder.stopStreaming();

        if (analytics != null) {
            if (analytics.getStandardEventsEnabled()) {
                if (currentOnDemand != null) {
                    if(useTitleAsPodcastId){
                        analytics.sendAnalyticsOnDemandStop(currentOnDemand.title);
                    }
                    else {
                        analytics.sendAnalyticsOnDemandStop(AppUtils.isNetworkWiFiOrLan(this) ? currentOnDemand.hqUrl : currentOnDemand.lqUrl);
                    }
                }
            }
        }
    }

    /**
     * Both step overloads forward to the Cast controller while connected, otherwise to the local
     * service if it is bound; the unbound local case is a no-op.
     */
    public void nextOnDemand () {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            m.next();
        }
        else {
            if (onDemandServiceBinder != null) {
                onDemandServiceBinder.next();
            }
        }
    }

    public void nextOnDemand (int numberOfItems) {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            m.next(numberOfItems);
        }
        else {
            if (onDemandServiceBinder != null) {
                onDemandServiceBinder.next(numberOfItems);
            }
        }
    }

    public void previousOnDemand () {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            m.previous();
        }
        else {
            if (onDemandServiceBinder != null) {
                onDemandServiceBinder.previous();
            }
        }
    }

    public void previousOnDemand (int numberOfItems) {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            m.previous(numberOfItems);
        }
        else {
            if (onDemandServiceBinder != null) {
                onDemandServiceBinder.previous(numberOfItems);
            }
        }
    }

    @Override
    public void setOnDemandPlaylistIdx(int idx) {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            m.setOnDemandPlaylistIdx(idx);
        }
        else {
            super.setOnDemandPlaylistIdx(idx);
        }
    }

    @Override
    public void updateOnDemandPlaylistIdx(int idx) {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            m.updateOnDemandPlaylistIdx(idx);
        }
        else {
            super.updateOnDemandPlaylistIdx(idx);
        }
    }

    @Override
    public void forward() {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            m.forward();
        }
        else {
            super.forward();
        }
    }

    /**
     * The seek step is set on both Cast and the base player, so it stays the same when playback
     * switches between them.
     */
    @Override
    public void setForwardSeekDuration(int durationMsecs) {
        AimChromecast.getInstance().setForwardSeekDuration(durationMsecs);
        super.setForwardSeekDuration(durationMsecs);
    }

    @Override
    public void rewind() {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            m.rewind();
        }
        else {
            super.rewind();
        }
    }

    @Override
    public void setRewindSeekDuration(int durationMsecs) {
        AimChromecast.getInstance().setRewindSeekDuration(durationMsecs);
        super.setRewindSeekDuration(durationMsecs);
    }

    @Override
    public void seekOnDemand(int msecs) {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            m.seekTo(msecs);
        }
        else {
            super.seekOnDemand(msecs);
        }
    }

    /**
     * On Cast, live playback is toggled through the controller's on-demand pause/resume call.
     */
    public void pauseResumeLive () {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            m.pauseResumeOnDemand();
        }
        else {
            if (streamingServiceBinder != null) {
                streamingServiceBinder.pauseResumeStreaming();
            }
        }
    }

    /**
     * On Cast, the current item is re-selected through initOnDemand before toggling, which also
     * refreshes its Cast notification.
     */
    public void pauseResumeOnDemand () {
        ChromecastController m = AimChromecast.getInstance();
        if (m.isConnected()) {
            initOnDemand(currentOnDemand);
            m.pauseResumeOnDemand();

        }
        else {
            if (onDemandServiceBinder != null) {
                onDemandServiceBinder.pauseResumeStreaming();
            }
        }
    }

    // ************************************************************************************************
    // NOTIFICATIONS
    // ************************************************************************************************

    public void showStreamingNotification (String mediaTitle) {
        // Notification show, hide and update calls go to the Cast controller while connected,
        // otherwise to the local service for that mode.
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().showNotification(mediaTitle);
        }
        else {
            app.streamingServiceBinder.showNotification(mediaTitle);
        }
    }

    public void hideStreamingNotification () {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().hideNotification();
        }
        else {
            if (app.streamingServiceBinder != null) {
                app.streamingServiceBinder.hideNotification();
            }
        }
    }

    public void showOnDemandNotification (String mediaTitle) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().showNotification(mediaTitle);
        }
        else {
            app.onDemandServiceBinder.showNotification(mediaTitle);
        }
    }

    public void hideOnDemandNotification () {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().hideNotification();
        }
        else {
            if (app.onDemandServiceBinder != null) {
                app.onDemandServiceBinder.hideNotification();
            }
        }
    }

    @Override
    public void updateStreamingNotification (int notificationId, String title) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(notificationId, title);
        }
        else {
            super.updateStreamingNotification(notificationId, title);
        }
    }

    @Override
    public void updateStreamingNotification (int notificationId, Bitmap bitmap) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(notificationId, bitmap);
        }
        else {
            super.updateStreamingNotification(notificationId, bitmap);
        }
    }

    public void updateStreamingNotification (String message) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(message);
        }
        else {
            app.streamingServiceBinder.updateNotification(message);
        }
    }

    @Override
    public void updateStreamingNotification (int notificationId, Bitmap bitmap, String title, String message) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(notificationId, bitmap, title, message);
        }
        else {
            super.updateStreamingNotification(notificationId, bitmap, title, message);
        }
    }

    @Override
    public void updateStreamingNotification (int notificationId, Bitmap bitmap, String title, String subtitle, String description) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(notificationId, bitmap, title, subtitle, description);
        }
        else {
            super.updateStreamingNotification(notificationId, bitmap, title, subtitle, description);
        }
    }

    @Override
    public void updateStreamingNotification (int notificationId, String title, String subtitle, String description) {
        // Unlike the other overloads, this one updates the local streaming notification whenever
        // the service is bound, and then also updates Cast or the base class.
        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateNotification(notificationId, title, subtitle, description);
        }
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(notificationId, title, subtitle, description);
        }
        else {
            super.updateStreamingNotification(notificationId, title, subtitle, description);
        }
    }

    @Override
    public void updateStreamingNotification (int notificationId, int imageResId) {
        // For Cast, the image resource is decoded at full size as RGB_565, which uses 2 bytes per
        // pixel instead of the 4 of the default format.
        if (AimChromecast.getInstance().isConnected()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inSampleSize = 1;
            AimChromecast.getInstance().updateNotification(notificationId, BitmapFactory.decodeResource(getResources(), imageResId, options));
        }
        else {
            super.updateStreamingNotification(notificationId, imageResId);
        }
    }

    @Override
    public void updateStreamingNotification (int notificationId, int imageResId, String title, String message) {
        if (AimChromecast.getInstance().isConnected()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inSampleSize = 1;
            AimChromecast.getInstance().updateNotification(notificationId, BitmapFactory.decodeResource(getResources(), imageResId, options), title, message);
        }
        else {
            super.updateStreamingNotification(notificationId, imageResId, title, message);
        }
    }

    @Override
    public void updateOnDemandNotification (int notificationId, String title) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(notificationId, title);
        }
        else {
            super.updateOnDemandNotification(notificationId, title);
        }
    }

    @Override
    public void updateOnDemandNotification (int notificationId, Bitmap bitmap) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(notificationId, bitmap);
        }
        else {
            super.updateOnDemandNotification(notificationId, bitmap);
        }
    }

    @Override
    public void updateOnDemandNotification (int notificationId, Bitmap bitmap, String title, String message) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(notificationId, bitmap, title, message);
        }
        else {
            super.updateOnDemandNotification(notificationId, bitmap, title, message);
        }
    }

    // ************************************************************************************************
    // INIT COMPLETE
    // ************************************************************************************************

    public void notifyInitStatus (InitStatus status, Object extra) {
        // Every init path ends here, including the timeout. It cancels the pending timeout, clears
        // frameworkInitialising, and hands the status to the listener once before clearing the
        // listener so a later status cannot reach it.
        Logger.d("updateStatus(" + status.toString() + ", Object data)");
        handler.removeCallbacks(timeoutRunnable);
        frameworkInitialising = false;
        if (initialisedListener != null) {
            initialisedListener.onFrameworkInitialised(status, null);
            initialisedListener = null;
        }
    }

    /**
     * Posts a saved crash as form fields to misc/aimCrashReportUrl, using the client from
     * buildClient. The trace is cut to MAX_STACK_TRACE_SIZE characters again. Network errors are
     * logged by the inner catch; the outer catch also covers a missing config.
     */
    public void sendCrashReport (String crashData, String crashTime) {

        try {

            Logger.e("sendCrashReport ()");

            if (crashData.length() > MAX_STACK_TRACE_SIZE) {
                crashData = crashData.substring(0, MAX_STACK_TRACE_SIZE);
            }
            Logger.e(crashData);

            String sUrl = config.getValue("misc", "aimCrashReportUrl");
            if (sUrl != null) {

                try {

                    FormBody formBody = new FormBody.Builder()
                    		.add("PACKAGE_NAME", getPackageName())
                            .add("PHONE_MODEL", Build.MODEL)
                            .add("MANUFACTURER", Build.MANUFACTURER)
                            .add("TIME", crashTime)
                            .add("BUILD", "")
                            .add("STACK_TRACE", crashData)
                            .add("ANDROID_VERSION", AppUtils.getOsVersion())
                            .add("APP_VERSION_NAME", AppUtils.getVersionName(getApplicationContext(), this.getClass()))
                            .add("APP_VERSION_CODE", String.valueOf(AppUtils.getVersionCode(getApplicationContext(), this.getClass())))
                            .add("INSTALLATION_ID", InstallationId.id(this))
                            .build();

                    Request request = new Request.Builder()
                            .url(sUrl)
                            .post(formBody)
                            .build();

                    OkHttpClient httpClient = buildClient();
                    // The call runs synchronously, which is acceptable because the init worker
                    // thread calls this method.
                    Response response = httpClient.newCall(request).execute();
                    // Closing the body releases the connection back to the pool; the response
                    // content itself is not read.
                    response.body().close();

                }
                catch (Exception e) {
                    Logger.e("Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            else {
                Logger.e("aimCrashReportUrl not defined");
            }
        }
        catch (Exception e) {
            SdkHelpers.logErrorWithTrace(e, new StringBuilder("Exception: "));
        }
    }


    /**
     * Installs the decorator on each bound service and on the Cast controller. A service bound
     * after this call does not receive it.
     */
    public void setUrlDecorationListener(UrlDecorator urlDecorationListener)
    {
        if(streamingServiceBinder!=null)
        {
            streamingServiceBinder.setUrlDecorationListener(urlDecorationListener);
        }

        if(onDemandServiceBinder!=null)
        {
            onDemandServiceBinder.setUrlDecorationListener(urlDecorationListener);
        }

        if(AimChromecast.getInstance()!=null)
        {
            AimChromecast.getInstance().setUrlDecorationListener(urlDecorationListener);
        }
    }
}
