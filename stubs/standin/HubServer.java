// Replacement of the game hub's server (not served), small and real, on 127.0.0.1: device_init
// issues and keeps a device id and key, game/config answers the asking game's config from
// hub-games.json (an empty appId for an unknown game), reg_user maps a channel uid and token to a
// stable hub uid. Calls after device_init must carry the device's signature.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Listens on a port the system picks, records every path asked, and always replies HTTP 200 with
 * the outcome in the JSON code: 0 on success, 401 for a bad signature and 400 otherwise. A
 * signature is the lowercase hex HMAC-SHA256 of the path plus the raw body, keyed with the key
 * device_init gave the device named in X-Param-device-id. device_init reuses the id for an
 * install_id unless fresh is "1". Hub uids count up from hub-1 in first-seen order, and the game's
 * config is chosen by the X-Param-app-id header.
 */
public final class HubServer {
    private final Gson gson = new Gson();
    private final JsonObject games;
    private final Map<String, String> deviceIds = new ConcurrentHashMap<>();
    private final Map<String, String> deviceKeys = new ConcurrentHashMap<>();
    private final Map<String, String> hubUids = new ConcurrentHashMap<>();
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private HubServer() throws IOException {
        games = JsonParser.parseReader(new InputStreamReader(
                HubServer.class.getResourceAsStream("/hub-games.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    /**
     * Starts a server and points the hub client at it (system property yofun.hub.url).
     */
    public static HubServer start() throws IOException {
        HubServer hub = new HubServer();
        System.setProperty("yofun.hub.url", "http://127.0.0.1:" + hub.server.getAddress().getPort());
        return hub;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The paths asked so far, in order.
     */
    public List<String> paths() {
        return paths;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        paths.add(path);
        JsonObject params = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonObject answer = new JsonObject();
        if (path.equals("/api/v1/device_init")) {
            answer.add("data", deviceInit(params));
        } else if (!signed(exchange, path + body)) {
            answer.addProperty("code", 401);
            answer.addProperty("msg", "bad device signature");
        } else if (path.equals("/api/v1/game/config")) {
            answer.add("data", config(exchange.getRequestHeaders().getFirst("X-Param-app-id")));
        } else if (path.equals("/api/v1/reg_user") && !string(params, "channel_token").isEmpty()) {
            JsonObject user = new JsonObject();
            user.addProperty("uid", hubUids.computeIfAbsent(string(params, "channel_uid"),
                    uid -> "hub-" + (hubUids.size() + 1)));
            answer.add("data", user);
        } else {
            answer.addProperty("code", 400);
            answer.addProperty("msg", "bad request " + path);
        }
        if (!answer.has("code")) {
            answer.addProperty("code", 0);
            answer.addProperty("msg", "");
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject deviceInit(JsonObject params) {
        String install = string(params, "install_id");
        String deviceId = deviceIds.get(install);
        if (deviceId == null || "1".equals(string(params, "fresh"))) {
            deviceId = "dev-" + UUID.randomUUID();
            deviceIds.put(install, deviceId);
            deviceKeys.put(deviceId, UUID.randomUUID().toString());
        }
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", deviceId);
        device.addProperty("deviceKey", deviceKeys.get(deviceId));
        return device;
    }

    private boolean signed(HttpExchange exchange, String data) {
        String key = deviceKeys.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Param-device-id")));
        if (key == null) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(exchange.getRequestHeaders().getFirst("X-Param-sign"));
        } catch (Exception e) {
            return false;
        }
    }

    private JsonObject config(String appId) {
        JsonObject game = appId == null ? null : games.getAsJsonObject(appId);
        if (game == null) {
            game = JsonParser.parseString("{\"appKey\":\"\",\"pkgSign\":[],"
                    + "\"forbidden\":{\"login\":false,\"payment\":false}}").getAsJsonObject();
            appId = "";
        }
        JsonObject config = game.deepCopy();
        config.addProperty("appId", appId);
        return config;
    }

    private static String string(JsonObject params, String name) {
        return params.has(name) ? params.get(name).getAsString() : "";
    }
}
