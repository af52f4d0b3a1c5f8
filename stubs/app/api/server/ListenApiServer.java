/*
 * Stand-in for the app's own API server (app.api.ListenUrls and the feeds), for runs and tests:
 * a small HTTP server on 127.0.0.1 at an ephemeral port. It answers each path the app calls from
 * the stations, shows, episodes and accounts it holds below, computing what each request asks
 * (filters, searches, distances, logins, subscriptions). Point ListenUrls.apiBaseUrl,
 * searchUrl, subscriptionsUrl and videoEventsUrl at baseUrl(), searchUrl(), subscriptionsUrl()
 * and videoEventsUrl() (or serve appConfigElement in the startup config).
 */
package app.api.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import welredor.server.WelredorServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ListenApiServer {

    // ---------------------------------------------------------------- data it holds

    static final class Split {
        final String id, name;
        final double lat, lon;
        Split(String id, String name, double lat, double lon) { this.id = id; this.name = name; this.lat = lat; this.lon = lon; }
    }

    static final class Song {
        final String title, artist;
        final int seconds;
        Song(String title, String artist, int seconds) { this.title = title; this.artist = artist; this.seconds = seconds; }
    }

    static final class Station {
        final String code, name, type, app, brand, description;
        final boolean premiumOnly;
        boolean featured;
        final List<Split> splits = new ArrayList<>();
        final List<Song> playlist = new ArrayList<>();
        Station(String code, String name, String type, String app, String brand, String description, boolean premiumOnly) {
            this.code = code; this.name = name; this.type = type; this.app = app; this.brand = brand;
            this.description = description; this.premiumOnly = premiumOnly;
        }
    }

    static final class Episode {
        final int id;
        final String title, publishedAt;
        final int duration;
        final boolean premiumOnly;
        Episode(int id, String title, String publishedAt, int duration, boolean premiumOnly) {
            this.id = id; this.title = title; this.publishedAt = publishedAt; this.duration = duration; this.premiumOnly = premiumOnly;
        }
    }

    /** type is "podcast", "listenagain" or "boxset". */
    static final class Show {
        final int id;
        final String type, title, description, stationCode, app, brand;
        final boolean premiumOnly, featured;
        boolean adultsOnly;
        final List<Episode> episodes = new ArrayList<>();
        Show(int id, String type, String title, String description, String stationCode, String app, String brand, boolean premiumOnly, boolean featured) {
            this.id = id; this.type = type; this.title = title; this.description = description; this.stationCode = stationCode;
            this.app = app; this.brand = brand; this.premiumOnly = premiumOnly; this.featured = featured;
        }
    }

    static final class Account {
        final String userId, email, password;
        String premiumState = "inactive";
        boolean trialUsed;
        final List<JsonObject> subscriptions = new ArrayList<>();
        Account(String userId, String email, String password) { this.userId = userId; this.email = email; this.password = password; }
    }

    /** eventType is "livestream" or "onDemand"; times are epoch milliseconds. */
    static final class VideoEvent {
        final int id;
        final String title, eventType, app;
        final long startAt, endAt, liveStartAt, liveEndAt;
        final boolean featured;
        VideoEvent(int id, String title, String eventType, String app, long startAt, long endAt, long liveStartAt, long liveEndAt, boolean featured) {
            this.id = id; this.title = title; this.eventType = eventType; this.app = app; this.startAt = startAt; this.endAt = endAt;
            this.liveStartAt = liveStartAt; this.liveEndAt = liveEndAt; this.featured = featured;
        }
    }

    private final List<VideoEvent> videoEvents = new ArrayList<>();
    private final List<Station> stations = new ArrayList<>();
    private final List<Show> shows = new ArrayList<>();
    private final Map<String, Account> accountsByEmail = new LinkedHashMap<>();
    private final Map<String, Account> accountsByToken = new ConcurrentHashMap<>();
    private final Map<String, double[]> knownIps = new HashMap<>();
    private int nextSubscriptionId = 1;
    private int nextUserId = 1002;

    /** The init answer's sign-in setting ("enabled", "optional" or "disabled"). */
    public volatile String appLoginType = "optional";
    /** The number of init requests still to fail (503), as a server that is briefly down. */
    public volatile int initFailures;
    /** While set, init answers with this error message instead of the app's data. */
    public volatile String initError;

    private final Gson gson = new Gson();
    private HttpServer server;
    /** The tracking engine's stand-in, for the workspace that the config names; started and stopped with this server. */
    public final WelredorServer welredor = new WelredorServer();
    /** Where the init's stations stream from ("{base}{split id}/hq"), such as a LocalServer's "/live/"; this server's "stream/" if unset. */
    public String streamBaseUrl;
    /** Where the video events' HLS streams are ("{base}live/{event id}.m3u8", highlights "{base}vod/{video id}.m3u8"), such as a LocalServer's "/hls/"; the events have no assets if unset. */
    public String videoBaseUrl;

    /** Answers as the aggregator version of the app: init says appType=aggregator and the app holds every brand's stations. */
    public boolean aggregator;

    /** Codes of stations that the station lists leave out (as a region's list leaves out another area's station); they stay among their brand's related stations. */
    public final java.util.Set<String> unlisted = ConcurrentHashMap.newKeySet();

    public ListenApiServer() {
        Station wave = new Station("twa", "The Wave", "radio", "twa", "WAVE", "The best variety of music", false);
        wave.splits.add(new Split("twa", "The Wave", 51.62, -3.94));
        wave.splits.add(new Split("twa_swansea", "Swansea", 51.62, -3.94));
        wave.splits.add(new Split("twa_cardiff", "Cardiff", 51.48, -3.18));
        wave.splits.add(new Split("twa_bristol", "Bristol", 51.45, -2.59));
        wave.playlist.add(new Song("Harbour Lights", "The Tides", 210));
        wave.playlist.add(new Song("Morning Run", "Coastline", 185));
        wave.playlist.add(new Song("Blue Horizon", "Marina Bay", 240));
        wave.playlist.add(new Song("Sandcastles", "June Parade", 200));
        Station gold = new Station("twagold", "Wave Gold", "radio", "twa", "WAVE", "Classic hits all day", false);
        gold.splits.add(new Split("twagold", "Wave Gold", 51.62, -3.94));
        gold.playlist.add(new Song("Golden Years", "Silver Street", 230));
        gold.playlist.add(new Song("Evergreen", "The Oaks", 195));
        Station chill = new Station("twachill", "Wave Chill", "radio", "twa", "WAVE", "Relax with the Wave", true);
        chill.splits.add(new Split("twachill", "Wave Chill", 51.62, -3.94));
        chill.playlist.add(new Song("Slow Tide", "Lowlands", 260));
        Station boxset = new Station("twastories", "Wave Stories", "box set", "twa", "WAVE", "Stories from the coast", false);
        boxset.splits.add(new Split("twastories", "Wave Stories", 51.62, -3.94));
        Station city = new Station("cityfm", "City FM", "radio", "cty", "CITY", "The sound of the city", false);
        city.splits.add(new Split("cityfm", "City FM", 51.50, -0.12));
        city.playlist.add(new Song("Neon Nights", "Metro Club", 215));
        wave.featured = gold.featured = chill.featured = true;
        stations.add(wave); stations.add(gold); stations.add(chill); stations.add(boxset); stations.add(city);

        Show podcast = new Show(501, "podcast", "Coastal Conversations", "Talk from the seaside", "twa", "twa", "WAVE", false, true);
        podcast.episodes.add(new Episode(9001, "Lighthouse keepers", "2026-11-02 08:00:00", 1800, false));
        podcast.episodes.add(new Episode(9002, "Surf schools", "2026-11-09 08:00:00", 1750, false));
        podcast.episodes.add(new Episode(9003, "Harbour history", "2026-11-16 08:00:00", 2100, true));
        Show again = new Show(601, "listenagain", "Wave Breakfast", "The breakfast show", "twa", "twa", "WAVE", false, false);
        again.episodes.add(new Episode(9101, "Wave Breakfast Monday", "2026-12-07 06:00:00", 10800, false));
        again.episodes.add(new Episode(9102, "Wave Breakfast Tuesday", "2026-12-08 06:00:00", 10800, false));
        Show stories = new Show(701, "boxset", "Tales of the Gower", "A box set of coastal tales", "twastories", "twa", "WAVE", true, true);
        stories.episodes.add(new Episode(9201, "The smugglers", "2026-10-01 12:00:00", 1500, true));
        Show cityPod = new Show(502, "podcast", "City Beats", "Music from the city", "cityfm", "cty", "CITY", false, false);
        cityPod.episodes.add(new Episode(9301, "Underground sounds", "2026-11-20 18:00:00", 1600, false));
        Show night = new Show(702, "boxset", "Midnight Tales", "Ghost stories for grown-ups", "twa", "twa", "WAVE", false, false);
        night.adultsOnly = true;
        night.episodes.add(new Episode(9202, "The drowned bell", "2026-10-31 23:00:00", 1400, false));
        shows.add(podcast); shows.add(again); shows.add(stories); shows.add(cityPod); shows.add(night);

        long now = System.currentTimeMillis(), hour = 3600000L, day = 24 * hour;
        videoEvents.add(new VideoEvent(801, "Live from the Harbour", "livestream", "twa", now - hour, now + 2 * hour, now - hour / 6, now + hour, true));
        videoEvents.add(new VideoEvent(802, "Beach Session", "livestream", "twa", now + 2 * day, now + 2 * day + 2 * hour, now + 2 * day, now + 2 * day + 2 * hour, false));
        videoEvents.add(new VideoEvent(803, "Summer Concert", "onDemand", "twa", now - 10 * day, now + 20 * day, now - 10 * day, now - 10 * day + 2 * hour, false));

        Account account = new Account("1001", "listener@example.com", "radio123");
        accountsByEmail.put(account.email, account);
        knownIps.put("203.0.113.10", new double[]{51.47, -3.20});
        knownIps.put("127.0.0.1", new double[]{51.45, -2.59}); // requests come from here: the listener's public address, in Bristol
    }

    // ---------------------------------------------------------------- life cycle

    public ListenApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        welredor.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        welredor.close();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String searchUrl() { return baseUrl() + "search/"; }

    public String subscriptionsUrl() { return baseUrl() + "subscriptions"; }

    public String languagesUrl() { return baseUrl() + "languages"; }

    public String videoEventsUrl() { return baseUrl() + "videoEvents"; }

    /** The config's apmBrandBlocksUrl: the app puts the brand code in place of #BRAND_CODE#. */
    public String brandBlocksUrl() { return baseUrl() + "blocks/#BRAND_CODE#"; }

    /** Sets an account's premium state, as a purchase made elsewhere would. */
    public synchronized void setPremiumState(String email, String state, boolean trialUsed) {
        accountsByEmail.get(email).premiumState = state;
        accountsByEmail.get(email).trialUsed = trialUsed;
    }

    // ---------------------------------------------------------------- dispatch

    /**
     * The startup config's sections naming this server (read through
     * ListenMainApplication.configValue and the config feed's "all" section): a run's config
     * server puts them in its config XML.
     */
    public String appConfigElement(String appId) {
        // an aggregator's default station is one of a single area, so that brand show lists aren't narrowed to an area
        return "<" + appId + " deepLinkDefaultStation=\"" + (aggregator ? "twagold" : "twa") + "\" regionCode=\"GB\" sourcepointEnabled=\"true\" sourcepointAccountId=\"1001\" sourcepointSiteName=\"app.thewave\""
                + " welredorEnabled=\"true\" revenueCatApiKeyLive=\"standin_no_account\"/>\n"
                + "<welredor workspaceId=\"" + WelredorServer.WORKSPACE_ID + "\" workspaceApiKey=\"" + WelredorServer.WORKSPACE_API_KEY + "\"/>\n"
                + "<all apiSslUrl=\"" + baseUrl() + "\" searchUrl=\"" + searchUrl() + "\" subscriptionsUrl=\"" + subscriptionsUrl()
                + "\" languagesUrl=\"" + languagesUrl() + "\" videoEventsUrl=\"" + videoEventsUrl() + "\" videoEventsEnabled=\"true\" searchEnabled=\"true\" searchShowsEnabled=\"true\" serendipityEnabled=\"true"
                + "\" hiddenWebViewLoginUrl=\"" + baseUrl() + "web/account" + "\" supportGuideUrl=\"" + baseUrl() + "web/support-guide" + "\" apmBrandBlocksUrl=\"" + brandBlocksUrl() + "\" initRetryCount=\"3\" premiumPromptFirstDisplay=\"5\" premiumPromptLapsedDisplay=\"3\""
                + " rateUsesUntilPrompt=\"1\" rateDaysBeforeReminding=\"7\" rateTestMode=\"false\"/>";
    }

    /** Answers one request; a server that stands in for the other hosts may hand it requests too. */
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String[] seg = path.substring(1).split("/");
            Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            synchronized (this) {
                switch (seg[0]) {
                    case "init": init(ex, seg); return;
                    case "login": login(ex); return;
                    case "register": register(ex); return;
                    case "verify": xml(ex, 200, "<verify><account>" + accountsByEmail.containsKey(decode(seg[3])) + "</account></verify>"); return;
                    case "logout": logout(ex, seg); return;
                    case "reset": xml(ex, 200, accountsByEmail.containsKey(decode(seg[3])) ? "<reset message=\"We have sent you an email\"/>" : "<error message=\"Account not found\"/>"); return;
                    case "settings": xml(ex, 200, "<settings message=\"Settings saved\"/>"); return;
                    case "stationlist": json(ex, stationList(seg.length > 1 ? seg[1] : null, q)); return;
                    case "nowplaying": nowPlaying(ex, seg[1]); return;
                    case "playlist": json(ex, playlist(q)); return;
                    case "latestEvents": json(ex, latestEvents(first(q, "StationCode"))); return;
                    case "nearbyStations": json(ex, nearby(seg[1], q, ex.getRemoteAddress().getAddress().getHostAddress())); return;
                    case "shows": json(ex, showList(q)); return;
                    case "audibles": json(ex, audibles(q)); return;
                    case "search": json(ex, search(q)); return;
                    case "premium": json(ex, premiumInfo(seg[2])); return;
                    case "premiumStatusForUser": premiumStatus(ex); return;
                    case "subscriptions": subscriptions(ex, method, q); return;
                    case "languages": json(ex, languages()); return;
                    case "videoEvents": json(ex, videoEvents(q)); return;
                    case "web": send(ex, 200, "text/html", "<html><body>" + seg[1] + (user(ex) == null ? "" : ": " + user(ex).email) + "</body></html>"); return;
                    case "instream": instream(ex, seg); return;
                    case "blocks": json(ex, blocks(seg.length > 1 ? seg[1] : null)); return;
                    default: send(ex, 404, "text/plain", "Not found: " + path);
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", "Bad request: " + e);
        }
    }

    // ---------------------------------------------------------------- init, login, accounts

    /**
     * init/{udid}/{appId}/{lat,lng}/{permission}/{advertisingId}[/{fingerprint,linkId}]/{carrier}:
     * the token's user, unless the app signing out puts user -1 where the permission goes.
     */
    private void init(HttpExchange ex, String[] seg) throws IOException {
        String app = seg[2].replace("_and", "");
        Account user = "-1".equals(seg[4]) ? null : user(ex);
        if (initFailures > 0) {
            initFailures--;
            send(ex, 503, "text/plain", "Service unavailable");
            return;
        }
        xml(ex, 200, initError != null ? "<error message=\"" + initError + "\"/>" : initXml(app, user, null));
    }

    private String initXml(String app, Account user, String message) {
        StringBuilder b = new StringBuilder("<init").append(message == null ? "" : " message=\"" + message + "\"").append(">");
        b.append("<userID>").append(user == null ? "-1" : user.userId).append("</userID>");
        b.append("<settings><hqOptions>yes</hqOptions><shouldNag>no</shouldNag><skipLogin>no</skipLogin>")
                .append("<appLoginType>").append(appLoginType).append("</appLoginType><streamParams>aw_0_req.gdpr=true</streamParams>")
                .append("<autoPlay>no</autoPlay><isPremiumEnabled>yes</isPremiumEnabled><appLanguage>en</appLanguage>")
                .append("<audioPreviewLength>30</audioPreviewLength><appType>").append(aggregator ? "aggregator" : "radio").append("</appType>")
                .append("<appRateMeTitle>Enjoying The Wave?</appRateMeTitle><appRateMeMessage>Tell others in a review</appRateMeMessage>")
                .append("<appRateMeYes>Rate now</appRateMeYes><appRateMeNo>No thanks</appRateMeNo><appRateMeLater>Later</appRateMeLater>")
                .append("<adswizzinstallid>wave-install</adswizzinstallid><playerid>wave-player</playerid><gdpr>yes</gdpr>")
                .append("<podcasts new=\"").append(countShows(app, "podcast")).append("\"/></settings>");
        b.append("<DFPAndroidId>/ads/wave/interstitial</DFPAndroidId><AndroidBannerAdId>/ads/wave/banner</AndroidBannerAdId>");
        b.append("<brand><code>").append(app.equals("twa") ? "WAVE" : app.toUpperCase(Locale.ROOT)).append("</code><name>The Wave</name>")
                .append("<color>#0077BE</color><isPremiumEnabled>yes</isPremiumEnabled>")
                .append("<termsUrl>").append(baseUrl()).append("web/terms</termsUrl><privacyUrl>").append(baseUrl()).append("web/privacy</privacyUrl></brand>");
        b.append("<stations>");
        for (Station s : stations) {
            if (!aggregator && !s.app.equals(app)) continue;
            for (int i = 0; i < s.splits.size(); i++) {
                Split sp = s.splits.get(i);
                b.append(i == 0 ? "<station" : "<split").append(" id=\"").append(sp.id).append("\" name=\"").append(sp.name)
                        .append("\" app=\"").append(s.app).append("\" description=\"").append(s.description)
                        .append("\" color=\"#0077BE\" lat=\"").append(sp.lat).append("\" lng=\"").append(sp.lon)
                        .append("\" highQualityStreamUrl=\"").append(streamBase()).append(sp.id).append("/hq\"")
                        .append(" lowQualityStreamUrl=\"").append(streamBase()).append(sp.id).append("/lq\"")
                        .append(" premium=\"").append(s.premiumOnly ? "yes" : "no").append("\" stationFeatured=\"").append(s.featured ? 1 : 0).append("\"/>");
            }
        }
        return b.append("</stations></init>").toString();
    }

    private String streamBase() {
        return streamBaseUrl != null ? streamBaseUrl : baseUrl() + "stream/";
    }

    private int countShows(String app, String type) {
        int n = 0;
        for (Show s : shows) if (s.app.equals(app) && s.type.equals(type)) n++;
        return n;
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, List<String>> form = query(body(ex));
        Account a = accountsByEmail.get(first(form, "email"));
        if (a == null || !a.password.equals(first(form, "password"))) {
            xml(ex, 200, "<error message=\"Your email or password is incorrect\"/>");
            return;
        }
        signIn(ex, a);
        xml(ex, 200, initXml(String.valueOf(first(form, "appid")).replace("_and", ""), a, null));
    }

    private void register(HttpExchange ex) throws IOException {
        Map<String, List<String>> form = query(body(ex));
        String email = first(form, "email"), password = first(form, "password");
        if (email == null || password == null || accountsByEmail.containsKey(email)) {
            xml(ex, 200, "<error message=\"" + (email == null || password == null ? "Email and password are needed" : "An account with this email already exists") + "\"/>");
            return;
        }
        Account a = new Account(String.valueOf(nextUserId++), email, password);
        accountsByEmail.put(email, a);
        signIn(ex, a);
        xml(ex, 200, initXml(String.valueOf(first(form, "appid")).replace("_and", ""), a, null));
    }

    private void signIn(HttpExchange ex, Account a) {
        String token = "Bearer " + UUID.randomUUID();
        accountsByToken.put(token, a);
        ex.getResponseHeaders().add("X-Authorization", token);
        ex.getResponseHeaders().add("X-Authorization-Expiry", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
    }

    /** logout/{udid}/{appId}/{userId}: every token of that user stops working. */
    private void logout(HttpExchange ex, String[] seg) throws IOException {
        String userId = seg.length > 3 ? seg[3] : null;
        accountsByToken.values().removeIf(a -> a.userId.equals(userId));
        xml(ex, 200, "<logout message=\"You have been signed out\"/>");
    }

    private Account user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth == null ? null : accountsByToken.get(auth);
    }

    // ---------------------------------------------------------------- stations

    /** stationlist[/{region}]?StationCode=&AppCode=&StationType[]=&include=stationRelated,brand */
    private JsonArray stationList(String region, Map<String, List<String>> q) {
        String code = first(q, "StationCode"), app = first(q, "AppCode");
        List<String> types = q.get("StationType[]");
        String include = String.valueOf(first(q, "include"));
        List<Station> found = new ArrayList<>();
        for (Station s : stations) {
            if (unlisted.contains(s.code)) continue;
            if (code != null && !s.code.equalsIgnoreCase(code)) continue;
            if (app != null && !aggregator && !s.app.equalsIgnoreCase(app)) continue;
            if (types != null && !types.contains(s.type)) continue;
            found.add(s);
        }
        if ("az".equals(first(q, "_o"))) found.sort(Comparator.comparing(s -> s.name.toLowerCase(Locale.ROOT)));
        JsonArray out = new JsonArray();
        for (Station s : found) {
            JsonObject o = stationJson(s, include.contains("brand"));
            if (include.contains("stationRelated")) {
                JsonArray related = new JsonArray();
                for (Station r : stations) if (r != s && r.brand.equals(s.brand)) related.add(stationJson(r, false));
                o.add("stationRelated", related);
            }
            out.add(o);
        }
        return out;
    }

    private JsonObject stationJson(Station s, boolean brand) {
        JsonObject o = new JsonObject();
        o.addProperty("stationCode", s.code);
        o.addProperty("stationName", s.name);
        o.addProperty("stationType", s.type);
        o.addProperty("stationStrapline", s.description);
        o.addProperty("stationBrandCode", s.brand);
        o.addProperty("stationAppId", s.app.hashCode() & 0xffff);
        o.addProperty("stationId", stations.indexOf(s) + 1);
        o.addProperty("hasSchedule", s.playlist.isEmpty() ? 0 : 1);
        o.addProperty("stationPlaylistUrl", baseUrl() + "web/" + s.code + "-playlist");
        o.addProperty("stationScheduleURL", baseUrl() + "web/" + s.code + "-schedule");
        o.addProperty("stationStudioEmail", "studio@" + s.code + ".example");
        o.addProperty("stationBrandColour", "#0077BE");
        o.addProperty("premiumEnabled", 1);
        o.addProperty("premiumOnlyStation", s.premiumOnly ? 1 : 0);
        if (brand) {
            JsonObject b = new JsonObject();
            b.addProperty("BrandCode", s.brand);
            b.addProperty("BrandName", s.brand.equals("WAVE") ? "The Wave" : s.name);
            o.add("brand", b);
        }
        Playing p = playing(s, System.currentTimeMillis());
        if (p != null) {
            JsonObject np = new JsonObject();
            np.addProperty("nowPlayingTrack", p.song.title);
            np.addProperty("nowPlayingArtist", p.song.artist);
            np.addProperty("nowPlayingDuration", p.song.seconds);
            np.addProperty("nowPlayingTime", format(p.start, "yyyy-MM-dd HH:mm:ss"));
            o.add("stationNowPlaying", np);
        }
        JsonObject onAir = new JsonObject();
        onAir.addProperty("episodeTitle", s.name + " Non-stop");
        onAir.addProperty("episodeDescription", s.description);
        onAir.addProperty("episodeStart", format(System.currentTimeMillis() / 3600000L * 3600000L, "yyyy-MM-dd HH:mm:ss"));
        onAir.addProperty("episodeDuration", 3600);
        o.add("stationOnAir", onAir);
        return o;
    }

    private Station station(String code) {
        for (Station s : stations) {
            if (s.code.equalsIgnoreCase(code)) return s;
            for (Split sp : s.splits) if (sp.id.equalsIgnoreCase(code)) return s;
        }
        return null;
    }

    static final class Playing {
        final Song song;
        final long start;
        final int index;
        Playing(Song song, long start, int index) { this.song = song; this.start = start; this.index = index; }
    }

    /** The playlist loops from the epoch, so the song at a time follows from the durations. */
    private Playing playing(Station s, long atMillis) {
        if (s == null || s.playlist.isEmpty()) return null;
        long total = 0;
        for (Song song : s.playlist) total += song.seconds * 1000L;
        long loopStart = atMillis - (atMillis % total);
        long t = loopStart;
        for (int i = 0; ; i = (i + 1) % s.playlist.size()) {
            Song song = s.playlist.get(i);
            if (t + song.seconds * 1000L > atMillis) return new Playing(song, t, i);
            t += song.seconds * 1000L;
        }
    }

    private void nowPlaying(HttpExchange ex, String code) throws IOException {
        Station s = station(code);
        if (s == null) {
            send(ex, 404, "application/json", "{}");
            return;
        }
        Playing p = playing(s, System.currentTimeMillis());
        JsonObject o = new JsonObject();
        if (p != null) {
            o.addProperty("EventId", p.start / 1000 % 100000000 + p.index);
            o.addProperty("TrackTitle", p.song.title);
            o.addProperty("ArtistName", p.song.artist);
            o.addProperty("eventStart", format(p.start, "yyyy-MM-dd HH:mm:ss"));
            o.addProperty("eventFinish", format(p.start + p.song.seconds * 1000L, "yyyy-MM-dd HH:mm:ss"));
        }
        json(ex, o);
    }

    /**
     * playlist?StationCode=&from=(epoch seconds)&_pp= : the station's songs since then (the last
     * hour by default), newest first. playlist?ScheduleId= : the songs played during that
     * listen-again episode on its station.
     */
    private JsonArray playlist(Map<String, List<String>> q) {
        Station s = station(first(q, "StationCode"));
        long to = System.currentTimeMillis();
        long from = to - 3600000L;
        try {
            if (first(q, "from") != null) from = Long.parseLong(first(q, "from")) * 1000L;
        } catch (NumberFormatException ignored) {
        }
        if (first(q, "ScheduleId") != null) {
            int id = Integer.parseInt(first(q, "ScheduleId"));
            for (Show show : shows) {
                for (Episode e : show.episodes) {
                    if (e.id == id && show.type.equals("listenagain")) {
                        s = station(show.stationCode);
                        from = parse(e.publishedAt);
                        to = from + e.duration * 1000L;
                    }
                }
            }
        }
        int max = first(q, "_pp") == null ? 20 : Integer.parseInt(first(q, "_pp"));
        List<Playing> played = new ArrayList<>();
        Playing p = playing(s, to - 1);
        while (p != null && p.start + p.song.seconds * 1000L > from && played.size() < max) {
            played.add(p);
            p = playing(s, p.start - 1);
        }
        JsonArray out = new JsonArray();
        for (Playing each : played) {
            JsonObject o = new JsonObject();
            o.addProperty("nowPlayingTrack", each.song.title);
            o.addProperty("nowPlayingArtist", each.song.artist);
            o.addProperty("nowPlayingDuration", each.song.seconds);
            o.addProperty("nowPlayingTime", format(each.start, "yyyy-MM-dd HH:mm:ss"));
            out.add(o);
        }
        return out;
    }

    private static long parse(String time) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
            return f.parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(time);
        }
    }

    private JsonArray latestEvents(String code) {
        JsonArray out = new JsonArray();
        Station s = station(code);
        Playing p = playing(s, System.currentTimeMillis());
        for (int i = 0; p != null && i < 5; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("track", p.song.title);
            o.addProperty("artist", p.song.artist);
            o.addProperty("time", p.start);
            out.add(o);
            p = playing(s, p.start - 1);
        }
        return out;
    }

    /** The station's areas, nearest first, from coordinates[lat]/[lon], a known userIp or else the request's own address. */
    private JsonArray nearby(String code, Map<String, List<String>> q, String from) {
        double[] at;
        if (first(q, "userIp") != null) {
            at = knownIps.get(first(q, "userIp"));
        } else if (first(q, "coordinates[lat]") == null) {
            at = knownIps.get(from);
        } else {
            at = new double[]{Double.parseDouble(first(q, "coordinates[lat]")), Double.parseDouble(first(q, "coordinates[lon]"))};
        }
        JsonArray out = new JsonArray();
        Station s = station(code);
        if (s == null || at == null) return out;
        List<Split> areas = new ArrayList<>(s.splits.subList(1, s.splits.size()));
        areas.sort(Comparator.comparingDouble(sp -> distanceKm(at[0], at[1], sp.lat, sp.lon)));
        for (Split sp : areas) out.add(sp.id);
        return out;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- shows and episodes

    /** shows?AppCode= | RegionCode=&latest=true | BrandCode=, with premium=1 listing premium-only shows. */
    private JsonArray showList(Map<String, List<String>> q) {
        String app = first(q, "AppCode"), brand = first(q, "BrandCode");
        boolean premium = "1".equals(first(q, "premium_user"));
        JsonArray out = new JsonArray();
        for (Show s : shows) {
            if (app != null && !s.app.equalsIgnoreCase(app)) continue;
            if (brand != null && !s.brand.equalsIgnoreCase(brand)) continue;
            if (s.premiumOnly && !premium && !"1".equals(first(q, "premium"))) continue;
            out.add(showJson(s));
        }
        return out;
    }

    private JsonObject showJson(Show s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(s.id));
        o.addProperty("title", s.title);
        o.addProperty("type", s.type);
        o.addProperty("is_premium_only", s.premiumOnly);
        o.addProperty("is_featured", s.featured);
        o.addProperty("num_audibles", s.episodes.size());
        String latest = null;
        for (Episode e : s.episodes) if (latest == null || e.publishedAt.compareTo(latest) > 0) latest = e.publishedAt;
        o.addProperty("last_episode_published_at", latest);
        JsonObject detail = new JsonObject();
        if (s.type.equals("podcast")) {
            detail.addProperty("PodcastChannelId", s.id);
            detail.addProperty("PodcastChannelTitle", s.title);
            detail.addProperty("PodcastChannelDescription", s.description);
            detail.addProperty("StationCode", s.stationCode);
            detail.addProperty("PodcastChannelFeatured", s.featured ? 1 : 0);
            detail.addProperty("PodcastChannelEpisodeType", "episodic");
            o.add("podcast", detail);
        } else if (s.type.equals("boxset")) {
            detail.addProperty("BoxSetId", s.id);
            detail.addProperty("BoxSetTitle", s.title);
            detail.addProperty("BoxSetDescription", s.description);
            detail.addProperty("BoxSetAdultsOnly", s.adultsOnly);
            detail.addProperty("StationCode", s.stationCode);
            o.add("boxset", detail);
        } else {
            detail.addProperty("ShowId", s.id);
            detail.addProperty("ShowTitle", s.title);
            detail.addProperty("ShowDescription", s.description);
            detail.addProperty("StationCode", s.stationCode);
            o.add("listenagain_show", detail);
        }
        return o;
    }

    /**
     * audibles?RegionCode=&type=podcast_episode|listenagain|boxset_episode and the show filter
     * (podcast_episode.PodcastChannelId, listenagain.ShowId, boxset_episode.BoxSetId; with [] repeated for several shows), paged by _p/_pp.
     */
    private JsonArray audibles(Map<String, List<String>> q) {
        List<String> types = q.get("type");
        String[][] filters = {{"podcast_episode.PodcastChannelId", "podcast"}, {"listenagain.ShowId", "listenagain"}, {"boxset_episode.BoxSetId", "boxset"}};
        List<JsonObject> found = new ArrayList<>();
        for (Show s : shows) {
            String episodeType = episodeType(s.type);
            if (types != null && !types.contains(episodeType)) continue;
            boolean match = true;
            for (String[] f : filters) {
                String id = first(q, f[0]);
                if (id != null && (!s.type.equals(f[1]) || !id.equals(String.valueOf(s.id)))) match = false;
            }
            // Several shows at once (the subscriptions page): key[]=id repeated, each show matched by its own type's list.
            boolean listed = false, inList = false;
            for (String[] f : filters) {
                List<String> ids = q.get(f[0] + "[]");
                if (ids == null) continue;
                listed = true;
                inList |= s.type.equals(f[1]) && ids.contains(String.valueOf(s.id));
            }
            if (listed && !inList) match = false;
            if (!match) continue;
            for (Episode e : s.episodes) found.add(audibleJson(s, e));
        }
        found.sort((a, b) -> b.get("published_at").getAsString().compareTo(a.get("published_at").getAsString()));
        int page = first(q, "_p") == null ? 1 : Integer.parseInt(first(q, "_p"));
        int size = first(q, "_pp") == null ? 20 : Integer.parseInt(first(q, "_pp"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) out.add(found.get(i));
        return out;
    }

    private static String episodeType(String showType) {
        return showType.equals("podcast") ? "podcast_episode" : showType.equals("boxset") ? "boxset_episode" : "listenagain";
    }

    private JsonObject audibleJson(Show s, Episode e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(e.id));
        o.addProperty("title", e.title);
        o.addProperty("type", episodeType(s.type));
        o.addProperty("published_at", e.publishedAt);
        o.addProperty("duration", e.duration);
        o.addProperty("is_premium_only", e.premiumOnly);
        JsonObject detail = new JsonObject();
        if (s.type.equals("podcast")) {
            detail.addProperty("PodcastId", e.id);
            detail.addProperty("PodcastChannelId", s.id);
            detail.addProperty("PodcastTitle", e.title);
            detail.addProperty("PodcastExtMediaUrl", baseUrl() + "media/" + e.id + ".mp3");
            detail.addProperty("PodcastStationCode", s.stationCode);
            detail.addProperty("published_at", e.publishedAt);
            o.add("podcast_episode", detail);
        } else if (s.type.equals("boxset")) {
            detail.addProperty("BoxSetEpisodeId", e.id);
            detail.addProperty("BoxSetId", s.id);
            detail.addProperty("BoxSetEpisodeTitle", e.title);
            detail.addProperty("BoxSetEpisodeMediaUrl", baseUrl() + "media/" + e.id + ".mp3");
            detail.addProperty("BoxSetEpisodeStationCode", s.stationCode);
            o.add("boxset_episode", detail);
        } else {
            detail.addProperty("ShowId", s.id);
            detail.addProperty("ScheduleId", e.id);
            detail.addProperty("ScheduleTitle", e.title);
            detail.addProperty("ScheduleStationCode", s.stationCode);
            detail.addProperty("mediaUrl", baseUrl() + "media/" + e.id + ".mp3");
            o.add("listenagain", detail);
        }
        return o;
    }

    // ---------------------------------------------------------------- search

    /** search/{region}?entity_type=..(repeated)&query=&premium=&_pp=&_p= : names containing every query word. */
    private JsonObject search(Map<String, List<String>> q) {
        List<String> types = q.get("entity_type");
        String query = String.valueOf(first(q, "query")).toLowerCase(Locale.ROOT).trim();
        String app = first(q, "app_code");
        boolean premium = "1".equals(first(q, "premium"));
        List<JsonObject> results = new ArrayList<>();
        if (types == null || types.contains("station")) {
            for (Station s : stations) {
                if ((s.premiumOnly && !premium) || !matches(s.name + " " + s.description, query)) continue;
                results.add(result(String.valueOf(stations.indexOf(s) + 1), "station", s.name, s.code, null));
            }
        }
        for (Show s : shows) {
            if (app != null && !s.app.equalsIgnoreCase(app)) continue;
            String showType = s.type.equals("listenagain") ? "listenagain_show" : s.type;
            if ((types == null || types.contains(showType)) && !(s.premiumOnly && !premium) && matches(s.title + " " + s.description, query)) {
                results.add(result(String.valueOf(s.id), showType, s.title, s.stationCode, null));
            }
            String episodeType = episodeType(s.type);
            if (types == null || types.contains(episodeType)) {
                for (Episode e : s.episodes) {
                    if ((e.premiumOnly && !premium) || !matches(e.title + " " + s.title, query)) continue;
                    results.add(result(String.valueOf(e.id), episodeType, e.title, s.stationCode, audibleJson(s, e)));
                }
            }
        }
        int size = first(q, "_pp") == null ? 20 : Integer.parseInt(first(q, "_pp"));
        int current = first(q, "_p") == null ? 1 : Integer.parseInt(first(q, "_p"));
        JsonArray page = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(results.size(), current * size); i++) page.add(results.get(i));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current", current);
        pagination.addProperty("size", size);
        pagination.addProperty("totalResults", results.size());
        pagination.addProperty("totalPages", (results.size() + size - 1) / size);
        JsonObject meta = new JsonObject();
        meta.addProperty("requestId", UUID.randomUUID().toString());
        meta.add("page", pagination);
        JsonObject out = new JsonObject();
        out.add("meta", meta);
        out.add("results", page);
        return out;
    }

    private static boolean matches(String text, String query) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : query.split("\\s+")) if (!lower.contains(word)) return false;
        return true;
    }

    private JsonObject result(String id, String type, String name, String stationCode, JsonObject resource) {
        JsonObject o = new JsonObject();
        o.addProperty("id", type + "-" + id);
        o.addProperty("entity_id", id);
        o.addProperty("entity_type", type);
        o.addProperty("name", name);
        JsonArray codes = new JsonArray();
        if (stationCode != null) codes.add(stationCode);
        o.add("station_codes", codes);
        if (resource != null) o.add("resource", resource);
        return o;
    }

    /** Adds a show subscription to an account, as one made on another device would be held. */
    public synchronized void subscribe(String email, int showId) {
        Show show = shows.stream().filter(s -> s.id == showId).findFirst().get();
        JsonObject meta = new JsonObject();
        meta.addProperty("entity_id", showId);
        meta.addProperty("entity_type", show.type.equals("listenagain") ? "listenagain_show" : show.type);
        JsonArray metadata = new JsonArray();
        metadata.add(meta);
        String now = format(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        JsonObject sub = new JsonObject();
        sub.addProperty("id", nextSubscriptionId++);
        sub.addProperty("type", "subscribe");
        sub.add("entity_metadata", metadata);
        sub.addProperty("created_at", now);
        sub.addProperty("updated_at", now);
        accountsByEmail.get(email).subscriptions.add(sub);
    }

    // ---------------------------------------------------------------- premium and subscriptions

    private JsonObject premiumInfo(String app) {
        JsonObject o = new JsonObject();
        o.addProperty("PremiumId", app.hashCode() & 0xffff);
        o.addProperty("PremiumHeader", "Go Premium");
        o.addProperty("PremiumHeaderGeneric", "Go Premium");
        o.addProperty("PremiumHeaderStations", "Premium-only stations");
        o.addProperty("PremiumHeaderShows", "Box sets and premium shows");
        o.addProperty("PremiumHeaderSkips", "Unlimited skips");
        o.addProperty("PremiumBenefit1", "No adverts");
        o.addProperty("PremiumBenefit2", "Premium-only stations");
        o.addProperty("PremiumBenefit3", "Box sets");
        o.addProperty("PremiumBenefit4", "Unlimited skips");
        o.addProperty("PremiumBenefit5", "Higher quality streams");
        o.addProperty("PremiumPrice", "3.99 a month");
        o.addProperty("PremiumButtonTrial", "Start free trial");
        o.addProperty("PremiumButtonActivate", "Subscribe");
        o.addProperty("PremiumButtonDismiss", "Not now");
        o.addProperty("PremiumFooter", "Cancel at any time");
        return o;
    }

    private void premiumStatus(HttpExchange ex) throws IOException {
        Account a = user(ex);
        if (a == null) {
            send(ex, 401, "application/json", "{\"error\":\"not signed in\"}");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("state", a.premiumState);
        o.addProperty("trial_used", a.trialUsed);
        o.add("payment_source", com.google.gson.JsonNull.INSTANCE);
        o.add("expires_at", com.google.gson.JsonNull.INSTANCE);
        json(ex, o);
    }

    /** GET ?type= lists the user's subscriptions of a type; POST adds one; DELETE ?id= removes it. */
    private void subscriptions(HttpExchange ex, String method, Map<String, List<String>> q) throws IOException {
        Account a = user(ex);
        if (a == null) {
            send(ex, 401, "application/json", "{\"error\":\"not signed in\"}");
            return;
        }
        if (method.equals("POST")) {
            JsonObject sub = gson.fromJson(body(ex), JsonObject.class);
            for (JsonObject existing : a.subscriptions) {
                if (existing.get("type").equals(sub.get("type")) && entities(existing).equals(entities(sub))) {
                    if (sub.has("value")) existing.add("value", sub.get("value")); // a listening position moves on
                    json(ex, existing);
                    return;
                }
            }
            String now = format(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sub.addProperty("id", nextSubscriptionId++);
            sub.addProperty("created_at", now);
            sub.addProperty("updated_at", now);
            for (JsonElement m : sub.getAsJsonArray("entity_metadata")) {
                JsonObject meta = m.getAsJsonObject();
                JsonObject data = episodeById(meta.get("entity_id").getAsInt());
                if (data != null) meta.add("data", data);
            }
            a.subscriptions.add(sub);
            json(ex, sub);
        } else if (method.equals("DELETE")) {
            String id = first(q, "id");
            boolean removed = a.subscriptions.removeIf(s -> s.get("id").getAsString().equals(id));
            send(ex, removed ? 200 : 404, "application/json", "{}");
        } else {
            String type = first(q, "type");
            JsonArray data = new JsonArray();
            for (JsonObject s : a.subscriptions) if (type == null || type.equals(s.get("type").getAsString())) data.add(s);
            JsonObject out = new JsonObject();
            out.add("data", data);
            json(ex, out);
        }
    }

    /** The ids a subscription is for (the stored copy also carries each entity's data). */
    private static String entities(JsonObject sub) {
        StringBuilder ids = new StringBuilder();
        for (JsonElement m : sub.getAsJsonArray("entity_metadata")) ids.append(m.getAsJsonObject().get("entity_id")).append(',');
        return ids.toString();
    }

    private JsonObject episodeById(int id) {
        for (Show s : shows) for (Episode e : s.episodes) if (e.id == id) return audibleJson(s, e);
        return null;
    }

    /** videoEvents?appCode=&_o=upcoming&_pp= : the app's events not yet over, soonest first. */
    private JsonObject videoEvents(Map<String, List<String>> q) {
        String app = first(q, "appCode");
        long now = System.currentTimeMillis();
        List<VideoEvent> found = new ArrayList<>();
        for (VideoEvent e : videoEvents) if ((app == null || e.app.equalsIgnoreCase(app)) && e.endAt > now) found.add(e);
        if ("upcoming".equals(first(q, "_o"))) found.sort(Comparator.comparingLong(e -> e.startAt));
        int max = first(q, "_pp") == null ? 20 : Integer.parseInt(first(q, "_pp"));
        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        JsonArray items = new JsonArray();
        for (VideoEvent e : found.subList(0, Math.min(max, found.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.id);
            o.addProperty("title", e.title);
            o.addProperty("eventType", e.eventType);
            o.addProperty("status", "published");
            o.addProperty("startAt", format(e.startAt, pattern));
            o.addProperty("endAt", format(e.endAt, pattern));
            o.addProperty("liveStartAt", format(e.liveStartAt, pattern));
            o.addProperty("liveEndAt", format(e.liveEndAt, pattern));
            o.addProperty("isFeaturedEvent", e.featured);
            o.addProperty("description", e.title + ", streamed by The Wave");
            o.addProperty("highlightColour", e.eventType.equals("livestream") ? "#D7263D" : "#0077BE");
            o.addProperty("isLivePopupEnabled", true);
            o.addProperty("livePopupTitle", "Thanks for watching " + e.title);
            o.addProperty("livePopupButtonText", "More events");
            VideoEvent after = null; // the app's next event: the popup's button links to it
            for (VideoEvent n : videoEvents) if (n.app.equals(e.app) && n.startAt > e.startAt && (after == null || n.startAt < after.startAt)) after = n;
            o.addProperty("livePopupDescription", after == null ? "See you next time" : "Next: " + after.title);
            o.addProperty("livePopupButtonUrl", e.app + "app://" + (after == null ? "home" : "event/" + after.id));
            JsonArray streams = new JsonArray();
            JsonArray videos = new JsonArray();
            if (e.eventType.equals("livestream")) {
                JsonObject stream = new JsonObject();
                stream.addProperty("id", e.id * 10);
                stream.addProperty("eventId", e.id);
                stream.addProperty("name", e.title);
                stream.addProperty("broadcasting", now > e.liveStartAt && now < e.liveEndAt);
                stream.add("assets", assets("live/" + e.id + ".m3u8"));
                streams.add(stream);
            } else {
                JsonObject video = new JsonObject();
                video.addProperty("videoId", "v" + e.id);
                video.addProperty("title", e.title);
                video.addProperty("duration", (int) ((e.liveEndAt - e.liveStartAt) / 1000));
                video.add("assets", assets("vod/v" + e.id + ".m3u8"));
                videos.add(video);
            }
            o.add("eventsLivestreams", streams);
            o.add("videos", videos);
            items.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("items", items);
        return out;
    }

    /** A video's assets: its HLS stream under videoBaseUrl; none while that is unset. */
    private JsonObject assets(String path) {
        if (videoBaseUrl == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("hls", videoBaseUrl + path);
        return o;
    }

    /**
     * instream/{udid}/{appId}/{area}[/{device}]/{insertionType}/{parameters}/oblenoContext={ctx}/{durationMs}:
     * the full-screen page shown over the area's station during an ad break of that length.
     */
    private void instream(HttpExchange ex, String[] seg) throws IOException {
        int n = seg.length;
        Station s = station(seg[3]);
        if (s == null || !seg[n - 2].startsWith("oblenoContext=")) {
            send(ex, 404, "text/plain", "No such station");
            return;
        }
        String html = "<html><body><h1>" + s.name + " " + seg[n - 4] + " break</h1><p>Back to " + s.name + " in "
                + Integer.parseInt(seg[n - 1]) / 1000 + " seconds</p></body></html>";
        xml(ex, 200, "<instream><fullscreenhtml><![CDATA[" + html + "]]></fullscreenhtml></instream>");
    }

    /** blocks/{brand}: the brand's promotion and recommendation blocks, newest first. */
    private JsonObject blocks(String brand) {
        String[][] all = {
                // brand, slug, title, type, status, targeting, published
                {"WAVE", "wave-summer-tickets", "Summer concert tickets", "tickets", "highlighted", "all_users", "2026-12-10 09:00:00"},
                {"WAVE", "wave-go-premium", "Listen without adverts", "offer", "highlighted", "non_premium_users", "2026-12-09 09:00:00"},
                {"WAVE", "wave-harbour-news", "Harbour festival news", "news", "published", "all_users", "2026-12-08 09:00:00"},
                {"WAVE", "wave-gower-tales", "New box set: Tales of the Gower", "audio", "published", "premium_users", "2026-12-07 09:00:00"},
                {"CITY", "city-competition", "Win a city break", "competition", "highlighted", "all_users", "2026-12-06 09:00:00"},
        };
        JsonArray data = new JsonArray();
        for (String[] b : all) {
            if (brand != null && !b[0].equalsIgnoreCase(brand)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("slug", b[1]);
            o.addProperty("title", b[2]);
            o.addProperty("type", b[3]);
            o.addProperty("status", b[4]);
            o.addProperty("targeting", b[5]);
            o.addProperty("published_at", b[6]);
            o.addProperty("is_premium_only", b[5].equals("premium_users"));
            o.addProperty("url", baseUrl() + "pages/" + b[1]);
            data.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    private JsonObject languages() {
        JsonObject strings = new JsonObject();
        strings.addProperty("home_header", "Home");
        strings.addProperty("network_error", "Please check your connection");
        strings.addProperty("login_password_error", "Your email or password is incorrect");
        strings.addProperty("main_navbar_home", "Home");
        strings.addProperty("main_navbar_stations", "Stations");
        strings.addProperty("main_navbar_shows", "Shows");
        strings.addProperty("main_navbar_my_list", "My List");
        strings.addProperty("main_navbar_podcasts", "Podcasts");
        strings.addProperty("home_featured_aod_header", "Featured podcasts");
        strings.addProperty("shows_highlighted_header", "Featured shows");
        strings.addProperty("home_shows_button", "shows");
        strings.addProperty("settings_settings_title", "Settings");
        strings.addProperty("create_account_gender_woman", "Woman");
        strings.addProperty("create_account_gender_man", "Man");
        strings.addProperty("create_account_gender_non_binary", "Non-binary");
        strings.addProperty("create_account_gender_custom", "Custom");
        // the success and video event screens
        strings.addProperty("success_reset_password_info", "We have sent you a new password");
        strings.addProperty("success_account_created_info", "Your account is ready");
        strings.addProperty("video_about", "About");
        strings.addProperty("video_more_videos", "More events");
        strings.addProperty("video_watch_live", "Watch live");
        strings.addProperty("video_watch_now", "Watch now");
        strings.addProperty("video_view_event", "View event");
        String[][] texts = {
                {"audibles_sign_in_button", "Sign in to listen"},
                {"video_expires_in", "Expires in #TIME#"}, {"video_event_live", "Live"}, {"video_livestream", "Livestream"},
                {"video_previous_livestream", "Previous livestream"}, {"time_day", " day"}, {"time_days", " days"},
                {"time_hour", " hour"}, {"time_hours", " hours"}, {"time_minute", " minute"}, {"time_minutes", " minutes"}, {"time_left", "left"},
                {"access_premium_generic_info", "Premium"},
                {"access_premium_shows_info", "Premium shows"},
                {"access_premium_stations_info", "Premium stations"},
                {"audibles_load_more_button", "Load more"},
                {"audibles_all_episodes", "All episodes"},
                {"audibles_teaser_episodes", "Latest episodes"},
                {"account_setup_terms_info", "I agree to the terms (#TERMS_URL#) and privacy policy (#PRIVACY_URL#)"},
                {"feedback_email_message", "App version #APP_VERSION#"},
                {"login_info1", "Sign in to #APP_NAME#"},
                {"login_info2", "Sign in or create a #APP_NAME# account"},
                {"premium_dialog_terms_info", "Terms (#TERMS_URL#) and privacy policy (#PRIVACY_URL#)"},
                {"rc_purchase_error", "Purchase failed (#ERROR_CODE#)"},
                {"search_all", "All"},
                {"share_station_no_show", "Listening to #HANDLE#"},
                {"video_event_share", "#EVENT_TITLE# from #BRAND_NAME# #SHUTTLE_LINK#"}
        };
        for (String[] text : texts) strings.addProperty(text[0], text[1]);
        JsonObject en = new JsonObject();
        en.addProperty("code", "en");
        en.addProperty("name", "English");
        strings.addProperty("login_password_warning", "Please enter your password");
        strings.addProperty("login_password_header", "Sign in");
        strings.addProperty("login_password_info", "Enter your #APP_NAME# password");
        strings.addProperty("login_password_label", "Password");
        strings.addProperty("login_password_sign_in_button", "Sign in");
        strings.addProperty("login_password_forgot_password_button", "Forgotten your password?");
        strings.addProperty("settings_logging_out", "Signing out");
        strings.addProperty("show_subscriptions_none", "No subscriptions yet");
        strings.addProperty("show_subscriptions_all", "All");
        strings.addProperty("sort_title", "Sort by");
        strings.addProperty("sort_activity", "New activity");
        strings.addProperty("sort_az", "A-Z");
        strings.addProperty("share_listen_again_show_no_handle", "Listen again");
        strings.addProperty("search_no_stations", "No stations found");
        strings.addProperty("search_no_shows", "No shows found");
        strings.addProperty("search_no_results", "No results");
        strings.addProperty("search_no_podcasts", "No podcasts found");
        strings.addProperty("search_empty", "Search");
        strings.addProperty("rc_restore_error", "Nothing to restore");
        strings.addProperty("login_skips_remaining", "Skips left");
        strings.addProperty("account_setup_header", "Create an account");
        strings.addProperty("access_web_page", "#TITLE# web page");
        strings.addProperty("access_subscriptions_filter_on_button", "Filter");
        strings.addProperty("access_subscriptions_filter_off_button", "Show all");
        strings.addProperty("access_subscriptions_delete_button", "Unsubscribe from #SHOW#");
        strings.addProperty("access_shows_show_button", "Open show");
        strings.addProperty("access_show_page", "#SHOW# page");
        strings.addProperty("access_now_playing_audible_button", "Now playing #TITLE#");
        strings.addProperty("access_home_station_with_track_button", "Play station");
        strings.addProperty("access_home_station_button", "Play station");
        strings.addProperty("access_home_promo_button", "Promotion");
        strings.addProperty("access_audibles_play_button", "Play #TITLE#");
        strings.addProperty("access_audibles_pause_button", "Pause #TITLE#");
        strings.addProperty("access_audibles_audible_button", "Episode options");
        strings.addProperty("premium_promo_brand_info", "Get #BRAND# Premium: no adverts and exclusive shows");
        strings.addProperty("premium_promo_info", "Go Premium for no adverts");
        strings.addProperty("home_recommends_header", "Recommended on #STATION#");
        strings.addProperty("home_playlist_button", "Recently played on #STATION#");
        strings.addProperty("more_schedule", "#STATION# schedule");
        strings.addProperty("more_playlist", "Recently played on #STATION#");
        strings.addProperty("more_message", "Message #STATION#");
        strings.addProperty("share_subject", "Listen with #APP#");
        strings.addProperty("share_station", "I'm listening to #SHOW#");
        strings.addProperty("share_station_track", "I'm listening to #TRACK#");
        strings.addProperty("share_station_episode", "I'm listening to #EPISODE#");
        strings.addProperty("share_station_track_episode", "I'm listening to #TRACK# on #EPISODE#");
        strings.addProperty("share_podcast_episode", "Listen to #TITLE#");
        strings.addProperty("share_listen_again_show", "Listen again at #HANDLE#");
        strings.addProperty("share_box_set_episode", "Listen to #TITLE# from #BOX_SET#");
        strings.addProperty("login_video_event_info", "Sign in to #BRAND# to watch");
        strings.addProperty("login_premium_info", "Sign in to #BRAND# to go Premium");
        strings.addProperty("account_setup_info", "Create your #APP_NAME# account");
        strings.addProperty("feedback_email_subject", "#APP_NAME# feedback (#PLATFORM#)");
        en.add("strings", strings);
        JsonObject cy = new JsonObject();
        JsonObject cyStrings = new JsonObject();
        cyStrings.addProperty("home_header", "Hafan");
        cy.addProperty("code", "cy");
        cy.addProperty("name", "Cymraeg");
        cy.add("strings", cyStrings);
        JsonArray all = new JsonArray();
        all.add(en);
        all.add(cy);
        JsonObject out = new JsonObject();
        out.add("languages", all);
        return out;
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String format(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.UK);
        f.setTimeZone(TimeZone.getDefault());
        if (pattern.endsWith("'Z'")) f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json", gson.toJson(body));
    }

    private static void xml(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
