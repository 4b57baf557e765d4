package com.obbedex.services.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceUtils {
    private static SharedPreferences prefs;

    private DeviceUtils() {
    }

    public static void init(Context context) {
        prefs = context.getSharedPreferences("mumu_device", Context.MODE_PRIVATE);
    }

    /**
     * One id for this install, made at the first call and kept.
     */
    public static String getUuid() {
        String uuid = prefs.getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
