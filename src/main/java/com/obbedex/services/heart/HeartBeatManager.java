/*
 * Keeps up a periodic heartbeat for a game user by chaining alarms. start stores the user
 * credentials, makes a session id and schedules an alarm two minutes out that broadcasts to
 * HeartBeatReceiver. sendHeartBeat sends the beat and, from the server reply, schedules the next
 * alarm after the returned ttl, or two minutes later on error. bind must run first to supply the
 * activity and the AlarmManager. release stops the chain, clears the credentials and cancels the
 * stored alarm.
 */
package com.obbedex.services.heart;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obbedex.services.api.SdkApi;
import com.obbedex.services.api.envelope.HeartBeatResultEnvelope;
import com.obbedex.services.core.SessionManager;
import com.obbedex.services.data.UserDataStore;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.Logger;

public class HeartBeatManager {

    /**
     * A single shared instance, so all the mutable state below is shared by every user of
     * INSTANCE.
     */
    public final static HeartBeatManager INSTANCE = new HeartBeatManager();
    public Activity activity;
    public String gameUserId;
    public String gameUserToken;
    public String sessionId;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private int retryLimit = 3;
    /**
     * Checked before each send and again in each callback, so a reply that arrives after release
     * does not schedule another alarm.
     */
    private boolean running = true;

    public void bind(Activity activity) {
        this.activity = activity;
        this.alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    public void release(boolean isCompleteDestroy) {
        Logger.log("HeartBeatMgr destory: ");
        if (isCompleteDestroy) {
            // Only a complete destroy drops the activity. Otherwise the activity and the
            // AlarmManager are kept, so a later start can schedule alarms again without another
            // bind.
            this.activity = null;
        }
        this.running = false;
        gameUserId = null;
        gameUserToken = null;
        sessionId = null;
        if (this.alarmManager != null && this.pendingIntent != null) {
            this.alarmManager.cancel(this.pendingIntent);
        }
    }

    public void start(String gameUserId, String gameUserToken) {
        this.gameUserId = gameUserId;
        this.gameUserToken = gameUserToken;
        this.sessionId = generateSessionId(10);
        this.running = true;
        Logger.log("HeartBeatMgr start: gameUserId = " + gameUserId + "  gameUserToken = "
                + (gameUserToken != null ? "***" : null) + "  sessionId = " + sessionId);
        // 120000 ms is two minutes.
        scheduleNext(120000);
    }

    public void sendHeartBeat() {
        Logger.log("HeartBeatMgr process: ");
        // With no bound AlarmManager nothing is sent, so a call made before bind does nothing.
        if (this.alarmManager != null) {
            if (this.running && !SessionManager.getInstance().isReleased()) {

                SdkApi.getInstance().sendHeartBeat(gameUserId, gameUserToken, sessionId,
                        new ApiCallback<HeartBeatResultEnvelope>(this.activity) {

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Logger.log("HeartBeatMgr onError: ");
                                // Errors retry only while the user data store reports a logged-in
                                // user, the manager is running and the session is not released.
                                if (UserDataStore.getInstance().isLoggedIn()) {
                                    if (HeartBeatManager.this.running && !SessionManager.getInstance().isReleased()) {
                                        HeartBeatManager.this.scheduleNext(120000);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(HeartBeatResultEnvelope result) {
                                if (result != null) {
                                    if (result.data != null && HeartBeatManager.this.alarmManager != null) {
                                        if (HeartBeatManager.this.running) {
                                            if (!SessionManager.getInstance().isReleased()) {
                                                int ttl = result.data.ttl;
                                                Logger.log("HeartBeatMgr onSuccess: ttl = " + ttl);
                                                // ttl is in seconds, so a ttl of 300 sets the next
                                                // alarm 300000 ms from now.
                                                HeartBeatManager.this.scheduleNext(ttl * 1000);
                                            }
                                        }
                                    }
                                }
                            }
                        });
            }
        }
    }

    private void scheduleNext(long delay) {
        if (this.activity != null) {
            // Each schedule builds the same broadcast intent with request code 0 and stores the
            // PendingIntent, so release can cancel the latest alarm.
            Intent intent = new Intent(this.activity, HeartBeatReceiver.class)
                    .setAction("android.mumu.conn.HEART_BEAT_UPLOAD");
            this.pendingIntent = PendingIntent.getBroadcast(this.activity, 0, intent, 0);
            if (this.alarmManager != null) {
                // From KitKat plain set() may be deferred, so setExact keeps the beat on time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, this.pendingIntent);
                } else {
                    this.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, this.pendingIntent);
                }
            }
        }
    }

    public static String generateSessionId(int length) {
        // Returns the prefix followed by the current wall-clock time in milliseconds.
        return "mumu-" +System.currentTimeMillis();
    }
}
