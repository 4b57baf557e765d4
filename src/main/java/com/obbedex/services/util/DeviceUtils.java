/*
 * Device helpers: an install id kept in the private "mumu_device" preferences, plus emulator and
 * tablet checks read from Build and the system configuration.
 */
package com.obbedex.services.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import java.util.UUID;

public final class DeviceUtils {
    /**
     * Set by init; getUuid reads it, so init must run first.
     */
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
        // An empty stored value means no id yet; a fresh random UUID is saved so every later call
        // returns the same one.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static boolean isEmulator() {
        // True as soon as any one Build field matches a known emulator pattern; a device matching
        // none counts as real hardware.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    /**
     * A screen whose smallest side is at least 600 dp.
     */
    public static boolean isTablet() {
        // Reads the system resources, not the app's, so app configuration overrides do not change
        // it; 600 dp counts as a tablet, 599 does not.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
