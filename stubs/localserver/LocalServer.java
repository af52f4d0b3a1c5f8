package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local stand-in for the app's fixed hosts in runs and tests (listens on 127.0.0.1, ephemeral
 * port). Point the app at it with System.setProperty("thewave.feedBaseUrl", server.baseUrl()).
 * It serves:
 * - any path ending in ".xml": the startup config, made from the settings it holds, with its own
 *   crash report url;
 * - "/live/&lt;station&gt;": an endless Shoutcast-style live stream (silent MPEG audio frames it
 *   generates, with "icy-metaint" metadata naming the station and a track that changes every
 *   few seconds);
 * - POST "/crash": keeps the crash reports it receives;
 * - "/adverts": the advert feed (JSON ad units) made from the adverts it holds, each with its
 *   audio at "/advert/&lt;id&gt;.mp3" (a few seconds of silent MPEG frames) and tracking urls under
 *   "/track/&lt;id&gt;/&lt;type&gt;", whose calls it keeps. The config names the feed once an advert is held.
 */
public class LocalServer {

    public static final int META_INTERVAL = 8192;

    public final HttpServer server;
    public final List<String> crashReports = Collections.synchronizedList(new ArrayList<String>());
    public String appName = "The Wave";
    public boolean disableApp = false;
    public boolean forceUpdate = false;
    public String forceUpdateMinSupportedAppVersion = "0";
    /** The config's app.chromecastEnabled. */
    public boolean chromecastEnabled = false;
    /** Further config sections (such as the API server's app section), put in the config as given. */
    public String extraConfig = "";
    /** Metadata that the live streams send in place of the track title while set (such as an ad break's). */
    public volatile String liveMetadata = null;
    /** Answers the paths that this server doesn't serve itself (such as the app's API), if set. */
    public com.sun.net.httpserver.HttpHandler fallback = null;
    /** Adverts of the advert feed: {ad unit id, ad unit type, advert id, title}. */
    public final List<String[]> adverts = Collections.synchronizedList(new ArrayList<String[]>());
    /** Paths of the tracking calls received, such as "/track/ad1/impression". */
    public final List<String> trackingCalls = Collections.synchronizedList(new ArrayList<String>());

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/crash")) {
                crashReports.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/live/")) {
                live(exchange, path.substring("/live/".length()));
            } else if (path.equals("/adverts")) {
                send(exchange, 200, "application/json", advertFeed().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/advert/")) {
                send(exchange, 200, "audio/mpeg", silence(3));
            } else if (path.startsWith("/track/")) {
                trackingCalls.add(path);
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.endsWith(".xml")) {
                send(exchange, 200, "text/xml", config().getBytes(StandardCharsets.UTF_8));
            } else if (fallback != null) {
                fallback.handle(exchange);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    public String config() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n"
                + "<app chromecastEnabled=\"" + chromecastEnabled + "\" chromecastVersion=\"1\" disableApp=\"" + disableApp + "\" forceUpdate=\"" + forceUpdate
                + "\" forceUpdateMinSupportedAppVersion=\"" + forceUpdateMinSupportedAppVersion + "\" autoUpdate=\"false\"/>\n"
                + "<text appName=\"" + appName + "\"/>\n"
                + "<analytics aimAnalyticsEnabledEventTypes=\"app.start,app.stop,stream.start,stream.stop\"/>\n"
                + "<ads aimAdvertsPreLoad=\"false\"" + (adverts.isEmpty() ? "" : " aimAdvertsUrl=\"" + baseUrl()
                        + "/adverts?country=#COUNTRY#&amp;bundle=#BUNDLE_ID#\"") + "/>\n"
                + "<misc aimCrashReportUrl=\"" + baseUrl() + "/crash\" webViewDebugEnable=\"false\"/>\n"
                + extraConfig
                + "</config>\n";
    }

    /** The advert feed: the held adverts grouped into their ad units, in the order first held. */
    public String advertFeed() {
        java.util.Map<String, org.json.JSONObject> units = new java.util.LinkedHashMap<>();
        try {
            synchronized (adverts) {
                for (String[] a : adverts) {
                    org.json.JSONObject unit = units.get(a[0]);
                    if (unit == null) {
                        unit = new org.json.JSONObject().put("id", a[0]).put("type", a[1]).put("adverts", new org.json.JSONArray());
                        units.put(a[0], unit);
                    }
                    org.json.JSONArray tracking = new org.json.JSONArray();
                    for (String type : new String[]{"impression", "impression.start", "impression.complete"}) {
                        tracking.put(new org.json.JSONObject().put("type", type).put("url", baseUrl() + "/track/" + a[2] + "/" + type));
                    }
                    unit.getJSONArray("adverts").put(new org.json.JSONObject().put("id", a[2]).put("title", a[3])
                            .put("audioUrl", baseUrl() + "/advert/" + a[2] + ".mp3").put("trackingEvents", tracking));
                }
            }
            return new org.json.JSONObject().put("adUnits", new org.json.JSONArray(units.values())).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz) lasting about the given seconds. */
    public static byte[] silence(int seconds) {
        int frames = seconds * 38;
        byte[] out = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            out[i * 417] = (byte) 0xFF;
            out[i * 417 + 1] = (byte) 0xFB;
            out[i * 417 + 2] = (byte) 0x90;
            out[i * 417 + 3] = (byte) 0x64;
        }
        return out;
    }

    /** The title playing on a station at a moment: the track changes every 5 seconds. */
    public static String streamTitle(String station, long timeMillis) {
        return station + " - Track " + (timeMillis / 5000 % 100);
    }

    void live(HttpExchange exchange, String station) throws IOException {
        boolean wantsMeta = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", station);
        if (wantsMeta) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INTERVAL));
        }
        exchange.sendResponseHeaders(200, 0);
        // MPEG-1 layer III, 128 kbit/s, 44.1 kHz, no padding: 417-byte frames of silence
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        OutputStream out = exchange.getResponseBody();
        int untilMeta = META_INTERVAL;
        int frameOffset = 0;
        try {
            while (true) {
                int n = Math.min(frame.length - frameOffset, wantsMeta ? untilMeta : frame.length);
                out.write(frame, frameOffset, n);
                frameOffset = (frameOffset + n) % frame.length;
                if (wantsMeta) {
                    untilMeta -= n;
                    if (untilMeta == 0) {
                        String meta = liveMetadata;
                        out.write(metadataBlock(meta != null ? meta : "StreamTitle='" + streamTitle(station, System.currentTimeMillis()) + "';"));
                        untilMeta = META_INTERVAL;
                        out.flush();
                        Thread.sleep(50);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // the player went away
        }
    }

    /** One length byte in units of 16, then the text padded with zeros. */
    public static byte[] metadataBlock(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int blocks = (bytes.length + 15) / 16;
        byte[] out = new byte[1 + blocks * 16];
        out[0] = (byte) blocks;
        System.arraycopy(bytes, 0, out, 1, bytes.length);
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
