/*
 * Builds the endpoint strings, and one JSON request body, that the app uses to reach its backend
 * API. Configuration lives in public static fields that setters fill, and most setters also save
 * the value to the application's settings. Getters read these fields as they are at call time.
 * Most getters join apiBaseUrl with a path and a query built from regionCode, baseAppId, deviceId
 * or appId, so the setters must run first; otherwise StringBuilder and string concatenation insert
 * the text "null". Several getters also ask the application whether the user or app is premium and
 * add a matching flag.
 */
package app.api;

import android.location.Location;
import android.os.Build;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;

import analytics.DeviceDetails;
import app.media.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenUrls
{
    /**
     * Prefix for most URLs. Paths such as "init/" and "stationlist/" are appended with no
     * separator, so any slash between the host part and the path must already be in this value.
     */
    public static String apiBaseUrl;
    /**
     * App code sent as AppCode, ForceAppCode, app_code or source. setAppId sets it together with
     * appId, so the two stay paired.
     */
    public static String baseAppId;
    /**
     * Starts as "GB". setRegionCode ignores null, so through that setter it keeps its last
     * non-null value.
     */
    public static String regionCode = "GB";
    /**
     * Platform-specific id derived as baseAppId plus "_and". It is used as the path segment after
     * deviceId in device-scoped URLs.
     */
    public static String appId;
    /**
     * Set only in memory by setDeviceId; nothing in this class saves it.
     */
    public static String deviceId;
    /**
     * Search base: each search getter appends regionCode directly to it, then the query.
     */
    public static String searchUrl;
    /**
     * Holds the URL with the access_key query segment removed; the settings keep the unmodified
     * form.
     */
    public static String subscriptionsUrl;
    public static String videoEventsUrl;

    /**
     * Always adds exactly one "/<carrier>" segment. If the carrier lookup throws, the slash has
     * already been appended and the catch adds "unknown", so the URL shape is still "/unknown".
     * Callers rely on this segment coming right before their "?awsdk=true" query.
     */
    public static void appendCarrierName(StringBuilder builder)
    {
        try {
            //------------------------------------------------
            // Get the carrier name
            //------------------------------------------------
            builder.append("/");
            String carrierName = DeviceDetails.getCarrierName(ListenMainApplication.getInstance().getApplicationContext());
            if (carrierName != null) {
                builder.append(carrierName);
            } else {
                builder.append("unknown");
            }
        } catch (Exception e) {
            Logger.e("Exception: " + e.getMessage());
            builder.append("unknown");
        }
    }

    /**
     * Writes the shared prefix of both init URLs: base, "init", deviceId, appId, "lat,lng",
     * location permission and advertising ID, separated by slashes. A non-null location is also
     * saved as "LastLocation". A later call with a null location therefore reuses the last known
     * position instead of sending "0,0".
     */
    public static void appendInitBase(StringBuilder builder, Location location, String locationPermission)
    {
        ListenMainApplication listenMainApplication = ListenMainApplication.getInstance();

        builder.append(apiBaseUrl);
        builder.append("init/");
        builder.append(deviceId);
        builder.append("/");
        builder.append(appId);
        builder.append("/");
        if (location == null) {
            // Fall back to the last saved location, or 0,0 if there is none
            String lastLocation = listenMainApplication.settings.getString("LastLocation");
            if (lastLocation == null) {
                builder.append("0,0");
            } else {
                builder.append(lastLocation);
            }
        } else {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // Formats the coordinates with Java's default double-to-text conversion. For example,
            // 51.5 and -0.12 become "51.5,-0.12", the same text that is saved and later sent back.
            String curLocation = "" + lat + "," + lng;
            listenMainApplication.settings.set("LastLocation", curLocation);
            listenMainApplication.settings.save();
            builder.append(curLocation);
        }

        // Append locationPermission to URL
        builder.append("/");
        if (locationPermission != null) {
            builder.append(locationPermission);
        } else {
            // Appends the int -1, so a missing permission appears as "-1" in the path.
            // getListenUrl uses "0" for the same case.
            builder.append(-1);
        }

        // Append Android advertising id to URL
        builder.append("/");
        builder.append(listenMainApplication.androidAdvertisingID);
    }

    /**
     * Returns base + "eventdata/" + abrAppId + "/" + pathname, with pathname added exactly as
     * given.
     */
    public static String getAbrNowPlayingUrl(String abrAppId, String pathname)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(apiBaseUrl);
        builder.append("eventdata/");
        builder.append(abrAppId);
        builder.append("/");
        builder.append(pathname);
        return builder.toString();
    }

    /**
     * Builds a subscription request body. A value of -1 means no "value" key is sent; any other
     * value is sent as a string, while entity_id stays numeric. The entity_metadata array always
     * holds exactly one entry. If a JSONException is thrown, it is swallowed and the keys already
     * added are still returned. Example: ("station", -1, "station", 42) gives region_code, source,
     * type "station" and entity_metadata
     * [{"entity_id":42,"entity_type":"station","entity_region_code":<region>}].
     */
    public static String getAddSubscriptionBody(String source, int value, String entityType, int entityId)
    {
        JSONObject subscription = new JSONObject();

        try {
            subscription.put("region_code", regionCode);
            subscription.put("source", baseAppId);
            subscription.put("type", source);
            if (value != -1) subscription.put("value", String.valueOf(value));

            JSONArray array = new JSONArray();
            JSONObject item = new JSONObject();

            item.put("entity_id", entityId);
            item.put("entity_type", entityType);
            item.put("entity_region_code", regionCode);

            array.put(item);

            subscription.put("entity_metadata", array);
        } catch (JSONException e) {}

        return subscription.toString();
    }

    /**
     * The only stationlist getter here that handles a null regionCode. In that case the region
     * path segment is dropped and the request becomes "stationlist?include=...". It also asks the
     * server to include related stations and brand, sorted "az".
     */
    public static String getAggregatorAllStationsAndRelatedUrl()
    {
        if (regionCode == null) {
            return apiBaseUrl + "stationlist" + "?include=stationRelated,brand&_o=az&premium=1";
        } else {
            return apiBaseUrl + "stationlist/" + regionCode + "?include=stationRelated,brand&_o=az&premium=1";
        }
    }

    /**
     * Same station list as getAllStationsUrl, with brand data included.
     */
    public static String getAggregatorAllStationsUrl()
    {
        return apiBaseUrl + "stationlist/" + regionCode + "?include=brand&premium=1";
    }

    /**
     * Limits the list to radio stations belonging to this app's code, with brand data.
     */
    public static String getAggregatorAppStationsUrl()
    {
        return apiBaseUrl + "stationlist/" + regionCode + "?AppCode=" + baseAppId + "&StationType[]=radio&include=brand&premium=1";
    }

    /**
     * "%20" is the pre-encoded space in the "box set" station type, since the string is not passed
     * through an encoder.
     */
    public static String getAggregatorBoxSetStationsUrl()
    {
        return apiBaseUrl + "stationlist/" + regionCode + "?StationType[]=box%20set&include=brand&premium=1";
    }

    public static String getAggregatorCurrentStationUrl(String stationId)
    {
        return apiBaseUrl + "stationlist/" + regionCode + "?StationCode=" + stationId + "&include=brand&premium=1";
    }

    /**
     * Both branches send the same region and latest=true. Only a premium user adds premium_user=1.
     */
    public static String getAggregatorShowsUrl()
    {
        if (ListenMainApplication.getInstance().isUserPremium()) {
            return apiBaseUrl + "shows?RegionCode=" + regionCode + "&latest=true&premium=1&premium_user=1";
        } else {
            return apiBaseUrl + "shows?RegionCode=" + regionCode + "&latest=true&premium=1";
        }

    }

    public static String getAllStationsAndRelatedUrl()
    {
        return apiBaseUrl + "stationlist/" + regionCode + "?include=stationRelated&_o=az&premium=1";
    }

    public static String getAllStationsUrl()
    {
        return apiBaseUrl + "stationlist/" + regionCode + "?premium=1";
    }

    public static String getAppId()
    {
        return appId;
    }

    public static String getAppStationsUrl()
    {
        return apiBaseUrl + "stationlist/" + regionCode + "?AppCode=" + baseAppId + "&StationType[]=radio&premium=1";
    }

    /**
     * Chooses the source by priority: listen-again show first, then box set, then podcast channel.
     * Always requests page 1. When neither of the first two is set, podcastChannel must be
     * non-null, or dereferencing it throws.
     */
    public static String getAudiblesUrl(ShowItem showItem)
    {
        String audiblesUrl = null;
        if (showItem.listenAgainShow != null) {
            audiblesUrl = getListenAgainAudiblesUrl(showItem.listenAgainShow.showId, 1);
        } else if (showItem.boxSet != null) {
            audiblesUrl = getBoxSetAudiblesUrl(showItem.boxSet.boxSetId, 1);
        } else {
            audiblesUrl = getPodcastAudiblesUrl(showItem.podcastChannel.podcastChannelId, 1);
        }

        return audiblesUrl;
    }

    /**
     * Same priority as the single-argument overload, but the page number _p is passed through.
     */
    public static String getAudiblesUrl(ShowItem showItem, int _p)
    {
        if (showItem.listenAgainShow != null) {
            return getListenAgainAudiblesUrl(showItem.listenAgainShow.showId, _p);
        } else if (showItem.boxSet != null) {
            return getBoxSetAudiblesUrl(showItem.boxSet.boxSetId, _p);
        } else {
            return getPodcastAudiblesUrl(showItem.podcastChannel.podcastChannelId, _p);
        }
    }

    /**
     * Fetches audibles for several shows in one request. Each item adds one repeated array
     * parameter, keyed by the same listen-again, box set, podcast priority, with the item's
     * getId() value. Example: a listen-again item with id 5 and a podcast item with id 9 add
     * "&listenagain.ShowId[]=5&podcast_episode.PodcastChannelId[]=9". An empty list sends only the
     * region, app code, page and premium flags. No type parameter is sent, and the page is fixed
     * at 1.
     */
    public static String getAudiblesUrl(List<ShowItem> showItems)
    {
        StringBuilder path = new StringBuilder();

        path.append(apiBaseUrl);
        path.append("audibles?RegionCode=");
        path.append(regionCode);

        for (ShowItem showItem : showItems) {
            if (showItem.listenAgainShow != null) {
                path.append("&listenagain.ShowId[]=");
            } else if (showItem.boxSet != null) {
                path.append("&boxset_episode.BoxSetId[]=");
            } else {
                path.append("&podcast_episode.PodcastChannelId[]=");
            }
            path.append(showItem.getId());
        }

        path.append("&ForceAppCode=");
        path.append(baseAppId);
        path.append("&_p=");
        path.append(1);
        path.append("&premium=1");
        if (ListenMainApplication.getInstance().isUserPremium()) {
            path.append("&premium_user=1");
        }

        return path.toString();
    }

    /**
     * Convenience overload that always asks for page 1.
     */
    public static String getAudiblesUrl(String showSource, int showId)
    {
        return getAudiblesUrl(showSource, showId, 1);
    }

    /**
     * Matches the source string exactly and case-sensitively. Any value other than "listenagain"
     * or "boxset_episode" is treated as a podcast. A null showSource throws on equals.
     */
    public static String getAudiblesUrl(String showSource, int showId, int _p)
    {
        if (showSource.equals("listenagain")) {
            return getListenAgainAudiblesUrl(showId, _p);
        } else if (showSource.equals("boxset_episode")) {
            return getBoxSetAudiblesUrl(showId, _p);
        } else {
            return getPodcastAudiblesUrl(showId, _p);
        }
    }

    /**
     * Replaces every "#APP_ID#" token with baseAppId. A null URL is returned as null instead of
     * throwing.
     */
    public static String getAudioPreviewUrl(String url)
    {
        if (url != null) {
            return url.replace("#APP_ID#", baseAppId);
        } else {
            return null;
        }
    }

    public static String getAuthorizationCodeUrl()
    {
        return apiBaseUrl + "authorizationCode";
    }

    public static String getBaseAppId()
    {
        return baseAppId;
    }

    /**
     * pathname is appended directly after "bonus" with no separator. Example: ("com.android.abr",
     * "x", "/p") gives base + "eventdata/x/bonus/p". For any other source, the abrAppId segment is
     * left out. eventSource must be non-null.
     */
    public static String getBonusSongUrl(String eventSource, String abrAppId, String pathname)
    {
        if (eventSource.equals("com.android.abr")) {
            StringBuilder builder = new StringBuilder();
            builder.append(apiBaseUrl);
            builder.append("eventdata/");
            builder.append(abrAppId);
            builder.append("/");
            builder.append("bonus");
            builder.append(pathname);
            return builder.toString();
        } else {
            return apiBaseUrl + "eventdata/" + "bonus" + pathname;
        }
    }

    /**
     * Paged box-set episode list. Type and BoxSetId pick the entries, ForceAppCode ties them to
     * this app, and premium_user=1 is added only for premium users.
     */
    public static String getBoxSetAudiblesUrl(int boxSetId, int _p)
    {
        StringBuilder path = new StringBuilder();

        path.append(apiBaseUrl);
        path.append("audibles?RegionCode=");
        path.append(regionCode);
        path.append("&type=boxset_episode");
        path.append("&boxset_episode.BoxSetId=");
        path.append(boxSetId);
        path.append("&ForceAppCode=");
        path.append(baseAppId);
        path.append("&_p=");
        path.append(_p);
        path.append("&premium=1");
        if (ListenMainApplication.getInstance().isUserPremium()) {
            path.append("&premium_user=1");
        }

        return path.toString();
    }

    public static String getBoxSetStationsUrl()
    {
        return apiBaseUrl + "stationlist/" + regionCode + "?StationType[]=box%20set&premium=1";
    }

    /**
     * Shows filtered by brand code, with no region parameter. The premium_user flag follows the
     * user's status.
     */
    public static String getBrandShowsUrl(String brandCode)
    {
        if (ListenMainApplication.getInstance().isUserPremium()) {
            return apiBaseUrl + "shows?BrandCode=" + brandCode + "&premium=1&premium_user=1";
        } else {
            return apiBaseUrl + "shows?BrandCode=" + brandCode + "&premium=1";
        }
    }

    public static String getCurrentStationUrl(String stationId)
    {
        return apiBaseUrl + "stationlist/" + regionCode + "?StationCode=" + stationId + "&premium=1";
    }

    /**
     * Fixed external host rather than apiBaseUrl. skillId is inserted as a path segment without
     * encoding.
     */
    public static String getEnableAlexaSkillUrl(String skillId)
    {
        return "https://api.eu.amazonalexa.com/v1/users/~current/skills/" + skillId + "/enablement";
    }

    /**
     * Order matters: the carrier segment must follow the init prefix, and "?awsdk=true" must come
     * last because it opens the query string. The full URL is logged at debug level.
     */
    public static String getInitUrl(Location location, String locationPermission)
    {
        StringBuilder builder = new StringBuilder();

        appendInitBase(builder, location, locationPermission);

        appendCarrierName(builder);

        builder.append("?awsdk=true");

        Logger.d("Init URL: " + builder.toString());

        return builder.toString();
    }

    /**
     * Same as the two-argument init URL, with one extra segment between the init prefix and the
     * carrier: "/<md5 hex>,<linkId or 0>".
     */
    public static String getInitUrl(Location location, String locationPermission, String linkId)
    {
        StringBuilder builder = new StringBuilder();

        appendInitBase(builder, location, locationPermission);

        // Append an MD5 fingerprint of OS version, platform and locale
        builder.append("/");
        String osVersion = String.valueOf(Build.VERSION.RELEASE);
        // Locale text such as "en_GB" becomes "en-GB" here and is lowercased below. On OS release
        // "13" the fingerprint is then "13,Android,en-gb".
        String locale = Locale.getDefault().toString().replace("_", "-");
        String fingerprint = String.format("%s,%s,%s", osVersion, "Android", locale.toLowerCase());
        Logger.d("LNK fingerprint: [" + fingerprint + "]");

        String hexString;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(fingerprint.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder hexBuilder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff turns the signed byte into 0 to 255. The single-digit check
                // below pads it to two hex characters, so a 16-byte MD5 digest always gives 32
                // characters.
                String hex = Integer.toHexString(bytes[i] & 0xff);
                if (hex.length() == 1) {
                    hexBuilder.append('0');
                }
                hexBuilder.append(hex);
            }
            Logger.d("LNK hexString: [" + hexBuilder.toString() + "] " + hexBuilder.length() + "chars");
            hexString = hexBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable, the hash part is empty and the segment reduces to "/,"
            // followed by the link id.
            hexString = "";
        }

        builder.append(hexString);
        builder.append(",");
        if (linkId != null) {
            builder.append(linkId);
        } else {
            builder.append("0");
        }

        appendCarrierName(builder);

        builder.append("?awsdk=true");

        Logger.d("Init URL: " + builder.toString());

        return builder.toString();
    }

    /**
     * Builds
     * base/instream/deviceId/appId/area/[device/]eventName/parameters/oblenoContext=<ctx>/duration.
     * The device segment is added only when device is non-null and not "-1"; otherwise it is left
     * out entirely rather than left empty.
     */
    public static String getInstreamUrl(String area,
                                        String eventName,
                                        String parameters,
                                        String oblenoContext,
                                        String device,
                                        String duration,
                                        Location location)
    {
        String locationPath = "";

        if (device != null && !device.equals("-1")) {
            locationPath += device + "/";
        }

        try {
            // Encode oblenoContext so it can be passed safely in a URL
            String encodedeContext = URLEncoder.encode(oblenoContext, StandardCharsets.UTF_8.toString());
            // URLEncoder uses form encoding, so spaces become '+' and '/' becomes "%2F". For
            // example, "a b/c" is sent as "a+b%2Fc", and the context cannot add extra path
            // segments.
            return apiBaseUrl + "instream/" + deviceId + "/" + appId + "/" + area + "/" + locationPath + eventName + "/" + parameters + "/oblenoContext=" + encodedeContext + "/" + duration;
        } catch (Exception e) {
            // If encoding throws, the same path is built with the raw context text instead of
            // failing.
            StringBuilder builder = new StringBuilder();
            builder.append(apiBaseUrl);
            builder.append("instream/");
            builder.append(deviceId);
            builder.append("/");
            builder.append(appId);
            builder.append("/");
            builder.append(area);
            builder.append("/");
            builder.append(locationPath);
            builder.append(eventName);
            builder.append("/");
            builder.append(parameters);
            builder.append("/");
            builder.append("oblenoContext=");
            builder.append(oblenoContext);
            builder.append("/");
            builder.append(duration);

            return builder.toString();
        }
    }

    public static String getLatestEventsUrl(String stationId)
    {
        // Unlike most station getters, this one sends no region or premium parameters.
        return apiBaseUrl + "latestEvents?StationCode=" + stationId;
    }

    /**
     * Listen-again audibles across all shows for the region: no show id and no page parameter.
     */
    public static String getListenAgainAudiblesUrl()
    {
        StringBuilder path = new StringBuilder();

        path.append(apiBaseUrl);
        path.append("audibles?RegionCode=");
        path.append(regionCode);
        path.append("&type=listenagain");
        path.append("&ForceAppCode=");
        path.append(baseAppId);
        path.append("&premium=1");
        if (ListenMainApplication.getInstance().isUserPremium()) {
            path.append("&premium_user=1");
        }

        return path.toString();
    }

    /**
     * Paged listen-again audibles for one show. It follows the same parameter order as the box-set
     * and podcast builders and differs only in the type and id keys.
     */
    public static String getListenAgainAudiblesUrl(int showId, int _p)
    {
            StringBuilder path = new StringBuilder();

            path.append(apiBaseUrl);
            path.append("audibles?RegionCode=");
            path.append(regionCode);
            path.append("&type=listenagain");
            path.append("&listenagain.ShowId=");
            path.append(showId);
            path.append("&ForceAppCode=");
            path.append(baseAppId);
            path.append("&_p=");
            path.append(_p);
            path.append("&premium=1");
            if (ListenMainApplication.getInstance().isUserPremium()) {
                path.append("&premium_user=1");
            }

            return path.toString();
    }

    /**
     * Builds base/listen/deviceId/appId/stationId/{hq|sq}/{wifi|cellular}/<permission>/<adId>.
     * alternativeUrl picks hq, and a missing permission or advertising ID becomes "0". The two
     * branches differ only in the permission segment. Example: ("abc", false, true, "1") with no
     * advertising ID ends in "abc/sq/wifi/1/0".
     */
    public static String getListenUrl(String stationId, boolean alternativeUrl, boolean wifi, String locationPermission)
    {
        ListenMainApplication listenMainApplication = ListenMainApplication.getInstance();

        String adHelperPath = "/0";
        if (listenMainApplication.androidAdvertisingID != null) {
            adHelperPath = "/" + listenMainApplication.androidAdvertisingID;
        }

        if (locationPermission == null) {
            StringBuilder builder = new StringBuilder();

            builder.append(apiBaseUrl);
            builder.append("listen/");
            builder.append(deviceId);
            builder.append("/");
            builder.append(appId);
            builder.append("/");
            builder.append(stationId);
            builder.append("/");
            if (alternativeUrl) {
                builder.append("hq");
            } else {
                builder.append("sq");
            }
            builder.append("/");
            if (wifi) {
                builder.append("wifi");
            } else {
                builder.append("cellular");
            }
            // A literal "/0" stands in for the permission segment so the advertising ID stays in
            // the same position.
            builder.append("/0");
            builder.append(adHelperPath);

            return builder.toString();
        } else {
            StringBuilder builder  = new StringBuilder();

            builder.append(apiBaseUrl);
            builder.append("listen/");
            builder.append(deviceId);
            builder.append("/");
            builder.append(appId);
            builder.append("/");
            builder.append(stationId);
            builder.append("/");
            if (alternativeUrl) {
                builder.append("hq");
            } else {
                builder.append("sq");
            }
            builder.append("/");
            if (wifi) {
                builder.append("wifi");
            } else {
                builder.append("cellular");
            }
            builder.append("/");
            builder.append(locationPermission);
            builder.append(adHelperPath);

            return builder.toString();
        }
    }

    public static String getLoginUrl()
    {
        // Logs the URL at debug level, then returns the same string.
        Logger.d("Login URL: " + apiBaseUrl + "login/");
        return apiBaseUrl + "login/";
    }

    /**
     * Logs and returns base/logout/deviceId/appId/stationId.
     */
    public static String getLogoutUrl(String stationId)
    {
        Logger.d("Logout URL: " + apiBaseUrl + "logout/" + deviceId + "/" + appId + "/" + stationId);
        return apiBaseUrl + "logout/" + deviceId + "/" + appId + "/" + stationId;
    }

    /**
     * Returns base/makeToken/fromApp/deviceId. Both values are inserted as path segments as given.
     */
    public static String getMakeTokenUrl(String fromApp)
    {
        StringBuilder builder = new StringBuilder();

        builder.append(apiBaseUrl);
        builder.append("makeToken/");
        builder.append(fromApp);
        builder.append("/");
        builder.append(deviceId);

        return builder.toString();
    }

    /**
     * nearbyStationsMethod is inserted as a path segment as given.
     */
    public static String getNearStationIPUrl(String ip, String nearbyStationsMethod)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(apiBaseUrl);
        builder.append("nearbyStations/");
        builder.append(nearbyStationsMethod);
        // Without an address the server places the request's own.
        if (ip != null) {
            builder.append("?userIp=");
            builder.append(ip);
        }
        return builder.toString();
    }

    /**
     * Coordinates use StringBuilder's default double formatting. 51.5 stays "51.5", but a very
     * small value such as 0.0001 prints as "1.0E-4".
     */
    public static String getNearStationUrl(double lat, double lng, String nearbyStationsMethod)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(apiBaseUrl);
        builder.append("nearbyStations/");
        builder.append(nearbyStationsMethod);
        builder.append("?coordinates[lat]=");
        builder.append(lat);
        builder.append("&coordinates[lon]=");
        builder.append(lng);
        return builder.toString();
    }

    /**
     * A null station gives a null URL, so callers must handle null.
     */
    public static String getNowPlayingUrl(StationItem stationItem)
    {
        if (stationItem != null)
            return apiBaseUrl + "nowplaying/" + stationItem.getId();

        return null;
    }

    /**
     * Paged podcast episodes for one channel, with the same premium_user rule as the other
     * audibles builders.
     */
    public static String getPodcastAudiblesUrl(int channelId, int _p)
    {
        StringBuilder path = new StringBuilder();

        path.append(apiBaseUrl);
        path.append("audibles?RegionCode=");
        path.append(regionCode);
        path.append("&type=podcast_episode");
        path.append("&podcast_episode.PodcastChannelId=");
        path.append(channelId);
        path.append("&ForceAppCode=");
        path.append(baseAppId);
        path.append("&_p=");
        path.append(_p);
        path.append("&premium=1");
        if (ListenMainApplication.getInstance().isUserPremium()) {
            path.append("&premium_user=1");
        }

        return path.toString();
    }

    public static String getPremiumInfoUrl()
    {
        // App-level premium information keyed by baseAppId.
        return apiBaseUrl + "premium/app/" + baseAppId;
    }

    public static String getPremiumStatusUrl()
    {
        return apiBaseUrl + "premiumStatusForUser";
    }

    public static String getRegionCode()
    {
        return regionCode;
    }

    public static String getRegisterUrl()
    {
        return apiBaseUrl + "register/";
    }

    /**
     * Returns base/reset/deviceId/appId/stationId.
     */
    public static String getResetUrl(String stationId)
    {
        return apiBaseUrl + "reset/" + deviceId + "/" + appId + "/" + stationId;
    }

    /**
     * Search URLs use searchUrl, not apiBaseUrl. The premium flag comes from the app's status
     * (isAppPremium), not the user's, and is always sent as 1 or 0. Result size is fixed at
     * _pp=100. searchString is appended as given.
     */
    public static String getSearchPodcastsEpisodesUrl(String searchString)
    {
        boolean appPremium = ListenMainApplication.getInstance().isAppPremium();

        int _pp = 100;
        StringBuilder builder = new StringBuilder();

        builder.append(searchUrl);
        builder.append(regionCode);
        builder.append("?entity_type=podcast_episode");
        builder.append("&app_code=");
        builder.append(baseAppId);
        builder.append("&query=");
        builder.append(searchString);
        builder.append("&premium=");
        builder.append(appPremium ? 1 : 0);
        builder.append("&_pp=");
        builder.append(_pp);

        return builder.toString();
    }

    /**
     * Same layout as the episode search, with entity_type=podcast.
     */
    public static String getSearchPodcastsUrl(String searchString)
    {
        boolean appPremium = ListenMainApplication.getInstance().isAppPremium();

        int _pp = 100;
        StringBuilder builder = new StringBuilder();

        builder.append(searchUrl);
        builder.append(regionCode);
        builder.append("?entity_type=podcast");
        builder.append("&app_code=");
        builder.append(baseAppId);
        builder.append("&query=");
        builder.append(searchString);
        builder.append("&premium=");
        builder.append(appPremium ? 1 : 0);
        builder.append("&_pp=");
        builder.append(_pp);

        return builder.toString();
    }

    /**
     * Repeats the entity_type key so one search covers both listen-again and box-set episodes.
     */
    public static String getSearchShowsEpisodesUrl(String searchString)
    {
        boolean appPremium = ListenMainApplication.getInstance().isAppPremium();

        int _pp = 100;
        StringBuilder builder = new StringBuilder();

        builder.append(searchUrl);
        builder.append(regionCode);
        builder.append("?entity_type=listenagain");
        builder.append("&entity_type=boxset_episode");
        builder.append("&app_code=");
        builder.append(baseAppId);
        builder.append("&query=");
        builder.append(searchString);
        builder.append("&premium=");
        builder.append(appPremium ? 1 : 0);
        builder.append("&_pp=");
        builder.append(_pp);

        return builder.toString();
    }

    /**
     * Repeats entity_type to search listen-again shows and box sets together.
     */
    public static String getSearchShowsUrl(String searchString)
    {
        boolean appPremium = ListenMainApplication.getInstance().isAppPremium();

        int _pp = 100;
        StringBuilder builder = new StringBuilder();

        builder.append(searchUrl);
        builder.append(regionCode);
        builder.append("?entity_type=listenagain_show");
        builder.append("&entity_type=boxset");
        builder.append("&app_code=");
        builder.append(baseAppId);
        builder.append("&query=");
        builder.append(searchString);
        builder.append("&premium=");
        builder.append(appPremium ? 1 : 0);
        builder.append("&_pp=");
        builder.append(_pp);

        return builder.toString();
    }

    /**
     * Station search only. Unlike the other searches, it sends no app_code.
     */
    public static String getSearchStationsUrl(String searchString)
    {
        boolean appPremium = ListenMainApplication.getInstance().isAppPremium();

        int _pp = 100;
        StringBuilder builder = new StringBuilder();

        builder.append(searchUrl);
        builder.append(regionCode);
        builder.append("?entity_type=station&query=");
        builder.append(searchString);
        builder.append("&premium=");
        builder.append(appPremium ? 1 : 0);
        builder.append("&_pp=");
        builder.append(_pp);

        return builder.toString();
    }

    /**
     * Booleans are sent as "1" or "0" path segments. Example: ("en", true, false, true) ends in
     * "en/1/0/1". languageCode is inserted unencoded.
     */
    public static String getSettingsSaveUrl(String languageCode, boolean highQualityByDefault, boolean isLocalRadioEnabled, boolean isListenAgainEnabled)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(apiBaseUrl);
        builder.append("settings/save/");
        builder.append(deviceId);
        builder.append("/");
        builder.append(appId);
        builder.append("/");
        builder.append(languageCode);
        builder.append("/");
        builder.append(String.valueOf(highQualityByDefault ? 1 : 0));
        builder.append("/");
        builder.append(String.valueOf(isLocalRadioEnabled ? 1 : 0));
        builder.append("/");
        builder.append(String.valueOf(isListenAgainEnabled ? 1 : 0));

        return builder.toString();
    }

    /**
     * Shows for this app's code. The premium_user flag follows the user's status.
     */
    public static String getShowsUrl()
    {
        if (ListenMainApplication.getInstance().isUserPremium()) {
            return apiBaseUrl + "shows?AppCode=" + baseAppId + "&premium=1&premium_user=1";
        } else {
            return apiBaseUrl + "shows?AppCode=" + baseAppId + "&premium=1";
        }
    }

    /**
     * Returns the URL with the access_key segment already removed by setSubscriptionsUrl.
     */
    public static String getSubscriptionsUrl()
    {
        return subscriptionsUrl;
    }

    /**
     * Lists subscriptions of one type for this region and app code.
     */
    public static String getSubscriptionsUrl(String source)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(subscriptionsUrl);
        builder.append("?region_code=");
        builder.append(regionCode);
        builder.append("&source=");
        builder.append(baseAppId);
        builder.append("&type=");
        builder.append(source);
        return builder.toString();
    }

    /**
     * Same as the one-argument form, plus an id filter for a single entity.
     */
    public static String getSubscriptionsUrl(String source, int id)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(subscriptionsUrl);
        builder.append("?region_code=");
        builder.append(regionCode);
        builder.append("&source=");
        builder.append(baseAppId);
        builder.append("&type=");
        builder.append(source);
        builder.append("&id=");
        builder.append(id);
        return builder.toString();
    }

    /**
     * The argument is sent as the ScheduleId parameter, not as a station code.
     */
    public static String getTracklistUrl(String stationId)
    {
        return apiBaseUrl + "playlist?ScheduleId=" + stationId;
    }

    /**
     * Tracks for a station starting from handle. _pp is set to 100000 so one response can hold the
     * whole list.
     */
    public static String getTracklistUrl(String stationId, String handle)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(apiBaseUrl);
        builder.append("playlist?StationCode=");
        builder.append(stationId);
        builder.append("&from=");
        builder.append(handle);
        builder.append("&_pp=100000");

        return builder.toString();
    }

    public static String getVerifyUrl(String verifyToken)
    {
        try {
            // The token is URL-encoded, so reserved characters in it cannot break the path.
            String url = apiBaseUrl + "verify/" + deviceId + "/" + appId + "/" + URLEncoder.encode(verifyToken, "UTF-8");
            return url;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch, and the null
            // return after it, is not expected in practice.
            e.printStackTrace();
        }
        return null;
    }

    public static String getVideoEventsUrl()
    {
        // Appends fixed query parameters to videoEventsUrl: app code, upcoming order and a page
        // size of 100.
        return videoEventsUrl + "?appCode=" + baseAppId + "&_o=upcoming&_pp=100";
    }

    /**
     * Changes take effect at once for every later getter, since all of them read apiBaseUrl at
     * call time. The value is also saved under "apiSslUrl".
     */
    public static void setApiSslUrl(String url)
    {
        // Save new API Url passed
        apiBaseUrl = url;
        ListenMainApplication listenMainApplication = ListenMainApplication.getInstance();
        listenMainApplication.settings.set("apiSslUrl", url);
        listenMainApplication.settings.save();
    }

    /**
     * Sets both ids at once. For example, "abc" gives baseAppId "abc" and appId "abc_and". Both
     * are saved, and getters built before this call keep the old values.
     */
    public static void setAppId(String appId)
    {
        baseAppId = appId;
        ListenUrls.appId = baseAppId + "_and";
        ListenMainApplication listenMainApplication = ListenMainApplication.getInstance();
        listenMainApplication.settings.set("baseAppId", baseAppId);
        listenMainApplication.settings.set("appId", ListenUrls.appId);
        listenMainApplication.settings.save();
    }

    /**
     * Adds the udid and appid form fields from the current static ids. Location is added as
     * "lat,lng" only when it is non-null.
     */
    public static void setDefaultPostValues(Location location, okhttp3.FormBody.Builder body)
    {
        body.add("udid", deviceId);
        body.add("appid", appId);
        if (location != null) body.add("location",location.getLatitude() + "," + location.getLongitude()); // Location if set
    }

    public static void setDeviceId(String deviceId)
    {
        ListenUrls.deviceId = deviceId;
    }

    /**
     * A null code is ignored, so regionCode keeps its previous value, which starts as "GB".
     */
    public static void setRegionCode(String code)
    {
        if (code != null) {
            regionCode = code;
        }
    }

    /**
     * Updates the search base in memory and saves it under "searchUrl".
     */
    public static void setSearchUrl(String url)
    {
        searchUrl = url;
        ListenMainApplication listenMainApplication = ListenMainApplication.getInstance();
        listenMainApplication.settings.set("searchUrl", url);
        listenMainApplication.settings.save();
    }

    public static void setSubscriptionsUrl(String url)
    {
        // Remove the access key from the subscriptions URL
        subscriptionsUrl = url.replace("?access_key=ACCESS_KEY_PLACEHOLDER", "");

        ListenMainApplication listenMainApplication = ListenMainApplication.getInstance();
        // Saves the URL as received, not the stripped copy held in memory.
        listenMainApplication.settings.set("subscriptionsUrl", url);
        listenMainApplication.settings.save();
    }

    /**
     * Updates the video events base in memory and saves it under "videoEventsUrl".
     */
    public static void setVideoEventsUrl(String url)
    {
        videoEventsUrl = url;
        ListenMainApplication listenMainApplication = ListenMainApplication.getInstance();
        listenMainApplication.settings.set("videoEventsUrl", url);
        listenMainApplication.settings.save();
    }

    /**
     * Fixed external token endpoint that does not depend on apiBaseUrl or any configured field.
     */
    public static String getAmazonAccessTokenUrl()
    {
        return "https://api.amazon.com/auth/o2/token";
    }

}
