/*
 * Holds the app-wide state of the listen app on top of the player framework's MainApplication.
 * That state is the feeds that load the app's data, the current station and on-demand playlist,
 * sign-in and authorization values kept in the framework's settings, and the playback hooks.
 * Start-up runs in order: onCreate loads settings and hands over the config location, and initApp
 * then reads the loaded config and creates every feed. Only after that may startInitFeed,
 * startAppShowsFeed and the other start methods run, since they use those feeds. Most getters read
 * the init feed's settings and brand, and give null, false, 0 or black before it has loaded.
 */
package com.bratebex.listen.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.MainAggregatorActivity;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BlocksFeed;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.Language;
import com.bratebex.listen.model.LanguageStrings;
import com.bratebex.listen.model.Languages;
import com.bratebex.listen.model.LanguagesFeed;
import com.bratebex.listen.model.LogoutFeed;
import com.bratebex.listen.model.NowPlayingFeed;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.OblenoManager;
import com.bratebex.listen.model.PremiumInfoFeed;
import com.bratebex.listen.model.SettingsItem;
import com.bratebex.listen.model.ShowsFeed;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.UserInfoManager;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.norrilor.serendipity.api.Serendipity;
import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication;

import java.util.ArrayList;
import java.util.Observer;

import advert.XmlConfigFeed;
import app.api.ListenUrls;
import app.api.MetadataParser;
import app.api.SerendipityManager;
import app.font.FontCache;
import app.media.InstallationId;
import app.media.Logger;
import app.res.StringResources;
import app.streaming.ItemAttributes;
import app.streaming.Preferences;

/**
 * The listen app's application: on top of the player framework it holds the app's feeds (init,
 * stations, shows, blocks, languages, premium, now playing), the signed-in user's state and the
 * app-wide look taken from the init feed. Subclasses name the app's classes and config.
 */
public abstract class ListenMainApplication extends MainApplication {

    public interface AppInitialisedListener {
        void onAppInitialised();
    }

    /**
     * This is the section under which userInfoManager keeps the last played item;
     * retrieveLastPlayedOnDemand reads it from there.
     */
    public static final String CONTINUE_LISTENING = "continue_listening";

    /**
     * The feed fields stay null until initApp creates them, which is why many methods below check
     * for null.
     */
    public InitFeed initFeed;
    public XmlConfigFeed globalConfigFeed;
    public LanguagesFeed languagesFeed;
    public Language currentLanguage;
    public ShowsFeed showsFeed;
    public ShowsFeed brandShowsFeed;
    public BlocksFeed blocksFeed;
    public StationListFeed allStationsFeed;
    public StationListFeed appStationsFeed;
    public StationListFeed boxSetStationsFeed;
    public StationListFeed currentStationFeed;
    public PremiumInfoFeed premiumInfoFeed;
    public NowPlayingFeed nowPlayingFeed;
    public NowPlayingFeed nowPlayingStoppedFeed;
    public LogoutFeed logoutFeed;
    public UserInfoManager userInfoManager;
    public Preferences locationSettings;

    /**
     * This is the station being streamed; the station colour, the now-playing URL and the
     * consumption events all read it.
     */
    public StationItem currentStation;
    public StationItem postLoginStation;
    /**
     * This is the on-demand queue handed to initOnDemand; playlistIdx is the position of the item
     * being played in it.
     */
    public ArrayList<OnDemandItem> playlist = new ArrayList<>();
    public int playlistIdx = 0;
    public String androidAdvertisingID;
    public boolean appInitialised = false;
    public boolean keepAppInitialised = false;
    public boolean pendingAudioPreviewLogin = false;
    public int pendingAudioPreviewPlaylistIdx = 0;

    public String currentBrandName;
    public String loginRedirectUrl;
    public boolean promoDisplayed = false;
    public boolean skippedSession = false;
    /**
     * These are stored for callers through their setters; this class never changes them on its
     * own.
     */
    public StreamingApplication.PlayerState currentStreamingState = StreamingApplication.PlayerState.STOPPED;
    public StreamingApplication.PlayerState currentOnDemandState = StreamingApplication.PlayerState.STOPPED;
    /**
     * This player is for short spoken messages, apart from the live and on-demand players. At most
     * one exists, because playAudioMessage stops the previous one first.
     */
    public MediaPlayer audioMessagePlayer;

    /**
     * The cast requires the running application to be a subclass of this class, and the framework
     * must already have set its instance.
     */
    public static ListenMainApplication getInstance() {
        return (ListenMainApplication) MainApplication.instance;
    }

    // The classes and config of the concrete app
    public abstract Class getIntroActivityClass();

    public abstract Class getOnDemandServiceClass();

    public abstract Class getStreamingIntentReceiverClass();

    public abstract Class getStreamingServiceClass();

    public abstract String getAppId();

    public abstract int getConfigResourceId();

    public abstract String getConfigUrl();

    @Override
    public void onCreate() {
        super.onCreate();
        // Location settings are loaded from their own store before anything reads them.
        locationSettings = new Preferences();
        locationSettings.load(getApplicationContext(), "locationSettings");
        userInfoManager = UserInfoManager.getUserInfoManager(getApplicationContext());
        // The app id and config location are handed to the framework here; initApp later reads the
        // loaded config from its config field.
        appId = getAppId();
        setConfigLocation(getConfigUrl(), getConfigResourceId());
        setIntroActivityClass(getIntroActivityClass());
    }

