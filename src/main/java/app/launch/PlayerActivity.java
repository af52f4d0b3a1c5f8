/*
 * Runs the player screens' shared listen bar, which shows the station logo, now-playing art and
 * text and the play or stop buttons for either a live stream or an on-demand playlist. It also
 * gates playback behind a location-permission prompt and switches stations. Playback events arrive
 * through audioEventReceived from both the app and the cast helper, and feed changes arrive
 * through update; both paths end in updateNowPlaying and updatePlayerState, which post their view
 * work onto controlsLayout. onResume publishes instance, subscribes to feeds and starts a 5-second
 * connectivity check, and onPause undoes all of these. Station changes may detour through the
 * region picker, the login screen or the permission dialog, parking the station in
 * listenApp.postLoginStation until resumePostLoginStation picks it up.
 */
package app.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.mediarouter.app.MediaRouteButton;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.OnDemandMoreActivity;
import com.bratebex.listen.controller.activity.RegionActivity;
import com.bratebex.listen.controller.activity.SleepActivity;
import com.bratebex.listen.controller.activity.StationMoreActivity;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.snackbar.Snackbar;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication;

import app.api.Analytics;
import app.api.BlurUtils;
import app.api.CastDialogFactory;
import app.api.ImageLoader;
import app.api.GlideRequests;
import app.api.ListenUrls;
import app.api.MetadataParser;
import com.renvolia.framework.controller.activity.BasePlayerActivity;
import pk.AppUtils;
import app.media.Logger;
import app.playback.AudioEventListener;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.MenuRes;
import app.res.StringResources;
import app.res.Styles;
import app.ui.PremiumGenericFragment;
import app.ui.PremiumShowFragment;
import app.ui.PremiumDialogFragment;
import app.util.IndexedHelpers;
import app.util.SdkHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Observable;

/**
 * Receives playback events through AudioEventListener and feed changes through its update
 * override, so both sources must be registered and removed in matching lifecycle callbacks
 * (onCreate/onDestroy for listeners, onResume/onPause for feeds).
 */
public class PlayerActivity extends BasePlayerActivity implements AudioEventListener {
    /**
     * Request codes for startActivityForResult. Several calls below pass the same numbers as
     * literals: 1234 for login, 1235 for sleep, 1237 for region and 1240 for both "more" screens.
     */
    public static final int AGE_GATE_ACTIVITY_ID = 1239;
    /**
     * Put as true on every intent launched through startTransitionActivity.
     */
    public static final String EXTRA_BAD_TRANSITION = "bad_transition";
    public static final int INSTREAM_ACTIVITY_ID = 1236;
    public static final int LOGIN_ACTIVITY_ID = 1234;
    public static final int NOW_PLAYING_ACTIVITY_ID = 1238;
    public static final int REGION_ACTIVITY_ID = 1237;
    public static final int SLEEP_ACTIVITY_ID = 1235;
    public static final long SLIDE_TRANSITION_DURATION = 375;
    public static final int STATION_MORE_ACTIVITY_ID = 1240;

