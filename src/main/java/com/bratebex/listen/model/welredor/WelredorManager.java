/*
 * Sends page-view tracking through the Welredor client and builds the user identity it reports.
 * init reads the global config and builds the client, and every tracking call is skipped until
 * that succeeds. startUserFeed fetches the logged-in user's record; when that feed notifies,
 * update stops it and calls setIdentity to register aliases built from the record.
 * trackStationPlay and trackOnDemandPlay only store audio properties. The next trackPageView
 * closes the previous page tracker and sends those properties together with user properties read
 * from the feed.
 */
package com.bratebex.listen.model.welredor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import app.internal.PlaybackTracker;

import analytics.DeviceDetails;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.StationListItem;
import com.welredor.android.Alias;
import com.welredor.android.EventProperties;
import com.welredor.android.Welredor;

import app.res.StringResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import app.api.ListenUrls;

/**
 * Process-wide holder for the Welredor client. It stays inert until init() finds welredor
 * enabled in the global config and both workspace ids present. Every tracking call returns early
 * while it is disabled or the client is null.
 */
public class WelredorManager implements Observer {

    private static final String TAG = WelredorManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WelredorManager instance = null;

    private static final String WELREDOR_URL_PARAM = "aw_0_1st.octave_welredor";

    private ListenMainApplication app;
    private Welredor welredor;
    private boolean enabled;
    private PlaybackTracker pageTracker;
    private EventProperties audioEventProperties;
    /**
     * Remembered so that trackPageView(null) can track the previous page again, for example after
     * a play has changed the stored audio properties.
     */
    private String lastPageTitle;

    /**
     * Shared by setIdentity and trackPageView; update recognizes its notifications by reference
     * comparison with this field.
     */
    private ShepherdUserFeed shepherdUserFeed = new ShepherdUserFeed();

    private WelredorManager() {
        this.audioEventProperties = null;
        this.pageTracker = null;
        this.lastPageTitle = null;
        this.enabled = false;
        // The application is captured once here and used by every later call.
        this.app = ListenMainApplication.getInstance();
    }

    public static WelredorManager getInstance() {
        if(instance == null) {
            instance = new WelredorManager();
        }

        return instance;
    }

    private String getAndroidAdvertisingId() {
        String adid = app.androidAdvertisingID;
        if(adid != null) return adid;
        // zeroed id when no advertising id is available
        return "00000000-0000-0000-0000-000000000000";
    }

    private Uri getAppUri(String page) {
        String host = app.getString(StringResources.app_name).toLowerCase(Locale.ROOT).replace(" ", "_");
        Uri uri = Uri.parse("https://" + host + page);
        Objects.toString(uri);
        return uri;
    }

    /**
     * Returns the installed package's versionName, or "Unknown" when the package lookup throws
     * NameNotFoundException.
     */
    private String getAppVersionName() {
        String res;
        try {
            PackageInfo pInfo =  app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            res = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            res = "Unknown";
        }
        return res;
    }

    private String getId() {
        welredor.currentUserId();
        return welredor.currentUserId();
    }

    public void clearAudioEventProperties() {
        audioEventProperties = null;
    }

