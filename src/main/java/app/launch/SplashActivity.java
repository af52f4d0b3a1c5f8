/*
 * Drives app start-up from the splash screen: it records any incoming deep link, starts framework
 * initialisation, then waits for several independent results before leaving. Framework and app
 * initialisation and the location lookup (counted as done at once without permission) must both
 * finish before beginInit starts the init feed. A parsed init feed then starts the blocks, shows
 * and video feeds and RevenueCat; each result sets a flag, and startAfterFeeds goes on only when
 * all five flags are true. A 60-second handler timeout and the init-feed retry limit both end in
 * showNoData, whose noDataShown flag blocks any later navigation. After startAfterFeeds, an
 * optional interstitial with a 10-second fallback leads to onInitialised, which picks a login
 * screen or routeToNextScreen.
 */
package app.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.LoginSkipActivity;
import com.bratebex.listen.controller.activity.NoDataActivity;
import com.bratebex.listen.model.OblenoManager;
import com.bratebex.listen.model.DeepLinkManager;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.bratebex.listen.model.video.VideoManager;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.controller.activity.BasePlayerActivity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import adsdk.AdError;
import adsdk.ExpandableOwner;
import adsdk.FullScreenContentCallback;
import adunit.InterstitialAd;
import app.api.AlexaHelper;
import app.api.Analytics;
import app.api.ListenUrls;
import app.api.SerendipityManager;
import androidx.core.content.ContextCompat;
import app.dialogs.MessageDialog;
import com.google.android.gms.location.LocationServices;
import pk.AppUtils;
import app.res.IdRes;
import app.res.LayoutRes;
import app.strings.StringResources;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Acts as framework, app-init and RevenueCat listener at once, and as Observer of the feeds
 * through update; handler, app and activity are inherited fields, not declared here.
 */