    public static final int VIDEO_ACTIVITY_ID = 1242;
    public static final int VIDEO_EVENT_ACTIVITY_ID = 1241;
    /**
     * Only assigned in onCreate and never reset here, so it keeps the most recently created player
     * screen even after that screen pauses.
     */
    public static PlayerActivity analyticsScreenInstance = null;
    /**
     * Set in onResume and nulled in onPause, so it normally refers to the player screen currently
     * in the foreground.
     */
    public static PlayerActivity instance = null;
    public ActionBar actionBar;
    /**
     * Owned by blurToggle: streamBitmap is the raw snapshot of the root view and blurredBitmap its
     * blurred copy. Both are recycled and nulled when the blur is switched off.
     */
    public Bitmap blurredBitmap = null;
    public RelativeLayout controlsLayout;
    /**
     * Latch so onHiddenWebViewLoaded fires once per activity even though onPageFinished runs for
     * every page the hidden WebView loads, redirects included.
     */
    public boolean hiddenWebViewLoaded = false;
    /**
     * True while the blurred snapshot is the root background and lytBase is hidden; blurToggle
     * reads it to choose its direction.
     */
    public boolean isBlurred = false;
    /**
     * Stays null when onCreate finds the framework uninitialised, which is why most methods test
     * it before use.
     */
    public ListenMainApplication listenApp = null;
    /**
     * Last observed connectivity. networkMonitorTask compares against it so the error appears on a
     * connected-to-disconnected change, not on every 5-second check while offline.
     */
    public boolean networkConnected = true;
    /**
     * Non-null only while the network error is on screen; every dismissal path also nulls it so
     * the monitor can tell whether there is anything to clear.
     */
    public Snackbar networkSnackbar;
    public Bitmap streamBitmap = null;
    // Set from the config in onCreate and initCastButton.
    public boolean chromecastEnabled = false;
    // Icons of the small play/stop button; set in onCreate, none while buffering.
    public int pauseIconResId;
    public int stopIconResId;
    public int playIconResId;
    public int bufferingIconResId;
    // Closes this screen when the activity stack is cleared, unless it is the main activity
    public BroadcastReceiver stackClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the base class's activity field with the app's main activity class, so the
            // main screen survives a stack-clear broadcast and every other player screen closes.
            if (PlayerActivity.this.activity.getClass() != PlayerActivity.this.listenApp.getMainActivityClass()) {
                PlayerActivity.this.finish();
            }
        }
    };
    // Shows or clears the network error and schedules the next check
    public Runnable networkMonitorTask = new Runnable() {
        @Override
        public void run() {
            Logger.d("NET networkMonitorTask()");
            // With no listenApp the task does not reschedule itself, so the check chain ends
            // there.
            if (PlayerActivity.this.listenApp != null) {
                boolean isConnected = AppUtils.isNetworkConnected(PlayerActivity.this);
                // Example: two offline checks in a row; the first sees networkConnected true and
                // shows the snackbar, the second sees it false and does nothing.
                if (!isConnected && PlayerActivity.this.networkConnected) {
                    PlayerActivity playerActivity = PlayerActivity.this;
                    playerActivity.displayErrorMessage(playerActivity.listenApp.getLanguageString("network_error"));
                } else if (isConnected && PlayerActivity.this.networkSnackbar != null) {
                    PlayerActivity.this.networkSnackbar.dismiss();
                    PlayerActivity.this.networkSnackbar = null;
                }
                PlayerActivity.this.networkConnected = isConnected;
                // Re-arms through scheduleNetworkMonitor, which removes any pending copy first, so
                // at most one check is queued.
                PlayerActivity.this.scheduleNetworkMonitor();
            }
        }
    };

    /**
     * Client for the hidden login WebView set up by loadHiddenWebView2. It reports the first
     * finished page and takes over every navigation so it can attach its own request headers.
     */
    public class AuthWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String str) {
            IndexedHelpers.logDebugConcat("AUTH onPageFinished(view, ", str, ")");
            // First page only; later loads set nothing, because the flag is never reset.
            if (!PlayerActivity.this.hiddenWebViewLoaded) {
                PlayerActivity.this.hiddenWebViewLoaded = true;
                PlayerActivity.this.onHiddenWebViewLoaded();
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            Logger.e("AUTH Error: " + webResourceError.toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            Logger.d("AUTH shouldOverrideUrlLoading(view, " + str + ")");
            if (str.contains("http")) {
                // Every reload carries the APP_VIEW header; the Authorization header is added only
                // when a token exists and the target shares the login URL's origin.
                HashMap<String, String> singletonMap = SdkHelpers.singletonMap("APP_VIEW", "true");
                String authorizationToken = PlayerActivity.this.listenApp.getAuthorizationToken();
                if (authorizationToken != null && isLoginOrigin(str)) {
                    Logger.d("AUTH Adding Authorization header");
                    singletonMap.put("Authorization", authorizationToken);
                }
                webView.loadUrl(str, singletonMap);
            }
            return true;
        }

        /**
         * Matches on scheme and host only, ignoring case, port and path. For example, a target
         * whose host differs only in letter case matches, while the same host reached over a
         * different scheme does not.
         */
        private boolean isLoginOrigin(String url) {
            String loginUrl = PlayerActivity.this.listenApp.globalConfigFeed.getValue("all", "hiddenWebViewLoginUrl");
            if (loginUrl == null || url == null) {
                return false;
            }
            Uri login = Uri.parse(loginUrl);
            Uri target = Uri.parse(url);
            // A login URL without host or scheme, or a target without a host, yields false,
            // because equalsIgnoreCase of a non-null string against null is false.
            return login.getHost() != null && login.getScheme() != null
                    && login.getHost().equalsIgnoreCase(target.getHost())
                    && login.getScheme().equalsIgnoreCase(target.getScheme());
        }
    }

    public static PlayerActivity getAnalyticsScreenInstance() {
        return analyticsScreenInstance;
    }

    public static PlayerActivity getInstance() {
        return instance;
    }

    /**
     * Events are ignored until the app and framework are both initialised. After that every event
     * refreshes the buttons, and live events also decide which feed keeps the stopped bar up to
     * date.
     */
    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        ListenMainApplication listenMainApplication = this.listenApp;
        if (listenMainApplication != null && listenMainApplication.appInitialised && listenMainApplication.frameworkInitialised) {
            updatePlayerState(audioEvent.state);
            AudioEvent.AudioType audioType = audioEvent.type;
            if (audioType == AudioEvent.AudioType.ON_DEMAND) {
                audioEvent.state.ordinal();
            } else if (audioType == AudioEvent.AudioType.LIVE || audioType == AudioEvent.AudioType.LIVE_SEEKABLE) {
                switch (audioEvent.state) {
                    // When stopped, exactly one of the two feeds drives refreshes: appStationsFeed
                    // for app stations, nowPlayingStoppedFeed otherwise. java.util.Observable
                    // ignores a second addObserver of the same object, so repeated STOPPED events
                    // do not stack subscriptions.
                    case STOPPED:
                        if (this.listenApp.isCurrentStationAppStation()) {
                            this.listenApp.appStationsFeed.addObserver(this);
                            this.listenApp.nowPlayingStoppedFeed.deleteObserver(this);
                        } else {
                            this.listenApp.appStationsFeed.deleteObserver(this);
                            this.listenApp.nowPlayingStoppedFeed.addObserver(this);
                        }
                        updateNowPlaying();
                        return;
                    // While playing, the app-stations feed is dropped and the stopped feed kept,
                    // matching the non-app-station case above.
                    case PLAYING:
                        this.listenApp.appStationsFeed.deleteObserver(this);
                        this.listenApp.nowPlayingStoppedFeed.addObserver(this);
                        return;
                    case METADATA:
                        // The raw stream metadata string is logged and parsed into a map of named
                        // fields.
                        String string = audioEvent.data.getString("metadata");
                        StringBuilder sb = new StringBuilder();
                        sb.append("metadata: ");
                        sb.append(string);
                        Logger.d(sb.toString());
                        HashMap parseMetaData = MetadataParser.parseMetaData(string);
                        String str = (String) parseMetaData.get("durationMilliseconds");
                        String str2 = (String) parseMetaData.get("insertionType");
                        String str3 = (String) parseMetaData.get("oblenoContext");
                        // The ad runnable is posted only when the app is in the foreground and all
                        // three fields are present; missing any one of them drops the event.
                        if (!MainApplication.isBackground() && str != null && str2 != null && str3 != null) {
                            runOnUiThread(new MetadataAdRunnable(this, str, str2, str3));
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Toggles between a blurred snapshot of the screen used as background and the normal layout.
     * Unblurring restores the root colour and shows lytBase at once, and the bitmaps are freed in
     * the posted step.
     */
    public void blurToggle() {
        final View findViewById = findViewById(IdRes.lytBase);
        if (this.isBlurred) {
            findViewById(IdRes.root).setBackgroundColor(this.listenApp.getAppBackgroundColor());
            findViewById.setVisibility(0);
        }
        if (findViewById != null) {
            // Posting defers the work until after pending layout on the UI thread, so the root
            // view has its measured size when it is snapshotted; Bitmap.createBitmap throws for a
            // zero width or height.
            findViewById.post(new Runnable() {
                @Override
                public void run() {
                    if (PlayerActivity.this.isBlurred) {
                        try {
                            // Recycling is guarded by isRecycled and wrapped in its own try, so a
                            // failure on one bitmap still lets the other be freed and the fields
                            // be reset.
                            if (!(PlayerActivity.this.blurredBitmap == null || PlayerActivity.this.blurredBitmap.isRecycled())) {
                                PlayerActivity.this.blurredBitmap.recycle();
                            }
                        } catch (Exception e) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("Exception: ");
                            SdkHelpers.logErrorWithTrace(e, sb);
                        }
                        try {
                            if (!(PlayerActivity.this.streamBitmap == null || PlayerActivity.this.streamBitmap.isRecycled())) {
                                PlayerActivity.this.streamBitmap.recycle();
                            }
                        } catch (Exception e2) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("Exception: ");
                            SdkHelpers.logErrorWithTrace(e2, sb2);
                        }
                        // Nulling after recycle makes the next blur allocate fresh bitmaps instead
                        // of drawing into recycled ones.
                        PlayerActivity.this.blurredBitmap = null;
                        PlayerActivity.this.streamBitmap = null;
                        PlayerActivity.this.isBlurred = false;
                        return;
                    }
                    // Snapshot the root view, blur it and use it as the background
                    View rootView = PlayerActivity.this.findViewById(IdRes.root);
                    // A full-screen ARGB_8888 bitmap takes 4 bytes per pixel, so a 1080 by 1920
                    // root needs about 8.3 MB, and the blurred copy adds more.
                    PlayerActivity.this.streamBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
                    rootView.draw(new Canvas(PlayerActivity.this.streamBitmap));
                    PlayerActivity playerActivity = PlayerActivity.this;
                    playerActivity.blurredBitmap = BlurUtils.blurBitmap(playerActivity.streamBitmap, 25.0f, PlayerActivity.this.activity);
                    rootView.setBackground(new BitmapDrawable(PlayerActivity.this.getResources(), PlayerActivity.this.blurredBitmap));
                    // INVISIBLE rather than GONE keeps lytBase's space in the layout, so the
                    // content does not reflow under the blurred background.
                    findViewById.setVisibility(4);
                    PlayerActivity.this.isBlurred = true;
                }
            });
        }
    }

    /**
     * Same as the three-argument form with no brand to switch to afterwards.
     */
    public void changeStation(StationItem stationItem, boolean z) {
        changeStation(stationItem, z, null);
    }

    /**
     * finishAfterTransition lets a shared-element return transition play before the activity
     * closes.
     */
    public void close() {
        finishAfterTransition();
    }

    public void displayErrorMessage(String str) {
        Logger.d("NET displayErrorMessage()");
        // Duration -2 is Snackbar.LENGTH_INDEFINITE, so the error stays until OK is tapped, the
        // monitor sees the network return, or onPause dismisses it.
        this.networkSnackbar = Snackbar.make(findViewById(IdRes.root), str, -2);
        // -1 is 0xFFFFFFFF, opaque white.
        this.networkSnackbar.setActionTextColor(-1);
        this.networkSnackbar.setAction(this.listenApp.getLanguageString("ok"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerActivity.this.networkSnackbar.dismiss();
                PlayerActivity.this.networkSnackbar = null;
            }
        });
        this.networkSnackbar.show();
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread; duration 0 is
     * Snackbar.LENGTH_SHORT.
     */
    public void displayMessage(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(PlayerActivity.this.findViewById(IdRes.root), str, 0).show();
            }
        });
    }

    public void displayStreamError() {
    }

    /**
     * Scales the HSV value by 0.8. For example, pure red has value 1.0, which becomes 0.8, so the
     * result is 0xFFCC0000 (255 × 0.8 = 204). HSVToColor returns an opaque colour, so any input
     * alpha is dropped.
     */
    public int darkenColor(int i) {
        float[] fArr = new float[3];
        Color.colorToHSV(i, fArr);
        fArr[2] = fArr[2] * 0.8f;
        return Color.HSVToColor(fArr);
    }

    /**
     * Returns true when fine location is granted or when the user has ever been prompted (the
     * settings key exists). After the first prompt, playback therefore proceeds whatever the user
     * answered.
     */
    public boolean hasLocationPermission() {
        boolean z = false;
        if (this.listenApp == null) {
            return false;
        }
        boolean z2 = ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION") == 0;
        if (this.listenApp.settings.contains("RequestedLocationPermission")) {
            z = true;
        }
        return z2 || z;
    }

    public void initCastButton(Menu menu) {
        // getValue is only reached once hasValue succeeds; any value other than "true", compared
        // ignoring case, leaves casting off.
        this.chromecastEnabled = this.listenApp.globalConfigFeed.hasValue(ListenUrls.getBaseAppId(), "chromecastEnabled") && this.listenApp.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "chromecastEnabled").equalsIgnoreCase("true");
        StringBuilder sb = new StringBuilder();
        sb.append("CC chromecastEnabled: ");
        sb.append(this.chromecastEnabled);
        Logger.d(sb.toString());
        // The route button is attached only when casting is enabled and the menu actually contains
        // the media-route item.
        if (this.chromecastEnabled && menu.findItem(IdRes.media_route_menu_item) != null) {
            Logger.d("CC chromecastEnabled && menu.findItem(com.renvolia.framework.R.id.media_route_menu_item) != null");
            AimChromecast.getInstance().addMediaRouterButton(menu, IdRes.media_route_menu_item);
            ((MediaRouteButton) menu.findItem(IdRes.media_route_menu_item).getActionView()).setDialogFactory(new CastDialogFactory());
        }
    }

    /**
     * Loads the configured login page into the hidden WebView with the stored authorization token
     * as a header. It runs on the UI thread because WebView must be used there, and it does
     * nothing without a token or without the webHidden view.
     */
    public void loadHiddenWebView2() {
        Logger.d("AUTH loadHiddenWebView()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String authorizationToken = PlayerActivity.this.listenApp.getAuthorizationToken();
                if (authorizationToken != null) {
                    final WebView webView = (WebView) PlayerActivity.this.findViewById(IdRes.webHidden);
                    if (webView != null) {
                        WebSettings settings = webView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setDomStorageEnabled(true);
                        // The client is installed before the first load, so later navigations from
                        // that page also pass through AuthWebViewClient and get their headers.
                        webView.setWebViewClient(new AuthWebViewClient());
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("APP_VIEW", "true");
                        Logger.d("AUTH Adding Authorization header");
                        hashMap.put("Authorization", authorizationToken);
                        // The login URL is read from the "all" scope of the global config, the
                        // same key AuthWebViewClient.isLoginOrigin checks against.
                        String value = PlayerActivity.this.listenApp.globalConfigFeed.getValue("all", "hiddenWebViewLoginUrl");
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("AUTH hiddenWebViewLoginUrl: ");
                        sb2.append(value);
                        Logger.d(sb2.toString());
                        webView.loadUrl(value, hashMap);
                    }
                }
            }
        });
    }

    public void onActionBarInit() {
    }

    public void onHiddenWebViewLoaded() {
    }

    /**
     * If location is neither granted nor previously asked, the click does not play. Instead the
     * current station is parked in postLoginStation, so resumePostLoginStation can restart it once
     * the prompt is answered.
     */
    @Override
    public void onPlayStopButtonListener(View view) {
        if (this.listenApp != null) {
            if (hasLocationPermission()) {
                super.onPlayStopButtonListener(view);
                return;
            }
            ListenMainApplication listenMainApplication = this.listenApp;
            listenMainApplication.postLoginStation = listenMainApplication.currentStation;
            requestLocationPermission();
        }
    }

    /**
     * A playing or paused playlist is toggled by pauseResumeOnDemand. Otherwise on-demand is
     * stopped and restarted from index 0, so a finished playlist starts again at its first item.
     */
    public void onPodcastPlayStopButtonListener(View view) {
        Logger.d("NOW onPodcastPlayStopButtonListener()");
        if (this.app != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("NOW isOnDemandPlaying(): ");
            sb.append(this.app.isOnDemandPlaying());
            Logger.d(sb.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("NOW isOnDemandPaused(): ");
            sb2.append(this.app.isOnDemandPaused());
            Logger.d(sb2.toString());
            StringBuilder sb3 = new StringBuilder();
            sb3.append("NOW playlistIdx: ");
            sb3.append(this.listenApp.playlistIdx);
            Logger.d(sb3.toString());
            if (this.app.isOnDemandPlaying() || this.app.isOnDemandPaused()) {
                this.app.pauseResumeOnDemand();
                return;
            }
            this.app.stopOnDemand();
            this.app.startOnDemand(0);
        }
    }

    /**
     * Radio control acts only for HLS stations: a playing stream goes to pauseResumeLive, and a
     * stopped one to startStreaming. Without location permission the station is parked and the
     * prompt shown, as in onPlayStopButtonListener.
     */
    public void onRadioPlayStopButtonListener(View view) {
        ListenMainApplication listenMainApplication = this.listenApp;
        if (listenMainApplication != null) {
            if (hasLocationPermission()) {
                if (StationManager.getInstance().isHls()) {
                    if (this.listenApp.isPlaying()) {
                        this.listenApp.pauseResumeLive();
                    } else if (this.listenApp.isPlaying()) {
                        this.listenApp.stopStreaming();
                    } else {
                        this.listenApp.startStreaming();
                    }
                }
                return;
            }
            ListenMainApplication listenMainApplication2 = this.listenApp;
            listenMainApplication2.postLoginStation = listenMainApplication2.currentStation;
            requestLocationPermission();
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Everything below is skipped when the framework is not initialised, leaving listenApp
        // null and no receiver or listeners registered.
        if (this.app != null && this.app.frameworkInitialised) {
            this.listenApp = ListenMainApplication.getInstance();
            View findViewById = findViewById(IdRes.btnNowPlaying);
            if (findViewById != null) {
                findViewById.setContentDescription(this.listenApp.getLanguageString("access_playbar_button", "access_suffix_button"));
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
            // Paired with unregisterReceiver in onDestroy.
            registerReceiver(this.stackClearReceiver, intentFilter);
            this.pauseIconResId = DrawableRes.pause_small_button;
            this.stopIconResId = DrawableRes.stop_small_button;
            this.playIconResId = DrawableRes.play_small_button;
            // Cast setup failures are swallowed so the screen still opens without casting.
            try {
                this.chromecastEnabled = this.listenApp.globalConfigFeed.hasValue(ListenUrls.getBaseAppId(), "chromecastEnabled") && this.listenApp.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "chromecastEnabled").equalsIgnoreCase("true");
                StringBuilder sb = new StringBuilder();
                sb.append("CC chromecastEnabled: ");
                sb.append(this.chromecastEnabled);
                Logger.d(sb.toString());
                // Observes the cast helper only when it is already initialised; otherwise cast
                // state changes are not followed by this screen.
                if (this.chromecastEnabled && AimChromecast.getInstance().isInitialised()) {
                    AimChromecast.getInstance().addObserver(this);
                }
            } catch (Exception unused) {
            }
            Window window = getWindow();
            // Integer.MIN_VALUE is 0x80000000, the window flag FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
            // which setStatusBarColor needs in order to take effect.
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(this.listenApp.getAppColor());
            analyticsScreenInstance = this;
            // Registered with both the app and the cast helper, so local and cast playback events
            // reach audioEventReceived; both are removed in onDestroy.
            this.listenApp.addAudioEventListener(this);
            AimChromecast.getInstance().addAudioEventListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Clearing first discards any items super added, leaving only the empty_menu resource.
        menu.clear();
        getMenuInflater().inflate(MenuRes.empty_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Any failure, such as listenApp being null after a skipped onCreate, is swallowed. The
        // first call that throws also skips the remaining calls, which is harmless in that case
        // because nothing was registered.
        super.onDestroy();
        try {
            this.listenApp.removeAudioEventListener(this);
            AimChromecast.getInstance().removeAudioEventListener(this);
            unregisterReceiver(this.stackClearReceiver);
        } catch (Exception unused) {
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK. Back pops the fragment back stack only while more than one
        // entry exists, so the last fragment is never popped and the activity finishes instead.
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returns true for every item, so items other than the compared id are consumed without
        // any action and never reach super.
        if (menuItem.getItemId() == 16908332) {
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches all four feeds and stops the network check, so a paused screen does no view
        // work; the error snackbar is dismissed so it does not reappear on resume.
        try {
            this.listenApp.currentStationFeed.deleteObserver(this);
            instance = null;
            this.listenApp.nowPlayingFeed.deleteObserver(this);
            this.listenApp.appStationsFeed.deleteObserver(this);
            this.listenApp.nowPlayingStoppedFeed.deleteObserver(this);
            Logger.d("NET cancelNetworkMonitorTimer()");
            this.handler.removeCallbacks(this.networkMonitorTask);
            if (this.networkSnackbar != null) {
                this.networkSnackbar.dismiss();
                this.networkSnackbar = null;
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // 1241 matches the request code handed to LocationPermissionOkListener in
        // requestLocationPermission. The parked station is resumed whatever the grant result,
        // because hasLocationPermission also accepts the stored asked-before flag.
        if (i != 1241) {
            return;
        }
        if (iArr.length > 0) {
            int i2 = iArr[0];
        }
        resumePostLoginStation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Published before the try block, so instance is set even if the rest of the setup throws.
        instance = this;
        try {
            tintProgressBars();
            // Cached before updateNowPlaying runs, because that method and updatePlayerState post
            // onto controlsLayout and do nothing while it is null.
            this.controlsLayout = (RelativeLayout) findViewById(IdRes.lytControls);
            this.listenApp.currentStationFeed.addObserver(this);
            updateNowPlaying();
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(IdRes.lytPodcastControls);
            RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(IdRes.lytRadioControls);
            RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(IdRes.lytRadioSeekableControls);
            // Chooses the control set: podcast controls while on-demand plays, otherwise radio or
            // seekable radio by stream type. For an HLS station the podcast and plain radio
            // layouts end up GONE and the seekable one VISIBLE; the second setVisibility on the
            // radio layout overrides the first.
            if (!(relativeLayout == null || relativeLayout2 == null)) {
                if (this.app.isOnDemandPlaying()) {
                    relativeLayout.setVisibility(0);
                    relativeLayout2.setVisibility(8);
                    relativeLayout3.setVisibility(8);
                } else {
                    relativeLayout.setVisibility(8);
                    relativeLayout2.setVisibility(0);
                    int i = 8;
                    relativeLayout2.setVisibility(!StationManager.getInstance().isHls() ? 0 : 8);
                    if (StationManager.getInstance().isHls()) {
                        i = 0;
                    }
                    relativeLayout3.setVisibility(i);
                }
            }
            // When nothing plays, the same feed choice as the STOPPED branch of audioEventReceived
            // is made, so the stopped bar keeps refreshing after a resume.
            if (!this.listenApp.isPlaying()) {
                if (this.listenApp.isCurrentStationAppStation()) {
                    this.listenApp.appStationsFeed.addObserver(this);
                } else {
                    this.listenApp.nowPlayingStoppedFeed.addObserver(this);
                }
            }
            // Resyncs the stored state with the engine: a live stream that is playing and not
            // paused, or else an unpaused on-demand item, is forced to PLAYING and drawn as such.
            if (this.app.isPlaying() && !this.app.isLivePaused()) {
                ListenMainApplication listenMainApplication = this.listenApp;
                StreamingApplication.PlayerState playerState = StreamingApplication.PlayerState.PLAYING;
                listenMainApplication.setCurrentStreamingState(playerState);
                updatePlayerState(playerState);
            } else if (this.app.isOnDemandPlaying() && !this.app.isOnDemandPaused()) {
                ListenMainApplication listenMainApplication2 = this.listenApp;
                StreamingApplication.PlayerState playerState2 = StreamingApplication.PlayerState.PLAYING;
                listenMainApplication2.setCurrentOnDemandState(playerState2);
                updatePlayerState(playerState2);
            }
        } catch (Exception unused) {
        }
        // Seeds the connectivity flag so the first check, 5000 ms later, only reports a change.
        this.networkConnected = AppUtils.isNetworkConnected(this);
        scheduleNetworkMonitor();
    }

    public void requestLocationPermission() {
        this.listenApp.settings.contains("RequestedLocationPermission");
        // Returns straight to the parked station when permission is granted or was already asked
        // for; no dialog is shown in that case.
        if (hasLocationPermission()) {
            resumePostLoginStation();
            return;
        }
        // The asked-before flag is saved before the dialog appears, so from now on
        // hasLocationPermission returns true even if the dialog is dismissed.
        this.listenApp.settings.set("RequestedLocationPermission", true);
        this.listenApp.settings.save();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, Styles.ListenDialogTheme);
        // Title, message and button labels come from the app's language strings; the OK listener
        // receives request code 1241, which onRequestPermissionsResult checks.
        builder.setTitle(this.listenApp.getLanguageString("location_permission_dialog_title")).setMessage(this.listenApp.getLanguageString("NSLocationWhenInUseUsageDescription")).setPositiveButton(this.listenApp.getLanguageString("location_permission_dialog_ok"), new LocationPermissionOkListener(this, 1241)).setNegativeButton(this.listenApp.getLanguageString("location_permission_dialog_cancel"), new LocationPermissionCancelListener(this));
        builder.create().show();
    }

    /**
     * One-shot resume of the station parked by a permission or login detour: it runs changeStation
     * with fromSettings false and then clears postLoginStation, and does nothing when nothing is
     * parked.
     */
    public final void resumePostLoginStation() {
        Objects.toString(this.listenApp.postLoginStation);
        StationItem stationItem = this.listenApp.postLoginStation;
        if (stationItem != null) {
            changeStation(stationItem, false);
            this.listenApp.postLoginStation = null;
        }
    }

    /**
     * Shows the generic premium dialog after delay milliseconds on the main looper. Exceptions are
     * swallowed, for example the IllegalStateException DialogFragment.show throws once the
     * activity state is saved, so the dialog is then silently skipped.
     */
    public void showPremiumDialog(final int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PremiumGenericFragment.newInstance().show(PlayerActivity.this.getSupportFragmentManager(), "PremiumDialog");
                } catch (Exception unused) {
                }
            }
        }, (long) delay);
    }

    public void showPremiumSkipDialog(final int delay) {
        // The analytics event is sent immediately, before the delayed dialog and whether or not it
        // is later shown.
        Analytics.getInstance().sendEvent("premium_source", "skip", null, 1L);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PremiumGenericFragment.newInstance().show(PlayerActivity.this.getSupportFragmentManager(), "PremiumDialog");
                } catch (Exception unused) {
                }
            }
        }, (long) delay);
    }

    /**
     * Uses request code 1240, the same value startStationMoreActivity uses, so both results arrive
     * with one code.
     */
    public void startOnDemandMoreActivity() {
        Intent intent = new Intent(this.activity, OnDemandMoreActivity.class);
        startActivityForResult(intent, 1240);
    }

    /**
     * The region screen receives the station id and whether the request came from settings, under
     * request code 1237.
     */
    public void startRegionActivity(StationItem stationItem, boolean z) {
        Intent intent = new Intent(this.activity, RegionActivity.class);
        intent.putExtra("stationId", stationItem.getId());
        intent.putExtra("fromSettings", z);
        startActivityForResult(intent, 1237);
    }

    public void startSleepTimerActivity() {
        startActivityForResult(new Intent(this.activity, SleepActivity.class), 1235);
    }

    public void startStationMoreActivity(String str) {
        Intent intent = new Intent(this.activity, StationMoreActivity.class);
        intent.putExtra("stationId", str);
        startActivityForResult(intent, 1240);
    }

    /**
     * The pair list is always empty, so the scene transition animates the windows without shared
     * elements.
     */
    public void startTransitionActivity(Intent intent, int i) {
        ArrayList arrayList = new ArrayList();
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) arrayList.toArray(new Pair[arrayList.size()])).toBundle();
        intent.putExtra(EXTRA_BAD_TRANSITION, true);
        ActivityCompat.startActivityForResult(this, intent, i, bundle);
    }

    /**
     * After super handles the event, a change in any of the three feeds triggers a full
     * updateNowPlaying; other observables are left to super.
     */
    @Override
    public void update(Observable observable, Object obj) {
        super.update(observable, obj);
        if (this.listenApp != null) {
            if (observable == this.listenApp.nowPlayingStoppedFeed) {
                Logger.d("observable == listenApp.nowPlayingStoppedFeed");
                updateNowPlaying();
            } else if (observable == this.listenApp.appStationsFeed) {
                Logger.d("observable == listenApp.appStationsFeed");
                updateNowPlaying();
            } else if (observable == this.listenApp.currentStationFeed) {
                Logger.d("observable == listenApp.currentStationFeed");
                updateNowPlaying();
            }
        }
    }

    /**
     * Rebuilds the listen bar on the UI thread via controlsLayout.post and does nothing before
     * onResume has cached the layout. A non-empty playlist means podcast mode, otherwise a current
     * station means radio mode, and otherwise the no-station panel is shown. Any exception is
     * swallowed, so a missing view can leave the bar partly updated.
     */
    public void updateNowPlaying() {
        Logger.d("updateNowPlaying()");
        if (this.controlsLayout != null) {
            this.controlsLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!(PlayerActivity.this.listenApp == null || PlayerActivity.this.app == null)) {
                            ImageView imageView = (ImageView) PlayerActivity.this.controlsLayout.findViewById(IdRes.imgStation);
                            ImageView imageView2 = (ImageView) PlayerActivity.this.controlsLayout.findViewById(IdRes.imgNowPlaying);
                            ImageView imageView3 = (ImageView) PlayerActivity.this.controlsLayout.findViewById(IdRes.imgSpeaker);
                            TextView textView = (TextView) PlayerActivity.this.controlsLayout.findViewById(IdRes.txtNowPlayingLine1);
                            TextView textView2 = (TextView) PlayerActivity.this.controlsLayout.findViewById(IdRes.txtNowPlayingLine2);
                            if (PlayerActivity.this.listenApp.playlist.size() > 0) {
                                imageView3.setVisibility(8);
                                PlayerActivity.this.controlsLayout.findViewById(IdRes.lytNoStation).setVisibility(8);
                                PlayerActivity.this.controlsLayout.findViewById(IdRes.lytRadioControls).setVisibility(8);
                                PlayerActivity.this.controlsLayout.findViewById(IdRes.lytRadioSeekableControls).setVisibility(8);
                                PlayerActivity.this.controlsLayout.findViewById(IdRes.lytPodcastControls).setVisibility(0);
                                imageView.setVisibility(8);
                                // playlistIdx must be a valid index into playlist; an out-of-range
                                // index throws and the whole refresh is dropped by the catch
                                // below.
                                OnDemandItem onDemandItem = (OnDemandItem) PlayerActivity.this.listenApp.playlist.get(PlayerActivity.this.listenApp.playlistIdx);
                                if (onDemandItem != null) {
                                    String str = onDemandItem.imageUrl;
                                    if (str != null) {
                                        ImageLoader.with(PlayerActivity.this).load(str).transition(DrawableTransitionOptions.withCrossFade()).into(imageView2);
                                    } else {
                                        // Without an item image, the hero image of the station
                                        // named by the deepLinkDefaultStation config value is
                                        // used.
                                        GlideRequests with = ImageLoader.with(PlayerActivity.this);
                                        PlayerActivity playerActivity = PlayerActivity.this;
                                        with.load(playerActivity.listenApp.initFeed.getStation(playerActivity.listenApp.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "deepLinkDefaultStation")).getHeroUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(imageView2);
                                    }
                                    textView.setText(onDemandItem.title);
                                    textView2.setText(onDemandItem.description);
                                    textView2.setSelected(true);
                                }
                            } else if (PlayerActivity.this.listenApp.currentStation != null) {
                                PlayerActivity.this.controlsLayout.findViewById(IdRes.lytNoStation).setVisibility(8);
                                // Plain radio controls are shown for non-HLS streams and seekable
                                // controls for HLS, the same rule onResume uses.
                                PlayerActivity.this.controlsLayout.findViewById(IdRes.lytRadioControls).setVisibility(StationManager.getInstance().isHls() ? 8 : 0);
                                PlayerActivity.this.controlsLayout.findViewById(IdRes.lytRadioSeekableControls).setVisibility(StationManager.getInstance().isHls() ? 0 : 8);
                                PlayerActivity.this.controlsLayout.findViewById(IdRes.lytPodcastControls).setVisibility(8);
                                // The pulsing speaker is shown only for live streams, though its
                                // animation is started either way.
                                imageView3.setVisibility(StationManager.getInstance().isLive() ? 0 : 8);
                                imageView3.setImageResource(DrawableRes.anim_live_pulse_white);
                                AnimationDrawable animationDrawable = (AnimationDrawable) imageView3.getDrawable();
                                animationDrawable.setVisible(true, true);
                                animationDrawable.start();
                                imageView.setVisibility(0);
                                StationListItem stationListItem = PlayerActivity.this.listenApp.currentStationFeed.getStationListItem(PlayerActivity.this.listenApp.currentStation.getId());
                                // App stations take their list item from appStationsFeed instead
                                // of currentStationFeed.
                                if (PlayerActivity.this.listenApp.isCurrentStationAppStation()) {
                                    stationListItem = PlayerActivity.this.listenApp.appStationsFeed.getStationListItem(PlayerActivity.this.listenApp.currentStation.getId());
                                }
                                NowPlayingItem nowPlayingItem = PlayerActivity.this.listenApp.getNowPlayingItem();
                                StringBuilder sb = new StringBuilder();
                                sb.append("stationListenBarLogo: ");
                                sb.append(PlayerActivity.this.listenApp.currentStation.getLogoUrl());
                                Logger.d(sb.toString());
                                ImageLoader.with(PlayerActivity.this).load(PlayerActivity.this.listenApp.currentStation.getLogoUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
                                String str2 = null;
                                String info = null;
                                // Image and text priority: a now-playing item (its small event
                                // image and track info, each falling back to the station's hero
                                // image and description), then the station list item's show image
                                // and info, then the station's own hero image and description.
                                if (nowPlayingItem != null) {
                                    str2 = nowPlayingItem.eventImageUrlSmall;
                                    if (str2 == null) {
                                        str2 = PlayerActivity.this.listenApp.currentStation.getHeroUrl();
                                    }
                                    info = nowPlayingItem.getTrackInfo();
                                    if (info == null) {
                                        info = PlayerActivity.this.listenApp.currentStation.getDescription();
                                    }
                                } else if (stationListItem != null) {
                                    if (stationListItem.getShowImageUrl() != null) {
                                        str2 = stationListItem.getShowImageUrl();
                                    } else {
                                        str2 = PlayerActivity.this.listenApp.currentStation.getHeroUrl();
                                    }
                                    info = stationListItem.getShowInfo();
                                } else {
                                    str2 = PlayerActivity.this.listenApp.currentStation.getHeroUrl();
                                    info = PlayerActivity.this.listenApp.currentStation.getDescription();
                                }
                                if (info == null || !info.equals(textView2.getText().toString())) {
                                    if (str2 != null) {
                                        ImageLoader.with(PlayerActivity.this).load(str2).transition(DrawableTransitionOptions.withCrossFade()).into(imageView2);
                                    }
                                    textView.setText(PlayerActivity.this.listenApp.getCurrentStationName());
                                    textView.setSelected(true);
                                    textView2.setText(info);
                                    textView2.setSelected(true);
                                }
                                // The streaming notification is refreshed on every radio-mode
                                // pass, so it follows the same now-playing data.
                                PlayerActivity.this.listenApp.updateStreamingNotification();
                            } else {
                                imageView3.setVisibility(8);
                                PlayerActivity.this.controlsLayout.findViewById(IdRes.lytNoStation).setBackgroundColor(PlayerActivity.this.listenApp.getAppBackgroundColor());
                                PlayerActivity.this.controlsLayout.findViewById(IdRes.lytNoStation).setVisibility(0);
                                ((TextView) PlayerActivity.this.controlsLayout.findViewById(IdRes.txtNoStationInfo)).setText(PlayerActivity.this.listenApp.getLanguageString("main_playbar_no_station"));
                            }
                            PlayerActivity playerActivity2 = PlayerActivity.this;
                            // The live branch of updatePlayerState reads getCurrentStreamingState
                            // itself, so the on-demand state passed here only matters when a
                            // playlist is loaded.
                            playerActivity2.updatePlayerState(playerActivity2.listenApp.getCurrentOnDemandState());
                            PlayerActivity.this.tintProgressBars();
                        }
                    } catch (Exception unused) {
                    }
                }
            });
        }
    }

    /**
     * Updates the play button and buffering spinner on the UI thread. Podcast mode follows the
     * state passed in, while radio mode follows the app's current streaming state and picks the
     * HLS button and spinner when the stream is HLS.
     */
    public void updatePlayerState(final StreamingApplication.PlayerState playerState) {
        if (this.controlsLayout != null) {
            this.controlsLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (PlayerActivity.this.listenApp.playlist.size() > 0) {
                        ImageButton imageButton = (ImageButton) PlayerActivity.this.controlsLayout.findViewById(IdRes.btnPodcastPlayerPlayStop);
                        ProgressBar progressBar2 = (ProgressBar) PlayerActivity.this.controlsLayout.findViewById(IdRes.prgPodcastBuffering);
                        StringBuilder sb = new StringBuilder();
                        sb.append("AUD state: ");
                        sb.append(playerState.name());
                        Logger.d(sb.toString());
                        ImageButton imageButton2 = imageButton;
                        ProgressBar progressBar3 = progressBar2;
                        // BUFFERING shows the spinner; PLAYING and PROGRESS show pause; IDLE,
                        // PAUSED and STOPPED show play. Each case also sets a matching
                        // accessibility description.
                        switch (playerState) {
                            case BUFFERING:
                                progressBar3.setVisibility(0);
                                imageButton2.setImageResource(PlayerActivity.this.bufferingIconResId);
                                imageButton2.setContentDescription(PlayerActivity.this.getString(StringResources.talkback_buffering_button));
                                return;
                            case PLAYING:
                            case PROGRESS:
                                progressBar3.setVisibility(8);
                                imageButton2.setImageResource(PlayerActivity.this.pauseIconResId);
                                imageButton2.setContentDescription(PlayerActivity.this.getString(StringResources.talkback_pause_button));
                                return;
                            case IDLE:
                            case PAUSED:
                            case STOPPED:
                                progressBar3.setVisibility(8);
                                imageButton2.setImageResource(PlayerActivity.this.playIconResId);
                                imageButton2.setContentDescription(PlayerActivity.this.getString(StringResources.talkback_play_button));
                                return;
                            default:
                                return;
                        }
                    } else {
                        ImageButton imageButton3 = (ImageButton) PlayerActivity.this.controlsLayout.findViewById(IdRes.btnPlayerPlayStop);
                        ProgressBar progressBar4 = (ProgressBar) PlayerActivity.this.controlsLayout.findViewById(IdRes.prgBuffering);
                        if (StationManager.getInstance().isHls()) {
                            imageButton3 = (ImageButton) PlayerActivity.this.controlsLayout.findViewById(IdRes.btnRadioPlayerPlayStop);
                            progressBar4 = (ProgressBar) PlayerActivity.this.controlsLayout.findViewById(IdRes.prgRadioBuffering);
                        }
                        ImageButton imageButton4 = imageButton3;
                        ProgressBar progressBar5 = progressBar4;
                        switch (PlayerActivity.this.listenApp.getCurrentStreamingState()) {
                            case BUFFERING:
                                progressBar5.setVisibility(0);
                                imageButton4.setImageResource(PlayerActivity.this.bufferingIconResId);
                                return;
                            // A playing HLS stream can be paused, so it shows the pause icon;
                            // other live streams can only be stopped, so they show the stop icon.
                            case PLAYING:
                                progressBar5.setVisibility(8);
                                if (StationManager.getInstance().isHls()) {
                                    imageButton4.setImageResource(PlayerActivity.this.pauseIconResId);
                                    return;
                                } else {
                                    imageButton4.setImageResource(PlayerActivity.this.stopIconResId);
                                    return;
                                }
                            case IDLE:
                            case PAUSED:
                            case STOPPED:
                                progressBar5.setVisibility(8);
                                imageButton4.setImageResource(PlayerActivity.this.playIconResId);
                                return;
                            default:
                                return;
                        }
                    }
                }
            });
        }
    }

    /**
     * Central station switch. Without location permission the station is parked and the prompt
     * shown. The same station already playing is left alone unless fromSettings. A station without
     * a location, or any call from settings, goes to the region picker. A station the user may
     * play is switched to directly; otherwise the login screen opens.
     */
    public void changeStation(StationItem stationItem, boolean z, String str) {
        Logger.d("LOG changeStation()");
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("LOG newStation: ");
            sb.append(stationItem.toString());
            Logger.d(sb.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("LOG fromSettings: ");
            sb2.append(z);
            Logger.d(sb2.toString());
            if (this.listenApp != null) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("LOG listenApp.isPlaying(): ");
                sb3.append(this.listenApp.isPlaying());
                Logger.d(sb3.toString());
                if (hasLocationPermission()) {
                    // Example: same id as the current station, already playing, fromSettings
                    // false, so every test fails and control reaches the else-if below, where
                    // isPlaying is true and nothing happens.
                    if (this.listenApp.currentStation == null || z || !stationItem.getId().equals(this.listenApp.currentStation.getId()) || !this.listenApp.isPlaying()) {
                        if (!stationItem.isLocationSet() || z) {
                            Logger.d("STA1 RegionActivity");
                            startRegionActivity(stationItem, z);
                        } else if (this.listenApp.isUserLoggedIn() || !stationItem.isLoginRequired() || this.listenApp.isSkippedSession()) {
                            // The current station is looked up by id in initFeed, so the full feed
                            // entry is used rather than the item passed in.
                            StationManager.getInstance().setCurrentStation(this.listenApp.initFeed.getStation(stationItem.getId()));
                            this.listenApp.nowPlayingFeed.clearItem();
                            Analytics.getInstance().sendEvent("station list", "play", this.listenApp.currentStation.getId(), 0);
                            this.listenApp.updateCurrentStationBrandStations();
                            // The live station is saved and lastPlayedOd deleted, so the next
                            // launch restores this station rather than an on-demand item.
                            this.listenApp.settings.set("lastPlayedStationId", this.listenApp.currentStation.getId());
                            this.listenApp.settings.delete("lastPlayedOd");
                            this.listenApp.settings.save();
                            // On-demand is torn down and the playlist emptied before streaming
                            // starts. This matters because updateNowPlaying and updatePlayerState
                            // switch to podcast mode whenever the playlist is non-empty.
                            this.listenApp.stopOnDemand();
                            this.listenApp.hideOnDemandNotification();
                            this.listenApp.playlist.clear();
                            this.listenApp.playlistIdx = 0;
                            this.listenApp.hideStreamingNotification();
                            // The old stream is stopped before initStream prepares the new
                            // station's high- and low-quality URLs, with the high-quality flag
                            // taken from StationManager.
                            stopStreaming();
                            boolean isHq = StationManager.getInstance().isHq();
                            StringBuilder sb4 = new StringBuilder();
                            sb4.append("HQ/LQ: HQ: ");
                            sb4.append(isHq);
                            Logger.d(sb4.toString());
                            this.listenApp.initStream(this.listenApp.currentStation.getRootAttribute("name"), this.listenApp.currentStation.getDescription(), this.listenApp.currentStation.getHqUrl(), this.listenApp.currentStation.getLqUrl(), isHq, true);
                            startStreaming();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PlayerActivity.this.tintProgressBars();
                                    PlayerActivity.this.updateNowPlaying();
                                    // When a brand code was given, the main screen is switched to
                                    // it 1000 ms later, and only if a main activity instance
                                    // exists at that moment.
                                    if (str != null) {
                                        // Switch the main screen to the requested brand once the station has changed
                                        PlayerActivity.this.controlsLayout.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainActivity mainActivityInstance = MainActivity.getMainActivityInstance();
                                                if (mainActivityInstance != null) {
                                                    mainActivityInstance.switchToBrand(str);
                                                }
                                            }
                                        }, 1000);
                                    }
                                }
                            });
                        } else {
                            Logger.d("LOG Start LoginActivity...");
                            // The station is parked so it can resume after login; 1234 equals
                            // LOGIN_ACTIVITY_ID.
                            this.listenApp.postLoginStation = stationItem;
                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.putExtra("fromStation", true);
                            intent.putExtra("incentiveText", stationItem.getLoginMessage());
                            startActivityForResult(intent, 1234);
                        }
                    } else if (!this.listenApp.isPlaying()) {
                        this.listenApp.startStreaming();
                    }
                } else {
                    this.listenApp.postLoginStation = stationItem;
                    requestLocationPermission();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove-then-post keeps at most one pending check, which runs every 5000 ms. Nothing is
     * scheduled while the base class's handler is null.
     */
    public final void scheduleNetworkMonitor() {
        Logger.d("NET setNetworkMonitorTimer()");
        if (this.handler != null) {
            this.handler.removeCallbacks(this.networkMonitorTask);
            this.handler.postDelayed(this.networkMonitorTask, 5000);
        }
    }

    /**
     * Colours the shared controls for the current station; screens with their own header add to
     * it.
     */
    public void applyStationColors() {
        tintProgressBars();
    }

    /**
     * Recomputes the current station's info, paints lytControls with its background colour, and
     * tints both buffering spinners white. SRC_IN keeps each drawable's shape and alpha and
     * replaces only its colour.
     */
    public void tintProgressBars() {
        Logger.d("TIN tint()");
        if (this.listenApp != null) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(IdRes.lytControls);
            if (relativeLayout != null) {
                this.listenApp.setCurrentStationInfo();
                relativeLayout.setBackgroundColor(this.listenApp.getCurrentStationBackgroundColor());
            }
            ProgressBar progressBar = (ProgressBar) findViewById(IdRes.prgBuffering);
            if (!(progressBar == null || progressBar.getIndeterminateDrawable() == null)) {
                progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(ColorRes.white), PorterDuff.Mode.SRC_IN);
            }
            ProgressBar progressBar2 = (ProgressBar) findViewById(IdRes.prgPodcastBuffering);
            if (progressBar2 != null && progressBar2.getIndeterminateDrawable() != null) {
                progressBar2.getIndeterminateDrawable().setColorFilter(getResources().getColor(ColorRes.white), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Sends the station analytics event immediately and shows the station premium dialog after i
     * milliseconds; display failures are swallowed as in the other variants.
     */
    public void showPremiumDialog(int i, StationListItem stationListItem) {
        final StationListItem stationListItem2 = stationListItem;
        Analytics.getInstance().sendEvent("premium_source", "station", stationListItem2.getAnalyticsId(), 1L);
        final int i2 = i;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PremiumDialogFragment.newInstance(stationListItem2).show(PlayerActivity.this.getSupportFragmentManager(), "PremiumDialog");
                } catch (Exception unused) {
                }
            }
        }, (long) i2);
    }

    /**
     * Same as the two-argument region launcher, plus the brand code passed to the region screen.
     */
    public void startRegionActivity(StationItem stationItem, boolean z, String str) {
        Intent intent = new Intent(this.activity, RegionActivity.class);
        intent.putExtra("stationId", stationItem.getId());
        intent.putExtra("fromSettings", z);
        intent.putExtra("stationBrandCode", str);
        startActivityForResult(intent, 1237);
    }

    public void showPremiumDialog(int i, StationListItem stationListItem, boolean z) {
        // A null station falls back to the generic dialog, which sends no analytics event. With a
        // station, a "skip" event carrying its analytics id is sent and the flag is passed on to
        // the dialog fragment.
        if (stationListItem != null) {
            final StationListItem stationListItem2 = stationListItem;
            final boolean z2 = z;
            Analytics.getInstance().sendEvent("premium_source", "skip", stationListItem2.getAnalyticsId(), 1L);
            final int i2 = i;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        PremiumDialogFragment.newInstance(stationListItem2, z2).show(PlayerActivity.this.getSupportFragmentManager(), "PremiumDialog");
                    } catch (Exception unused) {
                    }
                }
            }, (long) i2);
            return;
        }
        showPremiumDialog(i);
    }

    /**
     * Sends the "show" analytics event with the show's id at once and shows the show-specific
     * premium dialog after i milliseconds.
     */
    public void showPremiumDialog(int i, ShowItem showItem) {
        final ShowItem showItem2 = showItem;
        Analytics.getInstance().sendEvent("premium_source", "show", showItem2.getAnalyticsId(), 1L);
        final int i2 = i;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PremiumShowFragment.newInstance(showItem2).show(PlayerActivity.this.getSupportFragmentManager(), "PremiumDialog");
                } catch (Exception unused) {
                }
            }
        }, (long) i2);
    }
}
