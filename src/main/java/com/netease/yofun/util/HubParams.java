package com.netease.yofun.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.netease.yofun.external.Api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * What the hub is told of this device and game.
 */
public final class HubParams {
    /**
     * The manifest meta-data under which the game declares its hub app id.
     */
    private static final String APP_ID_KEY = "yofun_app_id";

    private HubParams() {
    }

    private static SharedPreferences prefs() {
        return Api.getInstance().getApplication().getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
    }

    /**
     * The device_init params. A fresh device asks the hub for a new device id and key instead of
     * the ones it keeps for this install.
     */
    public static Map<String, String> buildDeviceParams(boolean freshDevice) {
        SharedPreferences sp = prefs();
        String installId = sp.getString("netease_yofun_install_id", "");
        if (installId.isEmpty()) {
            installId = UUID.randomUUID().toString();
            sp.edit().putString("netease_yofun_install_id", installId).apply();
        }
        Map<String, String> params = new HashMap<>();
        params.put("install_id", installId);
        params.put("model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("fresh", freshDevice ? "1" : "0");
        return params;
    }

    /**
     * The hub device id that DeviceRegistrar stored, or "" before the first device init.
     */
    public static String getDeviceId() {
        return prefs().getString("netease_yofun_init_id", "");
    }

    /**
     * The app id that the game declares in its manifest, or "" when it declares none.
     */
    public static String getAppId() {
        Application application = Api.getInstance().getApplication();
        try {
            Bundle metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? "" : metaData.getString(APP_ID_KEY, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
