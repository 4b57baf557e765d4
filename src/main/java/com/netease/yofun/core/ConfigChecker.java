/*
 * Decides whether login and payment may go ahead by reading a server-issued config, kept in
 * private SharedPreferences, and checking its forbidden flags and package signature. Each entry
 * point funnels into loadConfig. loadConfig returns the stored ConfigCache when it is complete and
 * not forced. Otherwise it first ensures a device registration through DeviceRegistrar.initDevice
 * and then fetches the config over HTTP. Results arrive only through callbacks: 0 means success,
 * other codes come from the device or config request, and some are set here (9006 forbidden, 9007
 * signature mismatch, 9100 empty app id).
 */
package com.netease.yofun.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.yofun.util.SignatureChecker;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.data.ConfigResponse;
import com.netease.yofun.network.data.ForbiddenResponse;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Get;
import com.netease.yofun.network.request.Success;

class ConfigChecker {
    /**
     * In-memory copy of the stored config. The field defaults (empty strings, both forbidden flags
     * true) are also the fallbacks used by load, so a cache with nothing stored is never ready.
     */
    static final class ConfigCache {
        String sign = "";
        String appId = "";
        String appKey = "";
        boolean loginForbidden = true;
        boolean paymentForbidden = true;

        /**
         * Resets every stored key to the same values as the field defaults. It writes empty
         * strings and true rather than removing keys, so the next load yields a cache that isReady
         * rejects.
         */
        static void clearCache() {
            SharedPreferences sp = Api.getInstance()
                    .getApplication().getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            sp.edit().putString("netease_yofun_s_config_sign", "").apply();
            sp.edit().putBoolean("netease_yofun_s_config_login", true).apply();
            sp.edit().putBoolean("netease_yofun_s_config_pay", true).apply();
            sp.edit().putString("netease_yofun_s_app_id", "").apply();
            sp.edit().putString("netease_yofun_s_app_key", "").apply();
        }

        ConfigCache load() {
            SharedPreferences sp = Api.getInstance()
                    .getApplication().getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            // Each stored value falls back to the current field, so on a new instance any missing
            // key keeps its default; returning this lets callers write new ConfigCache().load().
            sign = sp.getString("netease_yofun_s_config_sign", sign);
            loginForbidden = sp.getBoolean("netease_yofun_s_config_login", loginForbidden);
            paymentForbidden = sp.getBoolean("netease_yofun_s_config_pay", paymentForbidden);
            appId = sp.getString("netease_yofun_s_app_id", appId);
            appKey = sp.getString("netease_yofun_s_app_key", appKey);

            return this;
        }

        /**
         * Expects response.getForbidden() to be non-null; loadConfig calls this only after
         * checking that.
         */
        void save(ConfigResponse response) {
            // Joins the package signatures with the two-character separator backslash-pipe, so
            // signatures a and b are stored as a\|b and passed to SignatureChecker.verify in that
            // form.
            sign = TextUtils.join("\\|", response.getPkgSign());
            appId = response.getAppId();
            appKey = response.getAppKey();
            paymentForbidden = response.getForbidden().isPayment();
            loginForbidden = response.getForbidden().isLogin();

            // The fields are updated before the writes, so the same object handed to callbacks
            // already holds the new values.
            SharedPreferences sp = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            sp.edit().putString("netease_yofun_s_config_sign", sign).apply();
            sp.edit().putBoolean("netease_yofun_s_config_login", loginForbidden).apply();
            sp.edit().putBoolean("netease_yofun_s_config_pay", paymentForbidden).apply();
            sp.edit().putString("netease_yofun_s_app_id", appId).apply();
            sp.edit().putString("netease_yofun_s_app_key", appKey).apply();
        }

        /**
         * Example: a stored config with paymentForbidden true is never ready, so every non-forced
         * loadConfig goes back to the server for it.
         */
        boolean isReady() {
            return !TextUtils.isEmpty(sign) && !TextUtils.isEmpty(appId) && !loginForbidden && !paymentForbidden;
        }

        /**
         * Lets the splash flow tell a fetched config that lacks an app id or key apart from a
         * failed fetch.
         */
        boolean hasAppCredentials() {
            return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        }
    }

    /**
     * Every call in this class passes the cache object even on failure, so implementations must
     * check resultCode before trusting its fields.
     */
    public interface ConfigCallback {
        void onConfig(int resultCode, String message, ConfigCache config);
    }

