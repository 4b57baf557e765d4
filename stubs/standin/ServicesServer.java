// Stand-in for the MuMu services server (a game platform's server, not rebuilt), on 127.0.0.1. It
// answers every ApiService path under /api/v1/ with a success envelope and keeps each request's
// parameters for a run or test to read. The fields the library reads are computed from the
// request and the settings below: a login's token, the web tokens, the popups, the user centre
// and the heartbeat's ttl. fail(path, code) makes a path answer a failure code instead.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServicesServer {
    /**
     * One request: its path under /api/v1/ and its parameters.
     */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    public volatile int ttl = 60;
    public volatile int showRedDot = 2;
    public volatile boolean checkScreenTime = true;
    public volatile String webDomain = "https://h5.example";

    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final String url;

    private ServicesServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Starts a server and points the library at it (system property obbedex.services.url).
     */
    public static ServicesServer start() throws IOException {
        ServicesServer services = new ServicesServer();
        System.setProperty("obbedex.services.url", services.url);
        return services;
    }

    public void stop() {
        server.stop(0);
    }

    public List<Request> requests() {
        return requests;
    }

    /**
     * The last request to the path, or null.
     */
    public Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public void fail(String path, int code) {
        failures.put(path, code);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/v1/".length());
        Map<String, String> params = new LinkedHashMap<>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        requests.add(new Request(path, params));
        JsonObject answer = new JsonObject();
        Integer failure = failures.get(path);
        answer.addProperty("code", failure == null ? 0 : failure);
        answer.addProperty("message", failure == null ? "ok" : "failed " + path);
        if (failure == null) {
            fill(answer, path, params);
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void fill(JsonObject answer, String path, Map<String, String> params) {
        if (path.startsWith("login/")) {
            answer.addProperty("token", "token-" + Integer.toHexString((path + params.get("device_id")
                    + params.get("password") + params.get("ticket")).hashCode()));
        } else if (path.equals("game/web_tokens")) {
            JsonObject webToken = new JsonObject();
            webToken.addProperty("domain", webDomain);
            webToken.addProperty("all", "user_token=" + params.get("service_id"));
            JsonArray webTokens = new JsonArray();
            webTokens.add(webToken);
            answer.add("web_tokens", webTokens);
        } else if (path.equals("game/popups")) {
            answer.addProperty("showRedDot", showRedDot);
            answer.addProperty("popupUrl", url + "/popup?game_id=" + params.get("game_id"));
            answer.addProperty("bubbleText", "News of game " + params.get("game_id"));
        } else if (path.equals("user/center")) {
            answer.addProperty("checkScreenTime", checkScreenTime);
        } else if (path.equals("heartbeat")) {
            JsonObject data = new JsonObject();
            data.addProperty("ttl", ttl);
            answer.add("data", data);
        }
    }
}
