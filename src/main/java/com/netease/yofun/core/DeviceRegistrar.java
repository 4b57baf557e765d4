/*
 * Registers the device with the server and keeps the returned device id and key in private
 * SharedPreferences. initDevice either reuses the stored pair or posts device params. In both
 * cases it installs the id as a request header and the key on the shared HttpClient before
 * reporting 0, so later requests, such as the config fetch in ConfigChecker, carry them.
 */
package com.netease.yofun.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.yofun.util.HubParams;
import com.netease.yofun.external.Api;
import com.netease.yofun.network.HttpClient;
import com.netease.yofun.network.data.DeviceResponse;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;

public class DeviceRegistrar {

    /**
     * Writes empty strings instead of removing keys; initDevice treats an empty id or key as
     * absent, so the next call registers again.
     */
    public static void clearInitCache() {
        SharedPreferences sp = Api.getInstance()
                .getApplication().getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
        sp.edit().putString("netease_yofun_init_id", "").apply();
        sp.edit().putString("netease_yofun_init_key", "").apply();
    }

    /**
     * The stored pair is reused only when force is false and both values are non-empty. Example: a
     * stored id with an empty key still triggers a new registration. freshDevice is passed only to
     * HubParams.buildDeviceParams.
     */
    static void initDevice(final boolean force, final boolean freshDevice, final UserRegistration.ResultCallback callback) {
        SharedPreferences sp = Api.getInstance()
                .getApplication().getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
        String deviceId = sp.getString("netease_yofun_init_id", "");
        String deviceKey = sp.getString("netease_yofun_init_key", "");

        if (!force && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceKey)) {
            HttpClient.getInstance().setHeader("X-Param-device-id", deviceId);
            HttpClient.getInstance().setDeviceKey(deviceKey);
            if (callback != null) {
                callback.onResult(0, "");
            }
        } else {
            new Post<DeviceResponse>("https://hub.example/api/v1/device_init") {
                {
                    mContent = HubParams.buildDeviceParams(freshDevice);
                    mSuccess = new Success<DeviceResponse>() {
                        @Override
                        public void onSuccess(DeviceResponse response) {
                            SharedPreferences sp = Api.getInstance().getApplication()
                                    .getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
                            // The pair is stored and installed on HttpClient before the callback,
                            // so a caller that proceeds on 0 finds the header and key in place.
                            sp.edit().putString("netease_yofun_init_id", response.getDeviceId()).apply();
                            sp.edit().putString("netease_yofun_init_key", response.getDeviceKey()).apply();
                            HttpClient.getInstance().setHeader("X-Param-device-id", response.getDeviceId());
                            HttpClient.getInstance().setDeviceKey(response.getDeviceKey());
                            if (callback != null) {
                                callback.onResult(0, "");
                            }
                        }
                    };
                    mFail = new Fail() {
                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            if (callback != null) {
                                callback.onResult(errorCode, errorMessage);
                            }

                            // A failed forced registration clears both the stored device and the
                            // stored config, so the next initDevice and loadConfig both go back to
                            // the server.
                            if (force) {
                                DeviceRegistrar.clearInitCache();
                                ConfigChecker.ConfigCache.clearCache();
                            }
                        }
                    };
                }
            }.send();
        }
    }
}
