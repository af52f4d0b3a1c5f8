// Stand-in for the location SDK's web API (WebAPIService; the real service can't be had here): a
// small HTTP server on 127.0.0.1 (ephemeral port). It registers frameworks, issues and checks
// authentication tokens, stores every upload by framework, answers profile, POI and socio-economic
// queries from what it holds, and exports or deletes a framework's stored data. start() sets the
// system property serendipity.api.url that points the SDK's ApiClient at it.
package serendipity.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class SerendipityServer implements AutoCloseable {
    private static final String PREFIX = "/mobile/api/v1.0/";

    private final Gson gson = new Gson();
    /** framework id -> password */
    private final Map<String, String> frameworks = new HashMap<>();
    /** token -> framework id */
    private final Map<String, String> tokens = new HashMap<>();
    /** framework id -> uploads (each: path and body) */
    private final Map<String, List<JsonObject>> uploads = new HashMap<>();
    /** export id -> exported uploads */
    private final Map<String, JsonArray> exports = new HashMap<>();
    private final JsonArray profiles = new JsonArray();
    private final JsonArray assignments = new JsonArray();
    /** tile id -> POIs of get_geo_points */
    private final Map<String, JsonArray> pois = new HashMap<>();
    /** set id -> tile id -> points of get_geo_points_for_client */
    private final Map<String, Map<String, JsonArray>> clientPois = new HashMap<>();
    /** tile id -> socio-economic tile */
    private final Map<String, JsonObject> seiTiles = new HashMap<>();
    private HttpServer server;

    public synchronized void addProfile(String profileParentJson) { profiles.add(JsonParser.parseString(profileParentJson)); }

    public synchronized void addAssignment(String assignmentJson) { assignments.add(JsonParser.parseString(assignmentJson)); }

    public synchronized void addPoi(String tileId, String poiJson) {
        pois.computeIfAbsent(tileId, k -> new JsonArray()).add(JsonParser.parseString(poiJson));
    }

    public synchronized void addClientPoi(String setId, String tileId, String pointJson) {
        clientPois.computeIfAbsent(setId, k -> new HashMap<>()).computeIfAbsent(tileId, k -> new JsonArray())
                .add(JsonParser.parseString(pointJson));
    }

    public synchronized void addSeiTile(String seiTileJson) {
        JsonObject tile = JsonParser.parseString(seiTileJson).getAsJsonObject();
        seiTiles.put(tile.get("id").getAsString(), tile);
    }

    /** The uploads stored for a framework, oldest first: {"path": ..., "body": ...}. */
    public synchronized List<JsonObject> uploads(String frameworkId) {
        return new ArrayList<>(uploads.getOrDefault(frameworkId, new ArrayList<>()));
    }

    public synchronized List<String> frameworkIds() { return new ArrayList<>(frameworks.keySet()); }

    public synchronized JsonArray export(String exportId) { return exports.get(exportId); }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public SerendipityServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("serendipity.api.url", url());
        return this;
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (!path.startsWith(PREFIX)) {
                send(exchange, 404, "{}");
                return;
            }
            String api = path.substring(PREFIX.length());
            synchronized (this) {
                if (api.equals("fwm/register")) {
                    JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                    if (!request.has("client_id") || !request.has("client_secret")) {
                        send(exchange, 400, "{}");
                        return;
                    }
                    String id = UUID.randomUUID().toString();
                    String password = UUID.randomUUID().toString();
                    frameworks.put(id, password);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("framework_id", id);
                    answer.addProperty("framework_password", password);
                    send(exchange, 200, answer.toString());
                    return;
                }
                if (api.equals("fwm/get_auth_token")) {
                    JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                    String id = string(request, "framework_id");
                    if (id == null || !string(request, "password").equals(frameworks.get(id))) {
                        send(exchange, 401, "{}");
                        return;
                    }
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, id);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("authentication_token", token);
                    answer.addProperty("expires_in", 3600);
                    send(exchange, 200, answer.toString());
                    return;
                }
                String frameworkId = tokens.get(exchange.getRequestHeaders().getFirst("Authentication-Token"));
                if (frameworkId == null) {
                    send(exchange, 401, "{}");
                    return;
                }
                JsonObject answer = new JsonObject();
                if (api.equals("fwm/framework_data") && method.equals("GET")) {
                    String exportId = UUID.randomUUID().toString();
                    exports.put(exportId, gson.toJsonTree(uploads.getOrDefault(frameworkId, new ArrayList<>())).getAsJsonArray());
                    answer.addProperty("export_id", exportId);
                } else if (api.equals("fwm/framework_data") && method.equals("DELETE")) {
                    uploads.remove(frameworkId);
                    frameworks.remove(frameworkId);
                    tokens.values().removeIf(frameworkId::equals);
                    answer.addProperty("deleted", true);
                } else if (api.equals("profile/get_definitions")) {
                    answer.add("profiles", profiles.deepCopy());
                    answer.add("assignments", assignments.deepCopy());
                } else if (api.equals("fwm/get_geo_points")) {
                    JsonArray found = new JsonArray();
                    for (String tile : query.getOrDefault("tile_id", new ArrayList<>())) {
                        for (Map.Entry<String, JsonArray> entry : pois.entrySet()) {
                            if (entry.getKey().startsWith(tile) || tile.startsWith(entry.getKey())) {
                                found.addAll(entry.getValue());
                            }
                        }
                    }
                    answer.add("pois", found);
                } else if (api.equals("fwm/get_geo_points_for_client")) {
                    String setId = first(query, "set_id");
                    JsonArray tiles = new JsonArray();
                    Map<String, JsonArray> set = clientPois.getOrDefault(setId, new HashMap<>());
                    for (String tile : query.getOrDefault("tile_id", new ArrayList<>())) {
                        if (set.containsKey(tile)) {
                            JsonObject t = new JsonObject();
                            t.addProperty("id", tile);
                            t.add("points", set.get(tile).deepCopy());
                            tiles.add(t);
                        }
                    }
                    answer.addProperty("set_id", setId);
                    answer.add("tiles", tiles);
                } else if (api.equals("fwm/get_socioeconomic_codes")) {
                    JsonArray tiles = new JsonArray();
                    for (String tile : query.getOrDefault("tile_id", new ArrayList<>())) {
                        if (seiTiles.containsKey(tile)) {
                            tiles.add(seiTiles.get(tile).deepCopy());
                        }
                    }
                    answer.addProperty("version", first(query, "version"));
                    answer.add("tiles", tiles);
                } else if (method.equals("POST") || method.equals("PUT")) {
                    JsonObject upload = new JsonObject();
                    upload.addProperty("path", api);
                    upload.add("body", body.isEmpty() ? new JsonObject() : JsonParser.parseString(body));
                    uploads.computeIfAbsent(frameworkId, k -> new ArrayList<>()).add(upload);
                } else {
                    send(exchange, 404, "{}");
                    return;
                }
                send(exchange, 200, answer.toString());
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{}");
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> result = new HashMap<>();
        if (raw == null) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
