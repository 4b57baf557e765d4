/*
 * Drives the services library under Robolectric as a game would, against a ServicesServer that is
 * started first: start the library, register the device, log in by password, show the floating
 * ball, refresh the user centre, send one heartbeat, then call the MPay bridge. Each result goes
 * through print, which counts it. Before each next step the test waits on that count or on visible
 * state (the red dot, the stored user centre data, the next scheduled alarm), so every step sees
 * what the previous one left.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;

import com.netease.mpay.plugin.MPayPluginExecutor;
import com.obbedex.services.MuMuServices;
import com.obbedex.services.api.SdkApi;
import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.data.UserDataStore;
import com.obbedex.services.external.MPayBridge;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.screentime.ScreenTimeManager;
import com.obbedex.services.util.R;
import com.obbedex.services.view.MuMuFloatingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.atomic.AtomicInteger;

import standin.ServicesServer;
import support.Await;

/**
 * Plays a game that uses the services library, and prints each result it hears.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesExample {
    /**
     * Lines heard so far; await compares against it.
     */
    private final AtomicInteger heard = new AtomicInteger();

    private void print(String line) {
        System.out.println(line);
        heard.incrementAndGet();
    }

    /**
     * Waits on a running total, so the n-th await expects n lines in all.
     */
    private void await(int lines) {
        Await.until(() -> heard.get() >= lines);
    }

    @Test
    public void run() throws Exception {
        ServicesServer server = ServicesServer.start();
        // Runs before any SdkApi call, because it sets the app id, channel, sub channel, game id
        // and test environment that later requests read.
        MuMuServices.start(RuntimeEnvironment.getApplication(), "app-1", "mumu", "store", "game-7", true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        SdkApi.getInstance().fetchDevice(new ResponseCallback<DeviceEnvelope>(activity) {
            @Override
            public void onResponse(DeviceEnvelope response) {
                print("device registered: code " + response.code);
            }
        });
        // The device answer is printed before the password login is sent.
        await(1);
        SdkApi.getInstance().loginByPassword("secret", new ResponseCallback<LoginEnvelope>(activity) {
            @Override
            public void onResponse(LoginEnvelope response) {
                print("logged in: token " + response.token);
            }
        });
        await(2);

        MuMuFloatingManager floating = MuMuFloatingManager.getInstance();
        floating.show(activity);
        // The view is looked up once; the wait below re-reads its visibility until showing the
        // ball has turned the dot on.
        View redDot = floating.getFloating().getBallView().findViewById(R.Ids.ballRedDot);
        Await.until(() -> redDot.getVisibility() == View.VISIBLE);
        print("ball shown, red dot on");
        // Reads back what showing the ball left behind: the cookie for the H5 host, and the url
        // extra of the next started activity, under the key that H5LaunchActivity uses.
        print("cookie of https://h5.example: " + CookieManager.getInstance().getCookie("https://h5.example"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        print("popup page opened: " + page.getStringExtra("url"));

        floating.refreshUserCenter(activity);
        // Polled, because refreshUserCenter answers asynchronously; the screen-time flag is read
        // only once the user centre data has been stored.
        Await.until(() -> UserDataStore.getInstance().getUserCenterInfo() != null);
        print("user centre: check screen time " + ScreenTimeManager.INSTANCE.isCheckScreenTime());

        // The manager gets the activity before start, and start leaves an alarm scheduled that the
        // shadow can fire.
        HeartBeatManager.INSTANCE.bind(activity);
        HeartBeatManager.INSTANCE.start("player-1", "game-token-1");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Fires the pending alarm by hand instead of letting time pass, then waits until another
        // alarm has been scheduled.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Await.until(() -> alarms.peekNextScheduledAlarm() != null);
        // The delay is the next trigger time minus now, in whole seconds by integer division; a
        // trigger 60500 ms ahead prints 60.
        print("heartbeat sent: " + server.last("heartbeat").params.get("session_id") + ", next in "
                + (alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis()) / 1000 + " s");
        HeartBeatManager.INSTANCE.release(true);

        // The executor is registered before the call that reaches it through getImpl.
        MPayBridge.getInstance().registerExecutor(new MPayPluginExecutor());
        MPayBridge.getInstance().getImpl().call("pay", "{\"amount\":600}",
                (code, result) -> print("mpay answered: " + code + " " + result));
        server.stop();
    }
}