    // ************************************************************************************************
    // START
    // ************************************************************************************************

    /**
     * Runs once the framework reports STATUS_INITIALISED: the app's config (the framework's config
     * feed) gives the API settings, the feeds are created, and the listener hears when the app can
     * start its init feed.
     */
    public void initApp(AppInitialisedListener listener) {
        globalConfigFeed = config;
        ListenUrls.setAppId(appId);
        ListenUrls.setDeviceId(InstallationId.id(this));
        // Staging is used only when isUseStaging allows it. If the config has no URL under the
        // chosen key, the API base URL last stored in settings is used, and with neither,
        // ListenUrls keeps what it had.
        String apiKey = isUseStaging() ? "stagingApiSslUrl" : "apiSslUrl";
        String apiUrl = configValue(apiKey);
        if (apiUrl != null) {
            ListenUrls.setApiSslUrl(apiUrl);
        } else if (settings.contains("apiSslUrl")) {
            ListenUrls.apiBaseUrl = settings.getString("apiSslUrl");
        }
        if (configValue("searchUrl") != null) ListenUrls.setSearchUrl(configValue("searchUrl"));
        if (configValue("subscriptionsUrl") != null) ListenUrls.setSubscriptionsUrl(configValue("subscriptionsUrl"));
        if (configValue("videoEventsUrl") != null) ListenUrls.setVideoEventsUrl(configValue("videoEventsUrl"));
        // These managers get the raw config strings, possibly null, and decide from them whether
        // they are on.
        com.bratebex.listen.model.video.VideoManager.getInstance().setEnabled(configValue("videoEventsEnabled"));
        com.bratebex.listen.model.search.SearchPageManager.getInstance().setEnabled(configValue("searchEnabled"), configValue("searchShowsEnabled"));
        // The state is read before setEnabled so that the check below can tell a first start from
        // a repeated init.
        boolean serendipityStarted = SerendipityManager.getInstance().isEnabled();
        SerendipityManager.getInstance().setEnabled(configValue("serendipityEnabled"));
        // The location SDK is started once a process; a later init (after a lost connection) keeps it.
        if (SerendipityManager.getInstance().isEnabled() && !serendipityStarted) {
            Serendipity.with(this, new ClientConfiguration(SerendipityManager.CLIENT_ID, SerendipityManager.CLIENT_SECRET));
        }
        // The region code is passed on as it is, null when the config lacks it.
        ListenUrls.setRegionCode(configValue("regionCode"));

        // Each call replaces every feed with a new one, so observers of the old feeds no longer
        // hear anything and screens must observe again.
        initFeed = new InitFeed();
        showsFeed = new ShowsFeed();
        brandShowsFeed = new ShowsFeed();
        blocksFeed = new BlocksFeed();
        allStationsFeed = new StationListFeed();
        appStationsFeed = new StationListFeed();
        boxSetStationsFeed = new StationListFeed();
        currentStationFeed = new StationListFeed();
        premiumInfoFeed = new PremiumInfoFeed();
        nowPlayingFeed = new NowPlayingFeed();
        nowPlayingStoppedFeed = new NowPlayingFeed();
        logoutFeed = new LogoutFeed();
        languagesFeed = new LanguagesFeed();

        String languagesUrl = configValue("languagesUrl");
        if (languagesUrl != null) {
            // An update interval of -1, used on the feeds below as well, loads a feed once without
            // refreshing it.
            languagesFeed.setUpdateInterval(-1);
            // The splash picks the init feed's language once init is done; when the languages
            // come later, the language is picked here.
            languagesFeed.addObserver((feed, data) -> {
                if (data instanceof Languages && initFeed.settingsItem != null && initFeed.settingsItem.appLanguage != null) {
                    currentLanguage = languagesFeed.getLanguage(initFeed.settingsItem.appLanguage);
                }
            });
            languagesFeed.setMaxLoadErrors(0);
            languagesFeed.setCache(getApplicationContext(), true);
            languagesFeed.setUrl(languagesUrl);
            languagesFeed.startFeed();
        }
        premiumInfoFeed.setBackgroundUpdate(true);
        premiumInfoFeed.setUpdateInterval(-1);
        premiumInfoFeed.setMaxLoadErrors(0);
        premiumInfoFeed.setUrl(ListenUrls.getPremiumInfoUrl());
        premiumInfoFeed.startFeed();
        // The engine is started once a process; a later init (after a lost connection) keeps it.
        if (!WelredorManager.getInstance().isEnabled()) WelredorManager.getInstance().init();

        // The listener is called right away, once the feeds have been started but not necessarily
        // loaded.
        if (listener != null) {
            listener.onAppInitialised();
        }
    }

    /** A value of the app's own section of the config, else of the "all" section. */
    public String configValue(String key) {
        // Returns null before initApp has set the config. Example: "searchUrl" is looked up in the
        // base app id's section first, and if that section lacks it, the "all" section's value, or
        // null, is returned.
        if (globalConfigFeed == null) return null;
        if (globalConfigFeed.hasValue(ListenUrls.getBaseAppId(), key)) {
            return globalConfigFeed.getValue(ListenUrls.getBaseAppId(), key);
        }
        return globalConfigFeed.getValue("all", key);
    }

