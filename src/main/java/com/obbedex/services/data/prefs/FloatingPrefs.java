/*
 * Stores the floating ball's one-time choices in the private "mumu_floating" preferences file, so
 * they outlive the process.
 */
package com.obbedex.services.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The floating ball's saved choices: whether the hide guide was dismissed for good, and which
 * tips were already shown once.
 */
public final class FloatingPrefs {
    /**
     * Null until init runs; every method here reads it, so init must come before any other call.
     */
    private static SharedPreferences prefs;

    private FloatingPrefs() {
    }

    public static void init(Context context) {
        prefs = context.getSharedPreferences("mumu_floating", Context.MODE_PRIVATE);
    }

    public static boolean isGuideDismissed() {
        return prefs.getBoolean("guide_dismissed", false);
    }

    public static void setGuideDismissed(boolean dismissed) {
        prefs.edit().putBoolean("guide_dismissed", dismissed).apply();
    }

    public static boolean shouldShowTips() {
        return firstTime("tips_shown");
    }

    public static boolean shouldShowTipsOnLock() {
        return firstTime("lock_tips_shown");
    }

    /**
     * Reads and sets the flag in one step: the first call for a key returns true and stores true,
     * so each later call, even after a restart, returns false.
     */
    private static boolean firstTime(String key) {
        if (prefs.getBoolean(key, false)) {
            return false;
        }
        prefs.edit().putBoolean(key, true).apply();
        return true;
    }
}
