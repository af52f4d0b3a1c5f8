package adserver;

/*
 * Stand-in for the ad server that the ad SDK calls (not the real service): a small HTTP server on
 * 127.0.0.1 with an ephemeral port. It answers ad requests with VAST 4.1 that it builds from the
 * request's parameters and its own catalogue of ads, and records every request it receives, so
 * that the impressions, trackings, clicks and errors that the SDK fires can be checked.
 *
 *   GET /vast?ads=N[&skip=S][&noads=1]    N inline ads of the catalogue (default 1)
 *       [&interactive=METHOD[&action=ID]] each ad with an interactive extension: detection METHOD
 *                                         (shake, tapTap, speech) triggers action ID (default browse)
 *       [&creativeExtensions=1]           the linear creative with two creative extensions, written over
 *                                         CRLF lines: a JSON one of several lines, then one with the ad's id
 *   GET /wrapper?ads=N[&next=PATH]       a Wrapper whose VASTAdTagURI asks /vast?ads=N (or PATH)
 *   GET /track/<event>?ad=ID[&...]       a tracking call (impression, start, ..., error, click)
 *   GET /media/<ID>.mp3                  a few bytes of "media"
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubAdServer {

    /** One ad of the catalogue. */
    public static final class CatalogueAd {
        public final String id;
        public final String title;
        public final String advertiser;
        public final int durationSeconds;
        public final String companionHtml;

        public CatalogueAd(String id, String title, String advertiser, int durationSeconds, String companionHtml) {
            this.id = id;
            this.title = title;
            this.advertiser = advertiser;
            this.durationSeconds = durationSeconds;
            this.companionHtml = companionHtml;
        }
    }

    private static final String[] EVENTS = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
            "pause", "resume", "skip", "mute", "unmute"};

    private final List<CatalogueAd> catalogue = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public StubAdServer() {
        catalogue.add(new CatalogueAd("ad-1", "Morning Coffee", "Bean Roasters", 15,
                "<div style=\"background:#6b3e26;color:#fff\">Bean Roasters</div>"));
        catalogue.add(new CatalogueAd("ad-2", "City Cars", "Drive Co", 20,
                "<div style=\"background:#1d4e89;color:#fff\">Drive Co</div>"));
        catalogue.add(new CatalogueAd("ad-3", "Summer Sale", "Shop Ltd", 10,
                "<div style=\"background:#f2c14e;color:#000\">Shop Ltd</div>"));
    }

    public StubAdServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The URL of an ad request: http://localhost:PORT..., as the SDK takes ad servers by host name. */
    public String adRequestUrl(String pathAndQuery) {
        return "http://localhost:" + server.getAddress().getPort() + pathAndQuery;
    }

    /** The URL of a document, media file or tracking call in the VAST: http://127.0.0.1:PORT... */
    public String url(String pathAndQuery) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery;
    }

    public List<CatalogueAd> catalogue() {
        return catalogue;
    }

    /** Every request received, as path?query, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The tracking calls received for one event name (e.g. "impression", "firstQuartile"). */
    public List<String> trackings(String event) {
        List<String> result = new ArrayList<>();
        for (String r : requests()) if (r.startsWith("/track/" + event + "?") || r.equals("/track/" + event)) result.add(r);
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        Map<String, String> params = parse(query);
        try {
            if (path.equals("/vast")) {
                reply(exchange, 200, "application/xml", vast(params));
            } else if (path.equals("/wrapper")) {
                reply(exchange, 200, "application/xml", wrapper(params));
            } else if (path.startsWith("/track/")) {
                reply(exchange, 204, null, null);
            } else if (path.startsWith("/media/")) {
                reply(exchange, 200, "audio/mpeg", "ID3");
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        if (query == null) return result;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** An interactive extension (JSON) whose tracking calls go to /track/interactive?ad=ID&event=EVENT, or "". */
    private String interactiveExtension(Map<String, String> params, CatalogueAd ad) {
        String method = params.get("interactive");
        if (method == null) return "";
        String event = url("/track/interactive?ad=" + ad.id + "&event=");
        return "<Extension type=\"interactive\"><![CDATA[{\"method\":{\"id\":\"" + method + "\",\"trackingEvents\":{\"detected\":[\""
                + event + "detected\"]}},\"actions\":{\"0\":{\"id\":\"" + params.getOrDefault("action", "browse")
                + "\",\"params\":{\"url\":\"" + url("/landing/" + ad.id) + "\",\"skipOffset\":0},\"trackingEvents\":{\"presented\":[\""
                + event + "presented\"],\"skip\":[\"" + event + "skip\"]}}}}]]></Extension>";
    }

    /** Two creative extensions over CRLF lines (a JSON one of several lines, then the ad's id), or "". */
    private static String creativeExtensions(Map<String, String> params, CatalogueAd ad) {
        if (!params.containsKey("creativeExtensions")) return "";
        return "<CreativeExtensions>\r\n<CreativeExtension type=\"stub-json\">{\r\n\"catalogue\":\"" + ad.id + "\"\r\n}</CreativeExtension>\r\n"
                + "<CreativeExtension type=\"stub\">" + ad.id + "</CreativeExtension>\r\n</CreativeExtensions>";
    }

    /** The VAST answer to /vast: the first N ads of the catalogue, or an empty VAST with its error URL. */
    String vast(Map<String, String> params) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"4.1\">");
        if ("1".equals(params.get("noads"))) {
            xml.append("<Error><![CDATA[").append(url("/track/noad?code=[ERRORCODE]")).append("]]></Error>");
            return xml.append("</VAST>").toString();
        }
        int count = Math.max(0, Math.min(intParam(params, "ads", 1), catalogue.size()));
        String skip = params.get("skip");
        for (int i = 0; i < count; i++) {
            CatalogueAd ad = catalogue.get(i);
            String track = url("/track/%s?ad=" + ad.id);
            xml.append("<Ad id=\"").append(ad.id).append("\" sequence=\"").append(i + 1).append("\" adType=\"audio\"><InLine>")
                    .append("<AdSystem version=\"1.0\">StubAdServer</AdSystem>")
                    .append("<AdTitle>").append(ad.title).append("</AdTitle>")
                    .append("<Advertiser>").append(ad.advertiser).append("</Advertiser>")
                    .append("<Error><![CDATA[").append(String.format(track, "error")).append("&code=[ERRORCODE]]]></Error>")
                    .append("<Impression id=\"imp-").append(ad.id).append("\"><![CDATA[").append(String.format(track, "impression")).append("]]></Impression>")
                    .append("<AdVerifications><Verification vendor=\"stub-verifier\"><JavaScriptResource apiFramework=\"omid\" browserOptional=\"true\"><![CDATA[")
                    .append(url("/verify.js")).append("]]></JavaScriptResource></Verification></AdVerifications>")
                    .append("<Creatives><Creative id=\"cr-").append(ad.id).append("\" sequence=\"1\">")
                    .append(creativeExtensions(params, ad)).append("<Linear");
            if (skip != null) xml.append(" skipoffset=\"").append(skip).append("\"");
            xml.append("><Duration>").append(String.format("00:00:%02d.000", ad.durationSeconds)).append("</Duration><TrackingEvents>");
            for (String event : EVENTS) {
                xml.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(String.format(track, event)).append("]]></Tracking>");
            }
            xml.append("</TrackingEvents><MediaFiles><MediaFile delivery=\"progressive\" type=\"audio/mpeg\" bitrate=\"128\"><![CDATA[")
                    .append(url("/media/" + ad.id + ".mp3")).append("]]></MediaFile></MediaFiles></Linear></Creative>")
                    .append("<Creative id=\"co-").append(ad.id).append("\"><CompanionAds><Companion width=\"300\" height=\"250\">")
                    .append("<HTMLResource><![CDATA[").append(ad.companionHtml).append("]]></HTMLResource>")
                    .append("<CompanionClickThrough><![CDATA[").append(url("/click/" + ad.id)).append("]]></CompanionClickThrough>")
                    .append("<CompanionClickTracking><![CDATA[").append(String.format(track, "companionClick")).append("]]></CompanionClickTracking>")
                    .append("<TrackingEvents><Tracking event=\"creativeView\"><![CDATA[").append(String.format(track, "companionView"))
                    .append("]]></Tracking></TrackingEvents></Companion></CompanionAds></Creative></Creatives>")
                    .append("<Extensions><Extension type=\"stub\"><Catalogue>").append(ad.id).append("</Catalogue></Extension>")
                    .append(interactiveExtension(params, ad)).append("</Extensions>")
                    .append("</InLine></Ad>");
        }
        return xml.append("</VAST>").toString();
    }

    /** The VAST answer to /wrapper: one Wrapper ad that leads to /vast with the same ad count. */
    String wrapper(Map<String, String> params) {
        int count = intParam(params, "ads", 1);
        String next = params.containsKey("next") ? params.get("next") : "/vast?ads=" + count;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"4.1\"><Ad id=\"wrapper-1\"><Wrapper followAdditionalWrappers=\"true\">"
                + "<AdSystem>StubAdServer</AdSystem>"
                + "<VASTAdTagURI><![CDATA[" + url(next) + "]]></VASTAdTagURI>"
                + "<Error><![CDATA[" + url("/track/wrapperError?code=[ERRORCODE]") + "]]></Error>"
                + "<Impression><![CDATA[" + url("/track/wrapperImpression") + "]]></Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\"><![CDATA["
                + url("/track/wrapperStart") + "]]></Tracking></TrackingEvents></Linear></Creative></Creatives>"
                + "</Wrapper></Ad></VAST>";
    }
}
