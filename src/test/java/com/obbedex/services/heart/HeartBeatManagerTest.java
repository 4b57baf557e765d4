/*
 * Runs the heartbeat manager against a local test server under Robolectric and watches the alarms
 * it schedules through the shadow AlarmManager. setUp starts the services, logs in by password,
 * waits until UserDataStore reports a login, binds the manager to an activity and then starts the
 * beat for a game user and token. Each test fires the pending alarm by hand and reads the next
 * trigger time. The tests cover three things: how the server's ttl and errors set the delay, that
 * retries stop once logged out, and that release cancels the alarm.
 */
package com.obbedex.services.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.obbedex.services.MuMuServices;
import com.obbedex.services.api.SdkApi;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.data.UserDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import standin.ServicesServer;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatManagerTest {
    /**
     * The manager is a shared singleton, so tearDown must release it and clear the login, or the
     * next test would inherit its alarm and state.
     */
    private final HeartBeatManager manager = HeartBeatManager.INSTANCE;
    private ServicesServer server;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        server = ServicesServer.start();
        MuMuServices.start(RuntimeEnvironment.getApplication(), "app-9", "mumu", "sub-3", "game-5", true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The response body is ignored, because the login is observed through UserDataStore, which
        // is polled below.
        SdkApi.getInstance().loginByPassword("secret", new ResponseCallback<LoginEnvelope>(activity) {
            @Override
            public void onResponse(LoginEnvelope response) {
            }
        });
        Await.until(() -> UserDataStore.getInstance().isLoggedIn());
        manager.bind(activity);
        // After this call the first beat is pending about 120 s out, as the first test checks.
        manager.start("user-1", "game-token");
    }

    @After
    public void tearDown() {
        manager.release(true);
        UserDataStore.getInstance().setLoginInfo(null);
        server.stop();
    }

    private long nextBeat() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 0 stands for no scheduled alarm, which the error test expects after logout.
        return alarm == null ? 0 : alarm.getTriggerAtMs();
    }

    private long errors() {
        // Counts handled failures from the log, because a failed beat after logout leaves no new
        // alarm to wait for.
        return ShadowLog.getLogsForTag("MuMuServices").stream()
                .filter(log -> log.msg.startsWith("HeartBeatMgr onError")).count();
    }

    /** Fires the pending alarm and waits until the server heard the beat and the next alarm is set. */
    private long fire(long previous) {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The beat counts as handled only once the server has seen a heartbeat and a new, non-zero
        // alarm time has replaced the fired one.
        Await.until(() -> server.last("heartbeat") != null && nextBeat() != previous && nextBeat() != 0);
        return nextBeat();
    }

    @Test
    public void theAlarmSendsABeatAndTheTtlSetsTheNext() {
        long first = nextBeat();
        // Allows 1000 ms for the time between scheduling and this check.
        assertEquals(120_000, first - System.currentTimeMillis(), 1000);
        // The ttl is in seconds: 30 gives a next beat 30_000 ms out.
        server.ttl = 30;
        long next = fire(first);
        Map<String, String> beat = server.last("heartbeat").params;
        assertEquals("user-1", beat.get("game_user_id"));
        assertEquals("game-token", beat.get("game_user_token"));
        assertEquals(manager.sessionId, beat.get("session_id"));
        assertEquals(UserDataStore.getInstance().getLoginInfo().getToken(), beat.get("user_token"));
        assertEquals(30_000, next - System.currentTimeMillis(), 1000);
    }

    @Test
    public void anErrorRetriesInTwoMinutesOnlyWhileLoggedIn() {
        server.ttl = 30;
        long ttlBeat = fire(nextBeat());
        // An HTTP 500 on the heartbeat overrides the ttl of 30 set above, and the retry comes
        // 120_000 ms out.
        server.fail("heartbeat", 500);
        long retry = fire(ttlBeat);
        assertEquals(120_000, retry - System.currentTimeMillis(), 1000);

        UserDataStore.getInstance().setLoginInfo(null);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The second logged error is this beat's. With no login left, nothing is rescheduled and
        // nextBeat gives 0.
        Await.until(() -> errors() == 2);
        assertEquals(0, nextBeat());
    }

    @Test
    public void releaseCancelsTheAlarmAndStopsTheBeats() {
        // The alarm is kept before release so that its intent can still be replayed once it has
        // been cancelled.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        manager.release(false);
        assertNull(alarms.peekNextScheduledAlarm());
        int requests = server.requests().size();
        // Delivers the saved broadcast directly, as a late alarm would. The unchanged request
        // count shows that the released manager sends no beat.
        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, server.requests().size());
        // release(false) leaves the bound activity in place.
        assertTrue(manager.activity != null);
    }
}
