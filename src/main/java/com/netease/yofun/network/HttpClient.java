/*
 * Holds the one OkHttp client that carries every hub request. send rewrites the base url, adds the
 * app id, the stored headers and, once a device key is set, an HMAC signature, then enqueues the
 * call. Answers are parsed on OkHttp's thread and handed to the caller's Success or Fail on the
 * main looper through postDelayed. setHeader and setDeviceKey change state that every later send
 * reads, so they must run before the requests that need them.
 */
package com.netease.yofun.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Success;
import com.netease.yofun.util.HubParams;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the hub's requests off the main thread and answers on it. The hub answers
 * {"code": 0, "msg": "", "data": {...}}; a code other than 0, an HTTP error or a network error
 * (code -1) goes to the request's Fail. The system property yofun.hub.url, when set, replaces the
 * https://hub.example that the URLs name.
 */
public final class HttpClient {
    private static final String HUB = "https://hub.example";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final HttpClient INSTANCE = new HttpClient();

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private final Map<String, String> headers = new ConcurrentHashMap<>();
    /**
     * Volatile, so a key set on one thread is seen by sends on other threads; an empty key turns
     * signing off.
     */
    private volatile String deviceKey = "";

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * The header goes with every later request.
     */
    public void setHeader(String name, String value) {
        // A null value is stored as "" because ConcurrentHashMap rejects null values; putting the
        // same name again replaces the earlier value.
        headers.put(name, value == null ? "" : value);
    }

    /**
     * Later requests carry X-Param-sign, the HMAC-SHA256 of their path and body under this key.
     */
    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey == null ? "" : deviceKey;
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        // Makes a new Handler on the main looper each time, so the runnable runs on the main
        // thread whichever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * The type argument that an anonymous Get or Post subclass gives its superclass.
     */
    public static Type typeArgument(Class<?> requestClass) {
        // Works only on a class whose direct superclass is parameterised, such as new
        // Get<UserResponse>(url) {}, for which it returns UserResponse; for a non-generic
        // superclass the cast throws ClassCastException.
        return ((ParameterizedType) requestClass.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public <T> void send(String method, String url, Map<String, String> content, final Type type,
                         final Success<T> success, final Fail fail) {
        // Read on every send, so changing the property redirects later requests; only urls that
        // start with the fixed base are rewritten. With the property set to B, the base plus
        // /v1/init becomes B/v1/init.
        String hub = System.getProperty("yofun.hub.url");
        if (hub != null && url.startsWith(HUB)) {
            url = hub + url.substring(HUB.length());
        }
        // HttpUrl.get throws on a malformed url here, on the caller's thread, before anything is
        // enqueued.
        HttpUrl httpUrl = HttpUrl.get(url);
        // A GET passes null content, so it sends no request body and signs an empty body string.
        String body = content == null ? "" : gson.toJson(content);
        Request.Builder builder = new Request.Builder().url(httpUrl)
                .method(method, content == null ? null : RequestBody.create(JSON, body))
                .header("X-Param-app-id", HubParams.getAppId());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (!deviceKey.isEmpty()) {
            // Signs the encoded path followed by the JSON body, without host or query; a GET signs
            // its path alone.
            builder.header("X-Param-sign", sign(deviceKey, httpUrl.encodedPath() + body));
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure has no server code, so it reports -1 with the exception
                // message, which String.valueOf turns into "null" when there is none.
                answer(fail, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    // A missing code counts as -1, and a missing msg falls back to the HTTP reason
                    // phrase.
                    int code = json.has("code") ? json.get("code").getAsInt() : -1;
                    String msg = json.has("msg") ? json.get("msg").getAsString() : response.message();
                    // Fails on either a non-zero code or a non-2xx status; the server's code wins
                    // and the HTTP status is used only when the body said 0. HTTP 500 with code 0
                    // fails with 500, and HTTP 200 with code 3 fails with 3.
                    if (code != 0 || !response.isSuccessful()) {
                        answer(fail, code != 0 ? code : response.code(), msg);
                        return;
                    }
                    // Parsed here, off the main thread, so Success receives a ready object; an
                    // absent or null data field gives null.
                    final T data = gson.fromJson(json.get("data"), type);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (success != null) {
                                success.onSuccess(data);
                            }
                        }
                    }, 0);
                } catch (Exception e) {
                    // Any parse error, including a body that is not a JSON object, reports -1
                    // through Fail.
                    answer(fail, -1, String.valueOf(e.getMessage()));
                } finally {
                    // Closes the response on every path, the early return included.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts to the main looper even when fail is null, and checks for null there.
     */
    private void answer(final Fail fail, final int code, final String message) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fail != null) {
                    fail.onFail(code, message);
                }
            }
        }, 0);
    }

    /**
     * Lower-case hex of HMAC-SHA256 over the data's UTF-8 bytes, keyed with the key's UTF-8 bytes;
     * the 32-byte MAC gives 64 characters.
     */
    private static String sign(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Wrapped as unchecked, so a crypto provider failure surfaces as an
            // IllegalStateException thrown from send.
            throw new IllegalStateException(e);
        }
    }
}