public class SplashActivity extends BasePlayerActivity implements MainApplication.FrameworkInitialisedListener, ListenMainApplication.AppInitialisedListener, RevenueCatManager.RevenueCatListener {
    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Set in onCreate and nulled in onDestroy; the timeout runnable, InitFeedRunnable and the
     * routing methods check it for null because they can run after destruction.
     */
    public ListenMainApplication listenApp;
    /**
     * Cleared by interstitialCallback as soon as the ad shows or is dismissed.
     */
    public InterstitialAd interstitialAd;
    /**
     * Registered in onCreate for the clear-activity-stack action and unregistered in onDestroy;
     * any matching broadcast finishes the splash screen.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SplashActivity.this.finish();
        }
    };
    /**
     * Keeps onInitialised from running twice. The ad dismissal callback and the 10-second ad
     * timeout both check it and set it, so only the first of them to fire continues.
     */
    public boolean initDone = false;
    /**
     * appInitialised and locationDone form a gate. onAppInitialised and the location callbacks
     * each set their own flag and call beginInit only if the other flag is already set, so
     * beginInit runs once both are done.
     */
    public boolean appInitialised = false;
    public boolean locationDone = false;
    /**
     * blocksLoaded, showsLoaded, videoLoaded and offeringsLoaded, together with locationDone, are
     * the five conditions startAfterFeeds waits for. videoLoaded is also set directly when video
     * is disabled, and offeringsLoaded when no RevenueCat key is configured.
     */
    public boolean blocksLoaded = false;
    public boolean showsLoaded = false;
    public boolean videoLoaded = false;
    public boolean offeringsLoaded = false;
    /**
     * Set once the no-data or no-internet screen is launched; after that showNoData does nothing
     * and startActivityOnUi starts no other screen.
     */
    public boolean noDataShown = false;
    /**
     * Counts failed init-feed runs; update compares it with the initRetryCount limit.
     */
    public int initAttempts = 0;
    /**
     * A failure to show the ad does nothing here, so in that case only adTimeoutRunnable continues
     * start-up.
     */
    public FullScreenContentCallback interstitialCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            SplashActivity.this.interstitialAd = null;
            // If the ad timeout already continued start-up, dismissal does nothing; the close
            // event is sent only when dismissal comes first.
            if (!SplashActivity.this.initDone) {
                Analytics.getInstance().sendEvent("advert", "close", "interstitial", 0L);
                SplashActivity.this.initDone = true;
                SplashActivity.this.onInitialised();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            SplashActivity.this.interstitialAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
        }
    };
    /**
     * Fallback armed for 10 seconds by startAfterFeeds on the interstitial path; it continues
     * start-up if the ad was not dismissed in time, and does nothing once listenApp or app has
     * been nulled by onDestroy.
     */
    public Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            SplashActivity splashActivity = SplashActivity.this;
            if (splashActivity.listenApp == null || splashActivity.app == null || splashActivity.initDone) {
                return;
            }
            splashActivity.initDone = true;
            splashActivity.onInitialised();
        }
    };
    /**
     * Armed for 60 seconds when the framework reports STATUS_INITIALISED; startAfterFeeds, an
     * init-feed parse failure and onDestroy cancel it, otherwise it ends start-up on the no-data
     * screen.
     */
    public Runnable initTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            SplashActivity.this.showNoData();
        }
    };

    // Sample deep links; parsed and discarded
    static {
        Uri.parse("kisapp://");
        Uri.parse("kisapp://ki2");
        Uri.parse("kisapp://radio/ki1/play");
        Uri.parse("kisapp://home");
        Uri.parse("kisapp://shows");
        Uri.parse("kisapp://queue");
        Uri.parse("kisapp://settings");
        Uri.parse("kisapp://web?url=https%3A%2F%2Fradio.example%2Fstation%2F");
        Uri.parse("kisapp://boxset/kfe");
        Uri.parse("kisapp://podcast/sample-podcast");
        Uri.parse("kisapp://listenagain/2805/37095378/play/");
        Uri.parse("kisapp://boxset/kfe/315927/play/");
        Uri.parse("kisapp://mylist");
        Uri.parse("rpdapp://podcast/");
        Uri.parse("rpdapp://radio/");
        Uri.parse("rpdapp://brand/DK_BRAND/");
        Uri.parse("rpdapp://brand/DK_BRAND/shows/");
        Uri.parse("rpdapp://the");
        Uri.parse("rpdapp://podcast/sex-om-dagen/9973182/play/");
        Uri.parse("kisapp://radio/nov/play");
        Uri.parse("kisapp://event/9999999");
        Uri.parse("mgcapp://shows");
        Uri.parse("kisapp://alexa-flow");
    }

    /**
     * The inherited handler may be null, so both cancel helpers check it before removing their
     * runnable.
     */
    public void cancelAdTimeout() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(this.adTimeoutRunnable);
        }
    }

    /**
     * Only STATUS_INITIALISED moves start-up forward; the other statuses start an APK download or
     * show a non-cancelable dialog and leave the splash screen waiting.
     */
    @Override
    public void onFrameworkInitialised(final MainApplication.InitStatus status, Object obj) {
        switch (status) {
            case STATUS_INITIALISED:
                Handler handler = this.handler;
                if (handler != null) {
                    // Removing before posting keeps a single pending 60-second timeout even if
                    // this status is reported more than once.
                    handler.removeCallbacks(this.initTimeoutRunnable);
                    this.handler.postDelayed(this.initTimeoutRunnable, 60000L);
                }
                // this activity is passed to initApp; in this class start-up next continues in
                // onAppInitialised.
                this.listenApp.initApp(this);
                return;
            case STATUS_OTA_UPDATE_AVAILABLE:
                // For this status obj is cast to JSONObject before being handed to
                // downloadUpdatedApk.
                downloadUpdatedApk((JSONObject) obj);
                return;
            case STATUS_FORCE_UPDATE:
                // Any exception while building or showing one of these dialogs is swallowed, and
                // the splash screen stays as it is.
                try {
                    MessageDialog messageDialog = new MessageDialog();
                    // Config text is used only when both the title and the message are set;
                    // otherwise both come from string resources, never a mix of the two.
                    if (this.app.config.hasValue("app", "forceUpdateMessageTitle") && this.app.config.hasValue("app", "forceUpdateMessage")) {
                        messageDialog.init(this.app.config.getValue("app", "forceUpdateMessageTitle"), this.app.config.getValue("app", "forceUpdateMessage"), true);
                    } else {
                        messageDialog.init(getString(StringResources.update_title_text), getString(StringResources.update_message_text), true);
                    }
                    messageDialog.setButtonText(getString(StringResources.update_update_button_text), getString(StringResources.update_cancel_button_text));
                    messageDialog.setCancelable(false);
                    messageDialog.show(getSupportFragmentManager(), "ForceUpdateDialogFragment");
                    return;
                } catch (Exception e) {
                    return;
                }
            case STATUS_DISABLED:
                try {
                    MessageDialog messageDialog2 = new MessageDialog();
                    if (this.app.config.hasValue("app", "disableAppMessageTitle") && this.app.config.hasValue("app", "disableAppMessage")) {
                        // The last init argument follows whether disableAppUrl is configured,
                        // whichever source supplies the title and message.
                        messageDialog2.init(this.app.config.getValue("app", "disableAppMessageTitle"), this.app.config.getValue("app", "disableAppMessage"), this.app.config.hasValue("app", "disableAppUrl"));
                    } else {
                        messageDialog2.init(getString(StringResources.disable_title_text), getString(StringResources.disable_message_text), this.app.config.hasValue("app", "disableAppUrl"));
                    }
                    messageDialog2.setButtonText(getString(StringResources.disable_info_button_text), getString(StringResources.disable_cancel_button_text));
                    messageDialog2.setCancelable(false);
                    messageDialog2.show(getSupportFragmentManager(), "DisableDialogFragment");
                    return;
                } catch (Exception e2) {
                    return;
                }
            case STATUS_NO_NETWORK:
                try {
                    MessageDialog messageDialog3 = new MessageDialog();
                    // The network-failure dialog uses fixed string resources only, with no config
                    // override.
                    messageDialog3.init(getString(StringResources.fatal_network_error_title_text), getString(StringResources.fatal_network_error_text), true);
                    messageDialog3.setButtonText(getString(StringResources.fatal_network_error_settings_button_text), getString(StringResources.fatal_network_error_exit_button_text));
                    messageDialog3.setCancelable(false);
                    messageDialog3.show(getSupportFragmentManager(), "NoNetwork");
                    return;
                } catch (Exception e3) {
                    return;
                }
            case STATUS_TIMEOUT:
                try {
                    MessageDialog messageDialog4 = new MessageDialog();
                    if (this.app.config.hasValue("app", "timeoutAppMessageTitle") && this.app.config.hasValue("app", "timeoutAppMessage")) {
                        messageDialog4.init(this.app.config.getValue("app", "timeoutAppMessageTitle"), this.app.config.getValue("app", "timeoutAppMessage"), false);
                    } else {
                        messageDialog4.init(getString(StringResources.timeout_title_text), getString(StringResources.timeout_message_text), false);
                    }
                    // Only one button: the second label is passed as null.
                    messageDialog4.setButtonText(getString(StringResources.timeout_exit_button_text), null);
                    messageDialog4.setCancelable(false);
                    messageDialog4.show(getSupportFragmentManager(), "TimeoutDialogFragment");
                    return;
                } catch (Exception e4) {
                    return;
                }
            // Any other status is ignored.
            default:
                return;
        }
    }

    /**
     * Called after every feed or offerings result and returns without effect until all five flags
     * are true. For example, with blocks and shows loaded but video pending, the call is a no-op,
     * and the later video result calls it again.
     */
    public final void startAfterFeeds() {
        boolean z = this.offeringsLoaded;
        try {
            if (this.blocksLoaded && this.showsLoaded && this.locationDone && z && this.videoLoaded) {
                this.listenApp.setAppInitialised(true);
                getAppId();
                this.listenApp.settings.contains("lastPlayedStationId");
                // The last played station wins. Without one, apps that are not aggregators fall
                // back to deepLinkDefaultStation from the global config for the base app id, and
                // aggregators get no station set here.
                if (this.listenApp.settings.contains("lastPlayedStationId")) {
                    this.listenApp.settings.getString("lastPlayedStationId");
                    StationManager.getInstance().setCurrentStation(this.listenApp.initFeed.getStation(this.listenApp.settings.getString("lastPlayedStationId")));
                } else if (!this.listenApp.isAggregator()) {
                    this.listenApp.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "deepLinkDefaultStation");
                    StationManager.getInstance().setCurrentStation(this.listenApp.initFeed.getStation(this.listenApp.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "deepLinkDefaultStation")));
                }
                // All results have arrived, so the 60-second no-data timeout is no longer needed.
                cancelInitTimeout();
                DeepLinkManager.getInstance().hasLink();
                // A link from the launch intent takes precedence; the init feed's deeplink is only
                // a default, and a malformed one is logged and ignored.
                if (!DeepLinkManager.getInstance().hasLink() && this.listenApp.initFeed.settingsItem.deeplink != null) {
                    try {
                        DeepLinkManager.getInstance().setLink(Uri.parse(this.listenApp.initFeed.settingsItem.deeplink));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String str5 = this.listenApp.initFeed.settingsItem.appLanguage;
                // A missing appLanguage keeps the current language.
                if (str5 != null) {
                    ListenMainApplication listenMainApplication = this.listenApp;
                    listenMainApplication.currentLanguage = listenMainApplication.languagesFeed.getLanguage(str5);
                }
                // The interstitial path is taken only when settings contain firstRun, the init
                // feed has an ad call item, an ad unit id exists and no deep link is pending; if
                // any of these fails, start-up goes straight to onInitialised.
                if (!this.listenApp.settings.contains("firstRun") || this.listenApp.initFeed.adCallItem == null || !this.listenApp.hasAdUnitId() || DeepLinkManager.getInstance().hasLink()) {
                    onInitialised();
                } else {
                    // The 10-second timeout is armed before Settings2 runs, so start-up continues
                    // even if no ad is ever dismissed.
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.removeCallbacks(this.adTimeoutRunnable);
                        this.handler.postDelayed(this.adTimeoutRunnable, 10000L);
                    }
                    runOnUiThread(new Settings2(this));
                }
                // Runs on both paths, possibly after onInitialised has already started the next
                // screen.
                SerendipityManager.getInstance().setConsentsGranted(this.app.settings.getBoolean("gdprConsent"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OblenoManager.getInstance().initObleNo();
                    }
                });
            }
        } catch (Exception e2) {
            // Any exception stops the rest of this step and is only logged; if it happens before
            // cancelInitTimeout, the 60-second timeout later shows the no-data screen.
            e2.getMessage();
            e2.printStackTrace();
        }
    }

    /**
     * Reached once both app initialisation and the location lookup are done; it returns if the
     * activity has already been destroyed.
     */
    public void beginInit() {
        if (this.listenApp == null || this.app == null) {
            return;
        }
        try {
            // Both delays must parse as integers; if either value is missing or not numeric, both
            // fall back to 10000.
            this.app.setMetadataOffset(Integer.parseInt(this.app.config.getValue("misc", "aacDecoderMetadataDelay")), Integer.parseInt(this.app.config.getValue("misc", "ffmpegDecoderMetadataDelay")));
        } catch (Exception unused) {
            this.app.setMetadataOffset(10000, 10000);
        }
        try {
            ListenMainApplication listenMainApplication = this.listenApp;
            if (listenMainApplication != null) {
                listenMainApplication.startInitFeed(this);
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * The boolean arguments are ignored; it requests subscription data for premium and the
     * offerings, whose outcome arrives in onOfferings or onOfferingsError and sets
     * offeringsLoaded.
     */
    @Override
    public void onInitComplete(boolean z, boolean z2) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("premium");
        RevenueCatManager.getInstance().checkSubscriptions(arrayList);
        RevenueCatManager.getInstance().checkOfferings();
    }

    /**
     * If location is still pending, the location callback in onCreate calls beginInit instead.
     */
    @Override
    public void onAppInitialised() {
        this.appInitialised = true;
        if (this.locationDone) {
            beginInit();
        }
    }

    /**
     * Final start-up step, reached from startAfterFeeds directly or through ad dismissal or the ad
     * timeout; it prepares user state and then chooses the next screen.
     */
    public void onInitialised() {
        if (this.listenApp != null) {
            this.listenApp.isUserLoggedIn();
            this.listenApp.isUserLogInEnabled();
            // The user database is opened before any routing, including on the login paths.
            this.listenApp.userInfoManager.openDb();
            if (!this.listenApp.isUserLoggedIn()) {
                WelredorManager.getInstance().setIdentity();
            }
            // A failure while updating brand stations is ignored so that routing still happens.
            try {
                this.listenApp.updateCurrentStationBrandStations();
            } catch (Exception unused) {
            }
            // activity is inherited and nulled in onDestroy; when it is null, no screen is
            // started.
            if (this.activity != null) {
                // An autoplay choice already stored in settings is kept; otherwise the init feed's
                // setting applies, and it defaults to true when the feed has no settings item.
                if (!this.listenApp.settings.contains("autoplay")) {
                    ListenMainApplication listenMainApplication = this.listenApp;
                    listenMainApplication.setAutoPlay(listenMainApplication.initFeed.settingsItem == null || this.listenApp.initFeed.settingsItem.autoplay);
                }
                // When login is required, logged-out users always go to a login screen; the
                // skippable variant is used when the init feed has a sign-in incentive.
                if (this.listenApp.isUserLogInRequired() && !this.listenApp.isUserLoggedIn()) {
                    if (this.listenApp.initFeed.hasSignInIncentiveItem()) {
                        startActivityOnUi(new Intent(this.activity, LoginSkipActivity.class));
                    } else {
                        startActivityOnUi(new Intent(this.activity, LoginActivity.class));
                    }
                } else if (this.app.settings.contains("firstRun") && !this.listenApp.isUserLoggedIn() && this.listenApp.isUserLogInEnabled() && !DeepLinkManager.getInstance().hasLink()) {
                    // Optional login is offered only when settings contain firstRun, login is
                    // enabled and no deep link is pending.
                    startActivityOnUi(new Intent(this.activity, LoginActivity.class));
                } else {
                    routeToNextScreen();
                }
            }
        }
    }

    /**
     * onCreate also calls this directly when the framework is already initialised, which skips
     * onInitialised; that is why the login-required check is repeated here.
     */
    public final void routeToNextScreen() {
        MainApplication mainApplication = this.app;
        if (mainApplication == null || this.listenApp == null) {
            return;
        }
        // The user id is saved under userIdv9 before the RevenueCat login below reads it back from
        // the same settings.
        mainApplication.settings.set("userIdv9", this.listenApp.getUserIdValue());
        this.app.settings.save();
        Intent intent = getIntent();
        // Links containing /alexa/ were kept out of DeepLinkManager in onCreate and are handed to
        // AlexaHelper here instead.
        if (intent != null && intent.getDataString() != null && intent.getDataString().contains("/alexa/")) {
            AlexaHelper.getInstance().setLink(intent.getData());
        }
        if (this.listenApp.isUserLogInRequired() && !this.listenApp.isUserLoggedIn()) {
            if (this.listenApp.initFeed.hasSignInIncentiveItem()) {
                startActivityOnUi(new Intent(this.activity, LoginSkipActivity.class));
            } else {
                startActivityOnUi(new Intent(this.activity, LoginActivity.class));
            }
        } else {
            RevenueCatManager.getInstance().login(this.app.settings.getString("userIdv9"), this.listenApp.initFeed.getBrandCode());
            Class mainActivityClass = this.listenApp.getMainActivityClass();
            Intent intent2 = new Intent(this.activity, mainActivityClass);
            // Launch extras are forwarded so that the main activity receives the same payload.
            if (getIntent().getExtras() != null) {
                intent2.putExtras(getIntent().getExtras());
            }
            startActivityOnUi(intent2);
        }
    }

    /**
     * StationManager is initialised before the noDataShown check, so that still happens when the
     * start is dropped; once the no-data screen is up, no other activity is started from here.
     */
    public final void startActivityOnUi(final Intent intent) {
        try {
            StationManager.getInstance().init();
            if (this.noDataShown) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Objects.toString(intent);
                    SplashActivity.this.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Can be called from the handler or feed callbacks, so the start is posted to the UI thread;
     * noDataShown makes repeat calls no-ops.
     */
    public final void showNoData() {
        if (this.noDataShown) {
            return;
        }
        this.noDataShown = true;
        ListenMainApplication listenMainApplication = this.listenApp;
        // Stopping the init feed and dropping its observers means a late init-feed result no
        // longer reaches update.
        if (listenMainApplication != null && listenMainApplication.initFeed != null) {
            this.listenApp.initFeed.stopFeed();
            this.listenApp.initFeed.deleteObservers();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, NoDataActivity.class);
                SplashActivity.this.startActivity(intent);
            }
        });
    }

    public void cancelInitTimeout() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(this.initTimeoutRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.listenApp = ListenMainApplication.getInstance();
        Intent intent = getIntent();
        // A data URI takes precedence over the url and app_url extras; between the extras, url
        // wins when both are present.
        if (intent.getData() != null) {
            intent.getData().toString();
            // /alexa/ links are left for routeToNextScreen to pass to AlexaHelper.
            if (!intent.getDataString().contains("/alexa/")) {
                // Web links are universal links, other schemes are app deep links
                String scheme = intent.getData().getScheme();
                if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
                    DeepLinkManager.getInstance().setLink(getIntent().getData());
                } else {
                    DeepLinkManager.getInstance().setUniversalLinkId(getIntent().getData().getPath());
                }
            }
        } else if (intent.hasExtra("url") || intent.hasExtra("app_url")) {
            String stringExtra = getIntent().getStringExtra("url");
            if (stringExtra == null) {
                stringExtra = getIntent().getStringExtra("app_url");
            }
            DeepLinkManager.getInstance().setLink(Uri.parse(stringExtra));
        }
        // If the framework is already initialised, every start-up step is skipped and routing
        // happens at once.
        if (this.listenApp.frameworkInitialised) {
            routeToNextScreen();
        } else {
            // Without a network connection the no-internet screen is shown instead, and
            // noDataShown is set so that later routing is suppressed.
            if (AppUtils.isNetworkConnected(this)) {
                setContentView(LayoutRes.activity_intro);
                ((TextView) findViewById(IdRes.txtVersion)).setText("");
                this.listenApp.setStreamingService(getStreamingService());
                this.listenApp.setOnDemandService(getOnDemandService());
                this.listenApp.setRemoteControl(getStreamingIntentReceiver());
                this.listenApp.appId = getAppId();
                this.listenApp.setIntroActivityClass(getIntroActivity());
                this.listenApp.setConfigLocation(getConfigUrl(), getDefaultConfigRes());
                ListenMainApplication listenMainApplication = this.listenApp;
                if (listenMainApplication != null) {
                    listenMainApplication.setupFonts();
                }
                // This activity implements the framework listener, and start-up continues in
                // onFrameworkInitialised.
                this.listenApp.initFramework(this);
                // Copies a stored integer userId into the string key userIdv9 on each such launch;
                // for example, userId 42 is stored as "42".
                if (this.app.settings.contains("userId")) {
                    int i = this.app.settings.getInt("userId");
                    this.app.settings.set("userIdv9", String.valueOf(i));
                    this.app.settings.save();
                }
            } else if (!this.noDataShown) {
                this.noDataShown = true;
                ListenMainApplication listenMainApplication2 = this.listenApp;
                if (listenMainApplication2 != null && listenMainApplication2.initFeed != null) {
                    this.listenApp.initFeed.stopFeed();
                    this.listenApp.initFeed.deleteObservers();
                }
                runOnUiThread(new NoInternetRunnable(this));
            }
        }
        // Without fine-location permission, location counts as done at once. Otherwise the last
        // known location, possibly null, is stored, and success or failure both complete the
        // location half of the beginInit gate.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(this, new OnSuccessListener() {
                @Override
                public void onSuccess(Object obj) {
                    Location location = (Location) obj;
                    if (location != null) {
                        location.toString();
                    }
                    SplashActivity.this.listenApp.currentLocation = location;
                    SplashActivity.this.locationDone = true;
                    if (SplashActivity.this.appInitialised) {
                        SplashActivity.this.beginInit();
                    }
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception exc) {
                    exc.getMessage();
                    SplashActivity.this.locationDone = true;
                    if (SplashActivity.this.appInitialised) {
                        SplashActivity.this.beginInit();
                    }
                }
            });
        } else {
            this.locationDone = true;
        }
        // Registered here so that offerings results reach this activity; removed in onDestroy.
        RevenueCatManager.getInstance().addEventListener(this);
        ExpandableOwner.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                initializationStatus.toString();
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
        registerReceiver(this.finishReceiver, intentFilter);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Swallow the menu key
        if (i == 82) {
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onDestroy() {
        // Pending timeouts are removed before the references are nulled, so neither fires against
        // a destroyed activity.
        cancelAdTimeout();
        cancelInitTimeout();
        super.onDestroy();
        this.app = null;
        this.listenApp = null;
        this.activity = null;
        unregisterReceiver(this.finishReceiver);
        RevenueCatManager.getInstance().removeEventListener(this);
    }

    /**
     * Default hooks returning null or 0; onCreate passes their results to listenApp and getAppId
     * is also called from startAfterFeeds, so subclasses can override them.
     */
    public Class getStreamingService() {
        return null;
    }

    public Class getOnDemandService() {
        return null;
    }

    public Class getStreamingIntentReceiver() {
        return null;
    }

    public Class getOnDemandIntentReceiver() {
        return null;
    }

    public String getConfigUrl() {
        return null;
    }

    public int getDefaultConfigRes() {
        return 0;
    }

    public String getAppId() {
        return null;
    }

    public Class getIntroActivity() {
        return null;
    }

    /**
     * These subscription, purchase, login and restore callbacks have empty bodies and play no part
     * in start-up.
     */
    @Override
    public void onSubscriptions(List<SkuDetails> list) {
    }

    @Override
    public void onSubscriptionsError(PurchasesError purchasesError) {
    }

    @Override
    public void onPurchase(Purchase purchase, PurchaserInfo purchaserInfo) {
    }

    @Override
    public void onPurchaseError(PurchasesError purchasesError, boolean z) {
    }

    /**
     * Either offerings outcome counts as loaded; the flag check keeps a repeated callback from
     * running startAfterFeeds again.
     */
    @Override
    public void onOfferings(Offerings offerings) {
        if (!this.offeringsLoaded) {
            this.offeringsLoaded = true;
            startAfterFeeds();
        }
    }

    @Override
    public void onOfferingsError(PurchasesError purchasesError) {
        if (this.offeringsLoaded) {
            return;
        }
        this.offeringsLoaded = true;
        startAfterFeeds();
    }

    @Override
    public void onLogin(PurchaserInfo purchaserInfo) {
    }

    @Override
    public void onRestore(PurchaserInfo purchaserInfo) {
    }

    @Override
    public void onRestoreError(PurchasesError purchasesError) {
    }

    /**
     * Observer callback shared by the init, blocks, shows and video feeds; the source object
     * decides the branch, and each source stops being observed after its first notification.
     */
    @Override
    public void update(Observable observable, Object obj) {
        super.update(observable, obj);
        ListenMainApplication listenMainApplication = this.listenApp;
        if (listenMainApplication == null) {
            return;
        }
        Observable observable2 = listenMainApplication.initFeed;
        if (observable == observable2) {
            // All of the init feed's observers are dropped before this result is acted on.
            observable2.deleteObservers();
            if (obj != null && (obj instanceof Exception)) {
                // The retry limit comes from initRetryCount and defaults to 3 when missing or not
                // numeric. With 3, the first and second failures each start a new attempt on a new
                // thread after 2 seconds, and the third shows the no-data screen.
                this.initAttempts++;
                int i = 3;
                try {
                    i = Integer.parseInt(this.listenApp.globalConfigFeed.getValue("all", "initRetryCount"));
                } catch (Exception unused) {
                }
                if (this.initAttempts < i) {
                    new Thread(new InitFeedRunnable(this)).start();
                    return;
                }
                showNoData();
                return;
            }
            ListenMainApplication listenMainApplication2 = this.listenApp;
            InitFeed initFeed = listenMainApplication2.initFeed;
            // Success needs dataParsed set and no error flag; any other outcome cancels the
            // timeout and shows the no-data screen at once.
            if (initFeed.dataParsed && !initFeed.error) {
                listenMainApplication2.startAppBlocksFeed(this);
                this.listenApp.startAppShowsFeed(this);
                if (VideoManager.getInstance().isEnabled()) {
                    VideoManager.getInstance().addObserver(this);
                    VideoManager.getInstance().startVideoEventsFeed();
                } else {
                    this.videoLoaded = true;
                }
                // The key name depends on staging: revenueCatApiKey for staging,
                // revenueCatApiKeyLive otherwise.
                String value = this.listenApp.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), this.listenApp.isUseStaging() ? "revenueCatApiKey" : "revenueCatApiKeyLive");
                if (value != null) {
                    RevenueCatManager.getInstance().init(value, this.listenApp.initFeed.getBrandCode());
                    return;
                }
                // Without a key, the offerings condition is marked as met but startAfterFeeds is
                // not called here; a later blocks, shows or video result has to trigger it.
                this.offeringsLoaded = true;
                return;
            }
            cancelInitTimeout();
            showNoData();
        } else {
            Observable observable3 = listenMainApplication.blocksFeed;
            if (observable == observable3) {
                observable3.deleteObserver(this);
                this.blocksLoaded = true;
                startAfterFeeds();
                return;
            }
            Observable observable4 = listenMainApplication.showsFeed;
            if (observable == observable4) {
                observable4.deleteObserver(this);
                this.showsLoaded = true;
                startAfterFeeds();
            } else if (observable == VideoManager.getInstance()) {
                VideoManager.getInstance().deleteObserver(this);
                this.videoLoaded = true;
                startAfterFeeds();
            }
        }
    }
}
