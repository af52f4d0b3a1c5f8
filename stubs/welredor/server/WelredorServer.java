// Stand-in for the tracking engine's API and script CDN (no such server can be had here): a small
// HTTP server on 127.0.0.1 (ephemeral port) that serves the scripts, configuration, geo
// information, segments and third-party data it holds, answers identify calls and stores the
// events it receives. start() sets the system properties welredor.api.url and welredor.cdn.url
// that point the engine at it.
package welredor.server;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class WelredorServer implements AutoCloseable {
    /** The workspace that the API stand-in's config and the app's bundled config name (its calls are answered as any workspace's). */
    public static final String WORKSPACE_ID = "8c3b6a6e-1d2f-4f55-9a3e-2b7c4d5e6f70";
    public static final String WORKSPACE_API_KEY = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0";
    private static final Type MAP = Types.newParameterizedType(Map.class, String.class, Object.class);
    private static final Type LIST_OF_MAPS = Types.newParameterizedType(List.class, MAP);

    private final Moshi moshi = new Moshi.Builder().build();
    private final Map<String, String> scripts = new HashMap<>();
    private final Map<String, List<String>> segments = new HashMap<>();
    private final Map<String, String> aliasOwners = new HashMap<>();
    private final Map<String, Map<String, List<String>>> thirdPartyData = new HashMap<>();
    private final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private String configuration = "{}";
    private String geo = "{\"geo\":null,\"isp\":null}";
    private HttpServer server;

    /** The event sync script of a workspace. */
    public synchronized void putScript(String workspaceId, String script) { scripts.put(workspaceId + "-android.js", script); }

    /** The state sync script of a workspace. */
    public synchronized void putStateSyncScript(String workspaceId, String script) {
        scripts.put(workspaceId + "-android-state-sync.js", script);
    }

    public synchronized void putSegments(String userId, List<String> userSegments) { segments.put(userId, userSegments); }

    /** The user that an alias (tag and id) already belongs to. */
    public synchronized void putAliasOwner(String tag, String id, String userId) { aliasOwners.put(tag + ":" + id, userId); }

    /** Third-party segments by source for an alias (tag and id). */
    public synchronized void putThirdPartyData(String tag, String id, Map<String, List<String>> data) {
        thirdPartyData.put(tag + ":" + id, data);
    }

    public synchronized void setConfiguration(String json) { configuration = json; }

    public synchronized void setGeo(String json) { geo = json; }

    /** The events received so far, as sent. */
    public List<Map<String, Object>> events() { return new ArrayList<>(events); }

    /** The method and path of each request received, in order. */
    public List<String> requests() { return new ArrayList<>(requests); }

    public WelredorServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("welredor.api.url", base + "/v2.0/");
        System.setProperty("welredor.cdn.url", base + "/cdn/");
        return this;
    }

    @Override
    public void close() {
        if (server != null) server.stop(0);
        System.clearProperty("welredor.api.url");
        System.clearProperty("welredor.cdn.url");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + path);
        String response;
        int status = 200;
        synchronized (this) {
            if (exchange.getRequestHeaders().getFirst("X-API-Key") == null) {
                status = 401;
                response = "{\"error\":\"missing api key\"}";
            } else if (path.startsWith("/cdn/")) {
                response = scripts.get(path.substring("/cdn/".length()));
                if (response == null) status = 404;
            } else if (path.startsWith("/v2.0/configs/")) {
                response = configuration;
            } else if (path.equals("/v2.0/geoip")) {
                response = geo;
            } else if (path.equals("/v2.0/segments")) {
                String user = query != null && query.startsWith("u=") ? query.substring(2) : "";
                response = moshi.adapter(List.class).toJson(segments.getOrDefault(user, Collections.emptyList()));
            } else if (path.equals("/v2.0/identify")) {
                response = identify(body);
            } else if (path.equals("/v2.0/events")) {
                response = storeEvents(body);
            } else if (path.equals("/v2.0/tpd")) {
                response = thirdParty(body);
            } else {
                status = 404;
                response = "{}";
            }
        }
        if (response == null) response = "";
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The first alias that belongs to a user decides; otherwise the aliases now belong to the caller. */
    @SuppressWarnings("unchecked")
    private String identify(String body) throws IOException {
        Map<String, Object> request = moshi.<Map<String, Object>>adapter(MAP).fromJson(body);
        String userId = (String) request.get("user_id");
        List<Map<String, Object>> aliases = (List<Map<String, Object>>) request.get("aliases");
        String owner = null;
        for (Map<String, Object> alias : aliases) {
            owner = aliasOwners.get(alias.get("tag") + ":" + alias.get("id"));
            if (owner != null) break;
        }
        if (owner == null) owner = userId;
        for (Map<String, Object> alias : aliases) aliasOwners.put(alias.get("tag") + ":" + alias.get("id"), owner);
        return "{\"id\":\"" + owner + "\"}";
    }

    private String storeEvents(String body) throws IOException {
        List<Map<String, Object>> received = moshi.<List<Map<String, Object>>>adapter(LIST_OF_MAPS).fromJson(body);
        List<Map<String, Object>> ids = new ArrayList<>();
        for (Map<String, Object> event : received) {
            events.add(event);
            Map<String, Object> id = new HashMap<>();
            id.put("id", UUID.randomUUID().toString());
            ids.add(id);
        }
        return moshi.<List<Map<String, Object>>>adapter(LIST_OF_MAPS).toJson(ids);
    }

    @SuppressWarnings("unchecked")
    private String thirdParty(String body) throws IOException {
        Map<String, Object> request = moshi.<Map<String, Object>>adapter(MAP).fromJson(body);
        Map<String, Object> aliases = (Map<String, Object>) request.get("aliases");
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> alias : aliases.entrySet()) {
            Map<String, List<String>> data = thirdPartyData.get(alias.getKey() + ":" + alias.getValue());
            if (data != null) result.putAll(data);
        }
        return moshi.<Map<String, Object>>adapter(MAP).toJson(result);
    }
}
