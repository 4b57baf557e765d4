/*
 * Writes log lines under one tag: error lines always go out, while debug and verbose lines are
 * dropped unless setDebug(true) has been called.
 */
package com.netease.yofun.external;

import android.util.Log;

/**
 * The hub's log: errors always, debug and verbose lines only in debug mode.
 */
public final class Lgs {
    private static final String TAG = "yofun";
    /**
     * Static and unsynchronised, shared by every caller in the process; false until setDebug
     * changes it.
     */
    private static boolean debug = false;

    private Lgs() {
    }

    public static void setDebug(boolean debug) {
        Lgs.debug = debug;
    }

    /**
     * Joins the message and the value with a colon, so d("uid", 42) logs uid: 42.
     */
    public static void d(String msg, Object value) {
        if (debug) {
            Log.d(TAG, msg + ": " + value);
        }
    }

    public static void v(String msg) {
        if (debug) {
            Log.v(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, String detail) {
        Log.e(TAG, msg + " " + detail);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