    /**
     * The app-wide station lists, started once the init says which kind of app this is (an
     * aggregator's include each station's brand): a list restarted while it loads could be left
     * empty.
     */
    public void startStationFeeds() {
        startStationFeed(allStationsFeed, isAggregator() ? ListenUrls.getAggregatorAllStationsAndRelatedUrl() : ListenUrls.getAllStationsAndRelatedUrl());
        startStationFeed(appStationsFeed, isAggregator() ? ListenUrls.getAggregatorAppStationsUrl() : ListenUrls.getAppStationsUrl());
        startStationFeed(boxSetStationsFeed, isAggregator() ? ListenUrls.getAggregatorBoxSetStationsUrl() : ListenUrls.getBoxSetStationsUrl());
    }

    public void startStationFeed(StationListFeed feed, String url) {
        // A list already fetched from this address isn't fetched again: the shows feed, which
        // restarts after each premium prompt, starts the lists with it, and they load once.
        if (url != null && url.equals(feed.getUrl())) return;
        // Stopping first drops any load still running for the old URL before the new one is set.
        feed.stopFeed();
        // The app-wide lists load once whether or not a screen observes them yet.
        feed.setBackgroundUpdate(true);
        feed.setUpdateInterval(-1);
        feed.setMaxLoadErrors(0);
        feed.setUrl(url);
        feed.startFeed();
    }

    /** (Re)starts the init feed for the current location; the observer hears its result. */
    public void startInitFeed(Observer observer) {
        initFeed.stopFeed();
        initFeed.setMaxLoadErrors(0);
        initFeed.setUpdateInterval(-1);
        initFeed.addObserver(observer);
        // The URL carries the current location and the permission flag, "1" or "0", from
        // locationPermission.
        initFeed.setUrl(ListenUrls.getInitUrl(currentLocation, locationPermission()));
        initFeed.startFeed();
    }

    public String locationPermission() {
        return String.valueOf(locationPermissionAllow ? 1 : 0);
    }

    public void startAppBlocksFeed(Observer observer) {
        blocksFeed.stopFeed();
        blocksFeed.setMaxLoadErrors(0);
        blocksFeed.setUpdateInterval(-1);
        blocksFeed.addObserver(observer);
        // This reads the "all" section directly, not through configValue. The #BRAND_CODE# and
        // #APP_ID# placeholders are filled from the init feed's brand and the base app id, so the
        // init feed must have loaded first; with no template, the feed gets a null URL.
        String url = globalConfigFeed.getValue("all", "apmBrandBlocksUrl");
        blocksFeed.setUrl(url == null ? null : url.replace("#BRAND_CODE#", initFeed.getBrandCode()).replace("#APP_ID#", ListenUrls.getBaseAppId()));
        blocksFeed.startFeed();
    }

    public void startAppShowsFeed(Observer observer) {
        showsFeed.stopFeed();
        showsFeed.setMaxLoadErrors(0);
        showsFeed.setUpdateInterval(-1);
        showsFeed.addObserver(observer);
        // The shows URL depends on the app type from the init feed's settings, and the station
        // lists are started along with it.
        showsFeed.setUrl(isAggregator() ? ListenUrls.getAggregatorShowsUrl() : ListenUrls.getShowsUrl());
        showsFeed.startFeed();
        startStationFeeds();
    }

    public void startNowPlayingStoppedFeed(String url) {
        nowPlayingStoppedFeed.stopFeed();
        nowPlayingStoppedFeed.setMaxLoadErrors(0);
        nowPlayingStoppedFeed.setUrl(url);
        nowPlayingStoppedFeed.startFeed();
    }

    /** The playing station's now-playing item, loaded as its stream starts. */
    public void startNowPlayingFeed(String url) {
        nowPlayingFeed.stopFeed();
        // Read (car mode, the player bar) whether or not a screen observes it.
        nowPlayingFeed.setBackgroundUpdate(true);
        nowPlayingFeed.setMaxLoadErrors(0);
        nowPlayingFeed.setUrl(url);
        nowPlayingFeed.startFeed();
    }

    public void setAppInitialised(boolean initialised) {
        appInitialised = initialised;
    }

    public boolean isAppInitialised() {
        return appInitialised;
    }

    public void setupFonts() {
        FontCache.addTypeface(this, "Montserrat-Regular.ttf");
        FontCache.addTypeface(this, "Montserrat-SemiBold.ttf");
    }

    public Class getMainActivityClass() {
        // Until the init feed has loaded, isAggregator is false, so MainActivity is chosen.
        return isAggregator() ? MainAggregatorActivity.class : MainActivity.class;
    }

    // ************************************************************************************************
    // TEXT
    // ************************************************************************************************