    public void closePageTracker() {
        try {
            if(pageTracker != null) {
                pageTracker.close();
            }
        } catch(Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

    }

    /**
     * An empty list gives null, which getSegmentsParameterEncoded uses to leave out the whole
     * fragment. One element is encoded alone, so [42] gives "42". Longer lists use List.toString
     * with whitespace stripped, then percent-encoding: [1, 2] becomes "[1,2]" and then
     * "%5B1%2C2%5D". A null list throws on size().
     */
    public String encodeNumericalSegments(List<Integer> segList) {
        String res;
        switch(segList.size()) {
            case 0:
                res = null;
                break;
            case 1:
                res = Uri.encode(String.valueOf(segList.get(0)));
                break;
            default:
                res = Uri.encode(segList.toString().replaceAll("\\s",""));
        }

        return res;
    }

    public Welredor getWelredor() {
        return welredor;
    }

    /**
     * Returns "" when disabled, when the client is null or when there are no segments. Otherwise
     * the result starts with "&" so it can be appended to a URL that already has a query. With
     * segments [1, 2] it reads "&" + param + "=%5B1%2C2%5D&permutiveid=" + the client user id, and
     * that id is not encoded.
     */
    public String getSegmentsParameterEncoded() {
        StringBuilder sb = new StringBuilder();
        if(enabled && welredor != null) {
            String seg = encodeNumericalSegments(welredor.getCurrentSegments());
            if(seg != null) {
                sb.append("&");
                sb.append(WELREDOR_URL_PARAM);
                sb.append('=');
                sb.append(seg);
                sb.append("&permutiveid=");
                sb.append(getId());
            }
        }

        return sb.toString();
    }

    /**
     * The flag under the base app id must be exactly "true", and both workspace entries must be
     * non-null; if any check fails, enabled stays false and the client is never built. Both
     * entries are parsed as UUIDs, so a malformed value throws inside the try below.
     */
    public void init() {
        String welredorEnabled = app.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "welredorEnabled");
        if(welredorEnabled == null || !welredorEnabled.equals("true")) {
            return;
        }

        String workspaceId = app.globalConfigFeed.getValue("welredor", "workspaceId");
        String workspaceApiKey = app.globalConfigFeed.getValue("welredor", "workspaceApiKey");

        // enabled is set before the client is built. If the UUID parsing or the build throws,
        // enabled stays true while welredor stays null, which is why every caller checks both.
        if(!(workspaceId == null || workspaceApiKey == null)) {
            enabled = true;

            try {
                welredor = new Welredor.Builder()
                        .context(app)
                        .workspaceId(UUID.fromString(workspaceId))
                        .apiKey(UUID.fromString(workspaceApiKey))
                        .build();

                welredor.setDeveloperMode(true);
            } catch(Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The advertising-id alias is always sent. The other three aliases are added only when the
     * feed has a non-empty hash and the user is logged in. If the feed failed to parse, getHash
     * gives "" and only the advertising id is registered.
     */
    public void setIdentity() {

        try {
            if(enabled && welredor != null) {

                // getHash returns "" when no user is loaded, not null, so both a null and an
                // empty hash are skipped.
                String emailHash = shepherdUserFeed.getHash();
                String saltedEmailHash = shepherdUserFeed.getSaltedHash();
                String adid = getAndroidAdvertisingId();
                boolean isLoggedIn = app.isUserLoggedIn();

                ArrayList<Alias> alias = new ArrayList<>();
                alias.add(Alias.create("gpsadid", adid));
                if(emailHash != null && !emailHash.isEmpty()) {
                    if(app.isUserLoggedIn()) {
                        // A null user id is sent as an empty "internal" alias rather than skipped.
                        String userId = app.getUserId_2() != null ? app.getUserId_2() : "";
                        alias.add(Alias.create("internal", userId));
                        alias.add(Alias.create("email_sha256", emailHash));
                        alias.add(Alias.create("bauer_id", saltedEmailHash));
                    }

                }

                welredor.setIdentity(alias);
            }
        } catch(Exception e) {
            e.getMessage();
            e.printStackTrace();
        }


    }

    /**
     * The observer is registered before startFeed so that the notification from parseData cannot
     * be missed. The URL is built by string concatenation, so a null user id yields
     * ".../users/null" and a null shepherdApiUrl yields a URL starting with "null".
     */
    public void startUserFeed() {
        shepherdUserFeed.setMaxLoadErrors(0);
        shepherdUserFeed.setUpdateInterval(-1);
        shepherdUserFeed.addObserver(this);
        String url = app.globalConfigFeed.getValue("all", "shepherdApiUrl") + "/users/" + app.getUserId_2();
        shepherdUserFeed.setUrl(url);
        shepherdUserFeed.startFeed();
    }

    /**
     * The observer is removed before the feed stops, so nothing this feed reports afterwards
     * reaches update.
     */
    public void stopUserFeed() {
        shepherdUserFeed.deleteObserver(this);
        shepherdUserFeed.stopFeed();
    }


    /**
     * No event is sent here. The built properties replace any earlier station or on-demand
     * properties, and the next trackPageView nests them under "radio". A null stationCode, show or
     * title is sent as "".
     */
    public void trackOnDemandPlay(AudibleOnDemandItem item) {
        try {
            if(!enabled || welredor == null) {
                return;
            }

            if(item != null) {

                String appName = app.getString(StringResources.app_name);
                String brandName = app.getBrandName();
                String appVersion = getAppVersionName();
                String appCode = ListenUrls.getBaseAppId();

                item.toString();

                String stationCode = "station_code: " + item.stationCode;
                String showName = "show_name: " + item.show;
                String episodeName = "episode_name: " + item.title;


                EventProperties.Builder builder = new EventProperties.Builder()
                        .with("app_name", app.getString(StringResources.app_name))
                        .with("brand_name", app.getBrandName())
                        .with("app_version", getAppVersionName())
                        .with("app_code", ListenUrls.getBaseAppId())
                        .with("station_code", item.stationCode != null ? item.stationCode : "")
                        .with("show_name", item.show != null ? item.show : "")
                        .with("episode_name", item.title != null ? item.title : ""
                        );

                audioEventProperties = builder.build();
                audioEventProperties.toString();

            }
        } catch(Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

    }

    /**
     * A null title reuses the last tracked title, and if no page has been tracked yet the call
     * does nothing. The title is remembered even while tracking is disabled.
     */
    public void trackPageView(String title) {

        if(title == null) {
            if(lastPageTitle != null) {
                title = lastPageTitle;
            } else {
                return;
            }
        }

        lastPageTitle = title;

        try {

            if(enabled && welredor != null) {
                // The previous tracker is closed before a new one is assigned, so only the latest
                // page tracker stays open.
                closePageTracker();
                // Uri.encode returns null for a null carrier name, which is then reported as
                // "None".
                String carrierName = Uri.encode(DeviceDetails.getCarrierName(app.getApplicationContext()));
                if(carrierName == null) carrierName = "None";
                EventProperties properties;

                // A loaded user contributes age, gender, premium and trial flags and the salted
                // hash. Without a loaded user, only is_premium=false, the OS release and the
                // carrier are sent.
                if(shepherdUserFeed.isUserInfoLoaded()) {
                    shepherdUserFeed.getAge();
                    EventProperties.Builder builder = new EventProperties.Builder()
                            .with("age", shepherdUserFeed.getAge())
                            .with("gender", shepherdUserFeed.getGender())
                            .with("is_premium", shepherdUserFeed.isPremium())
                            .with("used_premium_trial", shepherdUserFeed.isPremiumTrialUsed())
                            .with("bauer_id", shepherdUserFeed.getSaltedHash())
                            .with("os", Build.VERSION.RELEASE)
                            .with("mobile_carrier", carrierName);

                    properties = builder.build();
                } else {
                    properties = new EventProperties.Builder()
                            .with("is_premium", false)
                            .with("os", Build.VERSION.RELEASE)
                            .with("mobile_carrier", carrierName)
                            .build();

                }

                properties.toString();

                // The "radio" block is attached only after a play has been tracked and until
                // clearAudioEventProperties resets the field; the same properties are attached to
                // every later page view until then.
                if(audioEventProperties != null) {
                    audioEventProperties.toString();
                    pageTracker = welredor.trackPage(
                            new EventProperties.Builder()
                                    .with("isp_info", EventProperties.getISP_INFO())
                                    .with("geo_info", EventProperties.getGEO_INFO())
                                    .with("user", properties)
                                    .with("radio", audioEventProperties)
                                    .build(),
                            title, getAppUri(title), null);
                } else {
                    pageTracker = welredor.trackPage(
                            new EventProperties.Builder()
                                    .with("isp_info", EventProperties.getISP_INFO())
                                    .with("geo_info", EventProperties.getGEO_INFO())
                                    .with("user", properties)
                                    .build(),
                            title, getAppUri(title), null);
                }
            }

        } catch(Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Writes the same audioEventProperties slot as trackOnDemandPlay, so whichever play was
     * tracked last is the one attached to page views. A null stationCode or show is sent as "".
     */
    public void trackStationPlay(StationListItem station) {
        try {

            if(!enabled || welredor == null) {
                return;
            }

            if(station != null) {
                String appName = app.getString(StringResources.app_name);
                String brandName = app.getBrandName();
                String appVersion = getAppVersionName();
                String appCode = ListenUrls.getBaseAppId();

                station.toString();

                String stationCode = "station_code: " + station.stationCode;
                String showName = "show_name: " + station.getShow();

                if(showName != null) showName = station.getShow();

                EventProperties.Builder builder = new EventProperties.Builder()
                        .with("app_name", app.getString(StringResources.app_name))
                        .with("brand_name", app.getBrandName())
                        .with("app_version", getAppVersionName())
                        .with("app_code", ListenUrls.getBaseAppId())
                        .with("station_code", station.stationCode != null ? station.stationCode : "")
                        .with("show_name", station.getShow() != null ? station.getShow() : "");

                audioEventProperties = builder.build();

                audioEventProperties.toString();


            }
        } catch(Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

    }

    /**
     * parseData notifies on both success and JsonSyntaxException, so this runs either way.
     * Stopping the feed first means each startUserFeed call leads to at most one setIdentity call
     * from this path.
     */
    @Override
    public void update(Observable observable, Object o) {
        if(observable == shepherdUserFeed) {
            stopUserFeed();
            setIdentity();
        }
    }
}
