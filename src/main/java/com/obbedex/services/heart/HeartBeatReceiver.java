/*
 * Sends a heartbeat through HeartBeatManager when the upload broadcast arrives.
 */
package com.obbedex.services.heart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives HeartBeatManager's alarm and sends the beat.
 */
public class HeartBeatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first, so a broadcast with a null action is ignored instead of
        // throwing.
        if ("android.mumu.conn.HEART_BEAT_UPLOAD".equals(intent.getAction())) {
            HeartBeatManager.INSTANCE.sendHeartBeat();
        }
    }
}