    /**
     * The current language's text under the given name; when the language has none (or hasn't
     * loaded), the app's string resource of that name, else null.
     */
    public String getLanguageString(String key) {
        if (key == null) {
            return null;
        }
        // The texts are LanguageStrings fields named by their keys.
        if (currentLanguage != null && currentLanguage.strings != null) {
            try {
                // getField finds only public fields, so an unknown key, a field that isn't public
                // or a null text falls through to the bundled resource.
                String text = (String) LanguageStrings.class.getField(key).get(currentLanguage.strings);
                if (text != null) {
                    return text;
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
            }
        }
        // The bundled texts are StringResources ids named by the same keys.
        try {
            // The static int field holds a resource id, which getString resolves; a key with no
            // such field gives null.
            return getString(StringResources.class.getField(key).getInt(null));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    public void sendAccessibilityEvent(String text) {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Nothing is announced when accessibility is off or the text is null.
        if (manager == null || !manager.isEnabled() || text == null) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        manager.sendAccessibilityEvent(event);
    }

    public void share(Activity activity, String subject, String message, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // With a link, the shared text is the message, a space and the link.
        intent.putExtra(Intent.EXTRA_TEXT, link == null ? message : message + " " + link);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public void rateThisApp(Context context) {
        // Opens this package's page in the store. FLAG_ACTIVITY_NEW_TASK lets a non-activity
        // context start it, and a device with nothing to handle the intent only logs.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("rateThisApp: " + e.getMessage());
        }
    }

    // ************************************************************************************************
    // APP SETTINGS (init feed)
    // ************************************************************************************************

    public SettingsItem settingsItem() {
        // Returns null until the init feed exists and has its settings; the checks below then
        // answer false or null.
        return initFeed == null ? null : initFeed.settingsItem;
    }

    public boolean isAggregator() {
        SettingsItem item = settingsItem();
        return item != null && "aggregator".equalsIgnoreCase(item.appType);
    }

    public boolean isAppPremium() {
        SettingsItem item = settingsItem();
        return item != null && item.isPremiumEnabled;
    }

    /** Sign-in is offered unless the init feed disables it. */
    public boolean isUserLogInEnabled() {
        SettingsItem item = settingsItem();
        // A missing login type counts as disabled.
        return item != null && item.appLoginType != null && item.appLoginType != SettingsItem.AppLoginType.DISABLED;
    }

    public boolean isLoginEnabled() {
        return isUserLogInEnabled();
    }

    /** "enabled" login (not "optional") means the app can't be used signed out. */
    public boolean isUserLogInRequired() {
        SettingsItem item = settingsItem();
        return item != null && item.appLoginType == SettingsItem.AppLoginType.ENABLED;
    }

    public boolean isAudioPreviewEnabled() {
        SettingsItem item = settingsItem();
        // A preview length of 0 or less means no preview.
        return item != null && item.audioPreviewLength > 0;
    }

    public String getAudioPreviewLoginMessage() {
        SettingsItem item = settingsItem();
        return item == null ? null : item.audioPreviewExpiryText;
    }

    public boolean displayGdprConsentMessage() {
        // The message is shown until any gdprConsent value is stored, whatever that value is.
        return !settings.contains("gdprConsent");
    }

    public boolean isNielsenEnabled() {
        // Only the text "true", in any case, turns it on; a missing value gives false.
        return "true".equalsIgnoreCase(configValue("nielsenEnabled"));
    }

    public String getNielsenOptOutUrl() {
        return configValue("nielsenOptOutUrl");
    }

    public boolean showPremiumHomeBanner() {
        return isAppPremium() && !isUserPremium();
    }

    public boolean hasAdUnitId() {
        String id = getAdUnitId();
        // An empty id counts as none.
        return id != null && id.length() > 0;
    }

    public String getAdUnitId() {
        return initFeed == null || initFeed.adCallItem == null ? null : initFeed.adCallItem.appAndroidBannerAdId;
    }

    public boolean isUseStaging() {
        // This needs both the stored staging flag and a staging URL in this app's own section; the
        // "all" section is not consulted.
        return settings.getBoolean("staging") && globalConfigFeed != null
                && globalConfigFeed.hasValue(ListenUrls.getBaseAppId(), "stagingApiSslUrl");
    }

    public boolean isAutoPlay() {
        // Auto-play is on by default, and only a stored value other than 1 turns it off.
        return !settings.contains("autoplay") || settings.getInt("autoplay") == 1;
    }

    public void setAutoPlay(boolean autoPlay) {
        // The value is stored as 1 or 0, which isAutoPlay reads back.
        settings.set("autoplay", autoPlay ? 1 : 0);
        settings.save();
    }

    public boolean isPromoDisplayed() {
        return promoDisplayed;
    }

    public void setPromoDisplayed(boolean displayed) {
        promoDisplayed = displayed;
    }

    public boolean isSkippedSession() {
        return skippedSession;
    }

    public void setSkippedSession(boolean skipped) {
        skippedSession = skipped;
    }

    // ************************************************************************************************
    // USER
    // ************************************************************************************************

    public boolean isUserLoggedIn() {
        return initFeed != null && initFeed.isUserLoggedIn();
    }

    public boolean isUserPremium() {
        return initFeed != null && initFeed.isUserPremium();
    }

    public boolean isUserLapsedPremium() {
        return initFeed != null && initFeed.isUserPremiumLapsed();
    }

    /**
     * The signed-in user's id from the init feed. (Context has its own hidden int getUserId(), so
     * the String one goes by this name.)
     */
    public String getUserId_2() {
        return initFeed == null ? null : initFeed.getUserId();
    }

    /** The signed-in user's id, else the stored one, else "-1" (signed out). */
    public String getUserIdValue() {
        if (isUserLoggedIn()) return getUserId_2();
        if (settings.contains("userIdv9")) return settings.getString("userIdv9");
        return "-1";
    }

    /**
     * Keeps the token that the API hands out in its response headers. A null token leaves the
     * stored one; the expiry (seconds since the epoch) is kept when given.
     */
    public void setAuthorizationInfo(String token, String warning, long expiry) {
        if (token != null) {
            settings.set("authorizationToken", token);
        }
        // Unlike the token, a null warning clears the stored one, so only the latest response's
        // warning is kept.
        if (warning != null) {
            settings.set("authorizationWarning", warning);
        } else {
            settings.delete("authorizationWarning");
        }
        // An expiry of 0 or less keeps whatever expiry was stored before.
        if (expiry > 0) {
            settings.set("authorizationExpiry", expiry);
        }
        settings.save();
    }

    /** The stored token, or null when there is none or it has expired. */
    public String getAuthorizationToken() {
        if (settings == null || !settings.contains("authorizationToken")) {
            return null;
        }
        if (settings.contains("authorizationExpiry")
                && settings.getLong("authorizationExpiry") * 1000L < System.currentTimeMillis()) {
            return null;
        }
        return settings.getString("authorizationToken");
    }

    public void clearAuthorizationToken() {
        // The warning and expiry go too, so a later token doesn't take on an old expiry.
        settings.delete("authorizationToken");
        settings.delete("authorizationWarning");
        settings.delete("authorizationExpiry");
        settings.save();
    }

    public String getLoginRedirectUrl() {
        return loginRedirectUrl;
    }

    public void setLoginRedirectUrl(String url) {
        loginRedirectUrl = url;
    }

    // ************************************************************************************************
    // BRAND AND STATIONS
    // ************************************************************************************************

    public String getBrandName() {
        return initFeed == null || initFeed.brandItem == null ? null : initFeed.brandItem.getName();
    }

    public String getCurrentBrandName() {
        // A name set through setCurrentBrandName or updateCurrentStationBrandStations wins over
        // the init feed's brand.
        return currentBrandName != null ? currentBrandName : getBrandName();
    }

    public void setCurrentBrandName(String name) {
        currentBrandName = name;
    }

    public String getPrivacyUrl() {
        return initFeed == null || initFeed.brandItem == null ? null : initFeed.brandItem.getPrivacyUrl();
    }

    public String getTermsUrl() {
        return initFeed == null || initFeed.brandItem == null ? null : initFeed.brandItem.getTermsUrl();
    }

    public String getSplashLogoUrl() {
        return initFeed == null || initFeed.brandItem == null ? null : initFeed.brandItem.getSplashLogoImageUrl();
    }

    public String getHeaderLogoUrl() {
        return initFeed == null || initFeed.brandItem == null ? null : initFeed.brandItem.getWhiteLogoImageUrl();
    }

    public static int parseColor(String color, int fallback) {
        try {
            // A null or unparseable colour gives the fallback instead of throwing.
            return color == null ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public int getAppColor() {
        // Black is used when the init feed, its brand or its colour is missing or can't be parsed.
        return parseColor(initFeed == null || initFeed.brandItem == null ? null : initFeed.brandItem.getColor(), Color.BLACK);
    }

    public int getAppBackgroundColor() {
        return getAppColor();
    }

    /** The app colour at half opacity. */
    public int getAppSemiColor() {
        // Keeps the RGB bits and sets alpha to 0x80. Example: 0xFF336699 becomes 0x80336699.
        return (getAppColor() & 0x00FFFFFF) | 0x80000000;
    }

    public int getStationColor(String stationId) {
        StationItem station = initFeed == null ? null : initFeed.getStation(stationId);
        // An unknown station, or one whose colour can't be parsed, takes the app colour.
        return station == null ? getAppColor() : parseColor(station.getColor(), getAppColor());
    }

    public int getCurrentStationColor() {
        return currentStation == null ? getAppColor() : parseColor(currentStation.getColor(), getAppColor());
    }

    public int getCurrentStationBackgroundColor() {
        return getCurrentStationColor();
    }

    public String getStationHeaderLogoUrl(String stationId) {
        StationItem station = initFeed == null ? null : initFeed.getStation(stationId);
        // An unknown station gets the brand's header logo, while a known station's null logo stays
        // null.
        return station == null ? getHeaderLogoUrl() : station.getHeaderLogoUrl();
    }

    public String getStationHeroUrl(String stationId) {
        StationItem station = initFeed == null ? null : initFeed.getStation(stationId);
        return station == null ? null : station.getHeroUrl();
    }

    public String getStationListenBarLogoUrl(String stationCode) {
        // The lookup is by station code in the all-stations list, which is empty until
        // startStationFeeds has loaded it.
        StationListItem item = allStationsFeed == null ? null : allStationsFeed.getStationListItem(stationCode);
        return item == null ? null : item.stationListenBarLogo;
    }

    public StationListItem currentStationListItem() {
        // Returns null until a station is chosen; the lookup prefers currentStationFeed, which
        // setCurrentStationInfo fills.
        if (currentStation == null || currentStationFeed == null) return null;
        return stationListItem(currentStation.getId());
    }

    /** A station's entry in the current station list, else in the list of all stations. */
    public StationListItem stationListItem(String stationId) {
        StationListItem item = currentStationFeed == null ? null : currentStationFeed.getStationListItem(stationId);
        if (item == null && allStationsFeed != null) item = allStationsFeed.getStationListItem(stationId);
        return item;
    }

    public String getCurrentStationName() {
        return currentStation == null ? null : currentStation.getName();
    }

    public String getCurrentStationPlaylistUrl() {
        StationListItem item = currentStationListItem();
        return item == null ? null : item.stationPlaylistUrl;
    }

    public String getCurrentStationStudioEmail() {
        return currentStation == null ? null : currentStation.getStudioEmail();
    }

    public int getStationIdNo() {
        StationListItem item = currentStationListItem();
        // Gives 0 when the station has no list entry, as getAppIdNo does.
        return item == null ? 0 : item.stationId;
    }

    public int getAppIdNo() {
        StationListItem item = currentStationListItem();
        return item == null ? 0 : item.stationAppId;
    }

    public boolean isCurrentStationAppStation() {
        // This is true only when the current station is in the app's own station list.
        return currentStation != null && appStationsFeed != null
                && appStationsFeed.getStationListItem(currentStation.getId()) != null;
    }

    /** Skipping within a live stream needs its station list entry to allow it. */
    public boolean isCurrentStationNextPreviousSupported() {
        StationListItem item = currentStationListItem();
        // Either skip flag equal to 1 is enough.
        return item != null && (item.rcsSkipEnabled == 1 || item.hlsDvrSkipEnabled == 1);
    }

    public StationItem getDefaultStation() {
        if (initFeed == null) return null;
        // The app section's default station id wins, and a missing or unknown id falls back to the
        // init feed's first station.
        StationItem station = globalConfigFeed == null ? null
                : initFeed.getStation(globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "deepLinkDefaultStation"));
        return station != null ? station : initFeed.getStation(0);
    }

    public ArrayList<StationListItem> getAppStations() {
        // Gives an empty list, not null, when the feed doesn't exist.
        return appStationsFeed == null ? new ArrayList<StationListItem>() : appStationsFeed.getStations();
    }

    /** The app's stations that the init feed marks as featured. */
    public ArrayList<StationListItem> getFeaturedStations() {
        ArrayList<StationListItem> featured = new ArrayList<>();
        if (initFeed == null) return featured;
        for (StationListItem item : getAppStations()) {
            // List entries are matched to init feed stations by code, and entries with no init
            // station are left out.
            StationItem station = initFeed.getStation(item.stationCode);
            if (station != null && station.isFeatured()) featured.add(item);
        }
        return featured;
    }

    /** The init feed's featured stations; premium-only stations only for premium users. */
    public ArrayList<StationItem> getFeaturedInitStations(boolean premium) {
        ArrayList<StationItem> featured = new ArrayList<>();
        if (initFeed == null) return featured;
        for (StationItem station : initFeed.stationItems) {
            if (!station.isFeatured()) continue;
            StationListItem item = allStationsFeed == null ? null : allStationsFeed.getStationListItem(station.getId());
            // A station with no list entry is kept even for users who aren't premium, since its
            // premium flag can't be read.
            if (!premium && item != null && item.premiumOnlyStation == 1) continue;
            featured.add(station);
        }
        return featured;
    }

    public void setCurrentStationInfo() {
        if (currentStation != null && allStationsFeed != null) {
            // Copies the current station's entry from the all-stations list into
            // currentStationFeed, which currentStationListItem reads first.
            setCurrentStationInfo(allStationsFeed.getStationListItem(currentStation.getId()));
        }
    }

    public void setCurrentStationInfo(StationListItem item) {
        if (item != null && currentStationFeed != null) {
            currentStationFeed.setStationListItem(item);
        }
    }

    /** The current brand follows the current station. */
    public void updateCurrentStationBrandStations() {
        if (currentStation == null || allStationsFeed == null) return;
        // A station with no brand code keeps the previous brand name.
        String brandCode = allStationsFeed.getStationBrandCodeByStationCode(currentStation.getId());
        if (brandCode != null) {
            currentBrandName = allStationsFeed.getStationBrandName(brandCode);
        }
    }

    public NowPlayingItem getNowPlayingItem() {
        return nowPlayingFeed == null ? null : nowPlayingFeed.getItem();
    }

    // ************************************************************************************************
    // PLAYBACK
    // ************************************************************************************************

    /**
     * The stream's metadata goes on to the ad SDK once it is set up; on-demand events to the
     * listening progress; live and on-demand play starting and stopping to the location SDK.
     */
    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        // Listening progress gets every event, whether or not the ad SDK is ready.
        ListeningManager.getInstance().audioEventReceived(audioEvent);
        if (audioEvent.state == StreamingApplication.PlayerState.METADATA && audioEvent.data != null
                && OblenoManager.getInstance().isInitialised()) {
            // Metadata that arrives before the ad SDK is initialised is dropped, not queued.
            OblenoManager.getInstance().onMetaData(MetadataParser.parseMetaData(audioEvent.data.getString("metadata")));
        }
        sendConsumptionEvent(audioEvent);
    }

    /** The type, id and title of the play that the location SDK was last told started, for its stop. */
    public String[] consumption;

    /**
     * A station or episode starting goes to the location SDK as played, its pause or stop as
     * stopped (the stop of the one that started: the current station may have changed by then),
     * with the position and duration that the event carries.
     */
    public void sendConsumptionEvent(AudioEvent audioEvent) {
        // Any type other than ON_DEMAND counts as live.
        String type = audioEvent.type == AudioEvent.AudioType.ON_DEMAND ? SerendipityManager.TYPE_CONSUME_OD : SerendipityManager.TYPE_CONSUME_LIVE;
        int offset = audioEvent.data == null ? 0 : audioEvent.data.getInt("progressMs");
        int duration = audioEvent.data == null ? 0 : audioEvent.data.getInt("durationMs");
        if (audioEvent.state == StreamingApplication.PlayerState.PLAYING) {
            // A play with nothing current isn't reported, and the recorded consumption stays as it
            // was.
            if (type.equals(SerendipityManager.TYPE_CONSUME_OD) ? currentOnDemand == null : currentStation == null) return;
            consumption = type.equals(SerendipityManager.TYPE_CONSUME_OD) ? new String[]{type, currentOnDemand.id, currentOnDemand.title}
                    : new String[]{type, currentStation.getId(), currentStation.getName()};
            SerendipityManager.getInstance().sendConsumptionEvent(Consumption.Action.PLAY, type, consumption[1], consumption[2], offset, duration);
        } else if ((audioEvent.state == StreamingApplication.PlayerState.STOPPED || audioEvent.state == StreamingApplication.PlayerState.PAUSED)
                && consumption != null && consumption[0].equals(type)) {
            SerendipityManager.getInstance().sendConsumptionEvent(Consumption.Action.STOP, type, consumption[1], consumption[2], offset, duration);
            // Clearing it means a second stop or pause reports nothing.
            consumption = null;
        }
    }

    /**
     * Prepares the current station's stream (its id and image, with the name and description
     * given), on the HQ or the LQ address as isHq says.
     */
    @Override
    public void initStream(String name, String description, String hqUrl, String lqUrl, boolean isHq, boolean autoStart) {
        String id = currentStation == null ? null : currentStation.getId();
        String imageUrl = currentStation == null ? null : currentStation.getLogoUrl();
        // Only one URL goes on. Example: isHq false sends lqUrl.
        initStream(new ItemAttributes(id, name, description, imageUrl, isHq ? hqUrl : lqUrl, null, null), autoStart, true);
    }

    /** The current station's now-playing feed runs while its stream does. */
    @Override
    public void startStreaming() {
        super.startStreaming();
        // The feed URL comes from the station that is current when play starts.
        if (nowPlayingFeed != null && currentStation != null) {
            startNowPlayingFeed(ListenUrls.getNowPlayingUrl(currentStation));
        }
    }

    @Override
    public void stopStreaming() {
        super.stopStreaming();
        // Stopping the stream also stops the now-playing feed, so it isn't updated for a station
        // no longer playing.
        if (nowPlayingFeed != null) nowPlayingFeed.stopFeed();
    }

    public StreamingApplication.PlayerState getCurrentStreamingState() {
        return currentStreamingState;
    }

    public void setCurrentStreamingState(StreamingApplication.PlayerState state) {
        currentStreamingState = state;
    }

    public StreamingApplication.PlayerState getCurrentOnDemandState() {
        return currentOnDemandState;
    }

    public void setCurrentOnDemandState(StreamingApplication.PlayerState state) {
        currentOnDemandState = state;
    }

    public boolean isOnDemandSelected(OnDemandItem item) {
        // Items are matched by id, and a null id never matches.
        return item != null && currentOnDemand != null && item.id != null && item.id.equals(currentOnDemand.id);
    }

    public boolean isAudiblePlaying(AudibleOnDemandItem item) {
        return isOnDemandSelected(item) && isOnDemandPlaying() && !isOnDemandPaused();
    }

    public boolean isAudiblePlaying(AudibleItem item) {
        // An AudibleItem's id is compared in its string form with the on-demand id.
        return item != null && currentOnDemand != null && String.valueOf(item.getId()).equals(currentOnDemand.id)
                && isOnDemandPlaying() && !isOnDemandPaused();
    }

    public void initAudibleOnDemand(AudibleOnDemandItem item) {
        // Playing one item replaces the whole playlist with just that item.
        playlist.clear();
        playlist.add(item);
        playlistIdx = 0;
        initOnDemand(playlist, 0, false);
    }

    public void initAudible(AudibleItem item) {
        initAudibleOnDemand(item.toAudibleOnDemandItem());
    }

    /** Plays the item from the start, or from the position kept for it. */
    public void playAudibleOnDemand(AudibleOnDemandItem item) {
        // The order is: track the play, stop the live stream so only one plays, replace the queue,
        // store the id for retrieveLastPlayedOnDemand, then start.
        WelredorManager.getInstance().trackOnDemandPlay(item);
        stopStreaming();
        initAudibleOnDemand(item);
        settings.set("lastPlayedOd", item.id);
        settings.save();
        startOnDemand();
    }

    public void playAudible(AudibleItem item) {
        playAudibleOnDemand(item.toAudibleOnDemandItem());
    }

    /** Starts the playlist again at the given item, from the start when asked. */
    public void restartAudibleOnDemand(int idx, boolean fromStart) {
        // An out-of-range index does nothing and leaves current playback as it is.
        if (idx < 0 || idx >= playlist.size()) return;
        playlistIdx = idx;
        initOnDemand(playlist, idx, false);
        if (fromStart) {
            // startOnDemand(0) forces the start position, while the no-argument form keeps the
            // resume behaviour.
            startOnDemand(0);
        } else {
            startOnDemand();
        }
    }

    public AudibleOnDemandItem retrieveLastPlayedOnDemand() {
        if (userInfoManager == null || !settings.contains("lastPlayedOd")) return null;
        // Returns null when no item has been played yet; otherwise the stored id is looked up in
        // the continue_listening section.
        return userInfoManager.getAudible(settings.getString("lastPlayedOd"), CONTINUE_LISTENING);
    }

    public void playConnectionErrorAudioMessage() {
        playAudioMessage(configValue("connectionErrorAudioUrl"));
    }

    public void stopConnectionErrorAudioMessage() {
        stopAudioMessage();
    }

    public void stopAudioPreviewAudioMessage() {
        stopAudioMessage();
    }

    public void playAudioMessage(String url) {
        // Any earlier message is stopped and released first, so only one plays.
        stopAudioMessage();
        if (url == null) return;
        try {
            audioMessagePlayer = new MediaPlayer();
            audioMessagePlayer.setDataSource(url);
            // Playback begins when asynchronous preparation finishes, so the calling thread isn't
            // held up.
            audioMessagePlayer.setOnPreparedListener(MediaPlayer::start);
            audioMessagePlayer.prepareAsync();
        } catch (Exception e) {
            Logger.e("playAudioMessage: " + e.getMessage());
            stopAudioMessage();
        }
    }

    public void stopAudioMessage() {
        if (audioMessagePlayer != null) {
            try {
                // stop() can throw IllegalStateException when the player isn't in a state that
                // allows stopping; release still runs.
                audioMessagePlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            audioMessagePlayer.release();
            audioMessagePlayer = null;
        }
    }

    // ************************************************************************************************
    // SCREEN HELPERS
    // ************************************************************************************************

    /**
     * The text under key followed by the text under suffixKey (a spoken role such as "button"),
     * for content descriptions; either part is left out when the language has no text for it.
     */
    public String getLanguageString(String key, String suffixKey) {
        String text = getLanguageString(key);
        String suffix = getLanguageString(suffixKey);
        if (text == null || suffix == null) {
            // Example: if only the key has text "Play", the result is "Play", and with a suffix
            // "button" it is "Play button".
            return text == null ? suffix : text;
        }
        return text + " " + suffix;
    }

    /** Refreshes the live stream's notification: its title is the current station's name. */
    public void updateStreamingNotification() {
        if (isPlaying() && currentStation != null) {
            updateStreamingNotification(getCurrentStationName());
        }
    }

    /** Seconds left on the sleep timer; -1 when no timer runs. */
    public int sleepTimerSecondsRemaining = -1;
    /**
     * The handler runs on the main looper, so the countdown and the stop it triggers happen on the
     * main thread.
     */
    public final android.os.Handler sleepTimerHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /** Counts the sleep timer down once a second; at zero it stops whatever is playing. */
    public final Runnable sleepTimerTask = new Runnable() {
        @Override
        public void run() {
            // Example: sleep(3) posts a run one second later, and the runs take 3 to 2, 1 and 0,
            // so playback stops about 3 s after the call. A start of 0 or less stops at the first
            // run.
            if (sleepTimerSecondsRemaining > 0) {
                sleepTimerSecondsRemaining--;
            }
            if (sleepTimerSecondsRemaining > 0) {
                sleepTimerHandler.postDelayed(this, 1000L);
                return;
            }
            // -1 marks that no timer runs again, just as sleepCancel does.
            sleepTimerSecondsRemaining = -1;
            if (isPlaying()) {
                stopStreaming();
            }
            // On-demand play is paused rather than stopped, so it can be resumed.
            if (isOnDemandPlaying() && !isOnDemandPaused()) {
                pauseResumeOnDemand();
            }
        }
    };

    /** Starts (or restarts) the sleep timer for the given seconds. */
    public void sleep(int seconds) {
        // Removing the pending run first keeps a restart from leaving two countdowns running.
        sleepTimerHandler.removeCallbacks(sleepTimerTask);
        sleepTimerSecondsRemaining = seconds;
        sleepTimerHandler.postDelayed(sleepTimerTask, 1000L);
    }

    public void sleepCancel() {
        sleepTimerHandler.removeCallbacks(sleepTimerTask);
        // Removing the run before resetting the count means no pending run can stop playback
        // afterwards.
        sleepTimerSecondsRemaining = -1;
    }
}