    /**
     * Does not force a fetch; refreshDevice is set but only takes effect if DeviceRegistrar has to
     * register again.
     */
    static void verifyConfig(final UserRegistration.ResultCallback callback) {
        loadConfig(false, true, new ConfigCallback() {
            @Override
            public void onConfig(int resultCode, String message, ConfigCache config) {
                // The login flag is not looked at here, only the payment flag.
                if (resultCode == 0) {
                    // A forbidden payment is refused with code 9006 and an empty message.
                    resultCode = config.paymentForbidden ?
                            9006 : 0;
                    if (callback != null) {
                        callback.onResult(resultCode, "");
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(resultCode, message);
                    }
                }
            }
        });
    }

    /**
     * Forces a device registration and a config fetch, ignoring both caches, without
     * refreshDevice.
     */
    static void refreshConfig(ConfigCallback callback) {
        loadConfig(true, false, callback);
    }

    /**
     * Trace: a stored loginForbidden of true makes the cache not ready, so the config is fetched;
     * if the server still sets the login flag, the callback gets 9006.
     */
    static void checkSignature(final boolean packIn, final UserRegistration.ResultCallback callback) {
        loadConfig(false, false, new ConfigCallback() {
            @Override
            public void onConfig(int resultCode, String message, ConfigCache config) {
                // Without a callback the config is still loaded and saved, but the outcome is
                // dropped.
                if (callback == null) {
                    return;
                }

                // The order matters: a config error wins, then a forbidden login gives 9006. The
                // signature is verified only when packed in, and a mismatch gives 9007.
                if (resultCode != 0) {
                    callback.onResult(resultCode, message);
                } else if (config.loginForbidden) {
                    callback.onResult(9006, message);
                } else if (!packIn || SignatureChecker.verify(config.sign)) {
                    callback.onResult(0, "");
                } else {
                    Lgs.e("signature error!");
                    callback.onResult(9007, "");
                }
            }
        });
    }

    /**
     * force skips both the stored config and the stored device in initDevice. The cache is loaded
     * up front so that even error callbacks carry a non-null config.
     */
    private static void loadConfig(final boolean force, final boolean refreshDevice, final ConfigCallback callback) {
        final ConfigCache cache = new ConfigCache().load();
        // A complete cached config is used without asking the server again
        if (!force && cache.isReady()) {
            if (callback != null) {
                callback.onConfig(0, "", cache);
            }
        } else {
            // The config request relies on the device id header and key that initDevice installs
            // on HttpClient, so it is sent only after that step reports 0.
            DeviceRegistrar.initDevice(force, refreshDevice, new UserRegistration.ResultCallback() {
                @Override
                public void onResult(int resultCode, String message) {
                    if (resultCode != 0) {
                        if (callback != null) {
                            callback.onConfig(resultCode, message, cache);
                        }
                    } else {
                        new Get<ConfigResponse>("https://hub.example/api/v1/game/config") {
                            {
                                mSuccess = new Success<ConfigResponse>() {
                                    @Override
                                    public void onSuccess(ConfigResponse response) {
                                        int resultCode = 0;

                                        ForbiddenResponse forbidden = response.getForbidden();

                                        // Only a response with a forbidden block is saved. Without
                                        // one the callback still gets 0, but with the previously
                                        // stored values, which may be the non-ready defaults.
                                        if (forbidden != null) {
                                            cache.save(response);
                                            // The config is saved even when the app id is empty,
                                            // so the callback gets 9100 with the saved cache, and
                                            // later loads treat that cache as not ready.
                                            if (TextUtils.isEmpty(response.getAppId())) {
                                                Lgs.e("Please check your AppId!");
                                                resultCode = 9100;
                                            }

                                            if (callback != null) {
                                                callback.onConfig(resultCode, "", cache);
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.onConfig(resultCode, "", cache);
                                            }
                                        }
                                    }
                                };
                                mFail = new Fail() {
                                    @Override
                                    public void onFail(int errorCode, String errorMessage) {
                                        if (callback != null) {
                                            callback.onConfig(errorCode, errorMessage, cache);
                                        }

                                        // Only a forced load wipes the stored config on failure,
                                        // after the callback has run; the object already delivered
                                        // keeps its loaded values.
                                        if (force) {
                                            ConfigCache.clearCache();
                                        }
                                    }
                                };
                            }
                        }.send();
                    }
                }
            });
        }
    }

    /**
     * Used after a successful login: ignores both caches and sets refreshDevice.
     */
    static void forceRefreshConfig(ConfigCallback callback) {
        loadConfig(true, true, callback);
    }
}
