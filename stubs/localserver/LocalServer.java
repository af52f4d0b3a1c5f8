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
 *   "/track/&lt;id&gt;/&lt;type&gt;", whose calls it keeps. The config names the feed once an advert is held;
 * - "/hls/live/&lt;name&gt;.m3u8": an HLS live playlist, a sliding window of the six latest 2.048-second
 *   segments whose media sequence advances with the clock (no end), and "/hls/vod/&lt;name&gt;.m3u8" a
 *   VOD playlist of three segments that ends; the segments "&lt;name&gt;/&lt;n&gt;.ts" are MPEG-TS carrying
 *   silent ADTS AAC (48 kHz stereo) timed by their number. It keeps the paths asked for.
 */
public class LocalServer {

    public static final int META_INTERVAL = 8192;
    /** AAC frames (1024 samples at 48 kHz) in each HLS segment: 2.048 s. */
    public static final int SEGMENT_FRAMES = 96;
    static final long SEGMENT_MILLIS = SEGMENT_FRAMES * 1024 * 1000L / 48000;
    /** An AAC-LC raw data block of two silent channels (a channel pair of empty streams, then the end element). */
    static final byte[] SILENT_FRAME = {0x20, 0, 0, 0, 0, 0, 0x0E};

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
    /** Paths of the HLS playlists and segments asked for, such as "/hls/live/801.m3u8" and "/hls/live/801/123.ts". */
    public final List<String> hlsRequests = Collections.synchronizedList(new ArrayList<String>());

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
            } else if (path.startsWith("/hls/")) {
                hls(exchange, path);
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

    void hls(HttpExchange exchange, String path) throws IOException {
        hlsRequests.add(path);
        if (path.matches("/hls/(live|vod)/[^/]+\\.m3u8")) {
            String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
            byte[] list = playlist(name, path.startsWith("/hls/live/"), System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
            send(exchange, 200, "application/vnd.apple.mpegurl", list);
        } else if (path.matches("/hls/(live|vod)/[^/]+/\\d{1,12}\\.ts")) {
            send(exchange, 200, "video/mp2t", segment(Long.parseLong(path.substring(path.lastIndexOf('/') + 1, path.length() - 3))));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** A media playlist: live, the six segments up to the clock's, with no end; else the three of a short VOD. */
    public static String playlist(String name, boolean live, long timeMillis) {
        long first = live ? timeMillis / SEGMENT_MILLIS - 5 : 0;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        if (!live) b.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long n = first; n < first + (live ? 6 : 3); n++) {
            b.append("#EXTINF:").append(SEGMENT_MILLIS / 1000.0).append(",\n").append(name).append('/').append(n).append(".ts\n");
        }
        return b.append(live ? "" : "#EXT-X-ENDLIST\n").toString();
    }

    /**
     * Segment n as MPEG-TS: a PAT, a PMT naming one ADTS AAC stream (PID 0x100), and one PES of silent
     * frames whose PTS is n segments in; the continuity counters go on from segment n - 1.
     */
    public static byte[] segment(long n) {
        int frameLength = 7 + SILENT_FRAME.length;
        int pesLength = 8 + SEGMENT_FRAMES * frameLength;
        long pts = n * SEGMENT_FRAMES * 1920 % (1L << 33); // 1024 samples at 48 kHz are 1920 ticks of 90 kHz
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        pes.write(new byte[]{0, 0, 1, (byte) 0xC0, (byte) (pesLength >> 8), (byte) pesLength, (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | pts >> 29 & 0x0E), (byte) (pts >> 22), (byte) (pts >> 14 & 0xFE | 1), (byte) (pts >> 7), (byte) (pts << 1 | 1)}, 0, 14);
        for (int i = 0; i < SEGMENT_FRAMES; i++) {
            // ADTS: MPEG-4, no CRC, AAC LC, 48 kHz, two channels, the frame's length, buffer fullness 0x7FF
            pes.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x4C, (byte) (0x80 | frameLength >> 11), (byte) (frameLength >> 3), (byte) (frameLength << 5 | 0x1F), (byte) 0xFC}, 0, 7);
            pes.write(SILENT_FRAME, 0, SILENT_FRAME.length);
        }
        byte[] audio = pes.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packets(out, 0, (int) n, section(0x00, new byte[]{0, 1, (byte) 0xC1, 0, 0, 0, 1, (byte) 0xF0, 0x00})); // program 1: PMT on 0x1000
        packets(out, 0x1000, (int) n, section(0x02, new byte[]{0, 1, (byte) 0xC1, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xF0, 0,
                0x0F, (byte) 0xE1, 0x00, (byte) 0xF0, 0})); // no PCR; stream type 0x0F (ADTS AAC) on 0x100
        packets(out, 0x100, (int) (n * ((audio.length + 183) / 184)), audio);
        return out.toByteArray();
    }

    /** A PSI section with its pointer field: table id, length, the body and its CRC-32 (MPEG-2). */
    static byte[] section(int tableId, byte[] body) {
        byte[] s = new byte[8 + body.length];
        s[1] = (byte) tableId;
        s[2] = (byte) (0xB0 | (body.length + 4) >> 8);
        s[3] = (byte) (body.length + 4);
        System.arraycopy(body, 0, s, 4, body.length);
        int crc = -1;
        for (int i = 1; i < s.length - 4; i++) {
            crc ^= s[i] << 24;
            for (int k = 0; k < 8; k++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) s[s.length - 4 + i] = (byte) (crc >> 24 - 8 * i);
        return s;
    }

    /** The data as 188-byte packets of the PID, the first starting the unit, the last filled out by an adaptation field. */
    static void packets(ByteArrayOutputStream out, int pid, int counter, byte[] data) {
        for (int at = 0; at < data.length; at += 184, counter++) {
            int r = Math.min(184, data.length - at);
            out.write(0x47);
            out.write((at == 0 ? 0x40 : 0) | pid >> 8);
            out.write(pid);
            out.write((r < 184 ? 0x30 : 0x10) | counter & 0x0F);
            if (r < 184) {
                out.write(183 - r);
                if (r < 183) out.write(0);
                for (int i = r; i < 182; i++) out.write(0xFF);
            }
            out.write(data, at, r);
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
