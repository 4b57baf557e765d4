/*
 * Writes debug-level log lines under one fixed tag.
 */
package com.obbedex.services.util;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void log(String msg) {
        Log.d("MuMuServices", msg);
    }
}
