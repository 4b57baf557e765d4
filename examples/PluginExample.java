/*
 * Drives MuMuSDKPlugin through one session under Robolectric, playing both the host and the game:
 * start the hub server, give the app a signing certificate and a channel account, then app create,
 * activity create, login, two payments, logout and exit. Each GameListener callback prints one
 * line and bumps the heard counter. The test waits on that counter after every step, so each call
 * starts only once the answer to the one before has arrived.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;

import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.UserInfo;
import com.lorvetor.sdk.plugin.MuMuSDKPlugin;
import com.netease.yofun.wrapper.PackInApiImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import standin.HubServer;
import support.Await;

/**
 * Plays the aggregator host and the game around MuMuSDKPlugin, and prints what the host hears.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    /**
     * Counts the lines that callbacks have printed, so await can tell when the next answer has
     * come in.
     */
    private final AtomicInteger heard = new AtomicInteger();

    private void print(String line) {
        System.out.println(line);
        heard.incrementAndGet();
    }

    private void await(int lines) {
        // Compares against the running total, not the lines heard since the last call, so await(3)
        // after two lines waits for exactly one more.
        Await.until(() -> heard.get() >= lines);
    }

    @Test
    public void run() throws Exception {
        HubServer hub = HubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The certificate the app is signed with, as Android reports it; the hub's config lists it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("64656d6f2d6365727469666963617465")};
        PackInApiImpl.setAccount("player-42", "channel-token-42");

        MuMuSDKPlugin plugin = new MuMuSDKPlugin(app);
        plugin.setGameListener(new AbsSDKPlugin.GameListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                print("login success: " + userInfo.getUid());
            }

            @Override
            public void onLoginFailed(String msg) {
                print("login failed: " + msg);
            }

            @Override
            public void onPaySuccess() {
                print("pay success");
            }

            @Override
            public void onPayFailed(String msg) {
                print("pay failed: " + msg);
            }

            @Override
            public void onLogout(String msg) {
                print("logout");
            }
        });
        // Calls follow an app's lifecycle order: application create, then activity create, then
        // login.
        plugin.onApplicationCreate(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(activity);
        plugin.login(activity);
        await(1);
        plugin.pay(activity, new PayInfo("{\"gameOrderId\":\"order-1\",\"goodsPrice\":600,\"orderPrice\":600,"
                + "\"actualPrice\":600,\"currency\":\"CNY\"}", "gems-60", "60 gems"));
        await(2);
        // This payment carries an empty order string in place of the JSON of the first; whether it
        // reports pay success or pay failed, that line counts as the third.
        plugin.pay(activity, new PayInfo("", "gems-60", "60 gems"));
        await(3);
        plugin.logout(activity);
        await(4);
        // The exit callback prints through the same print, so await(5) waits for it.
        plugin.exit(activity, new RoleInfo(), () -> print("exit"));
        await(5);
        // Printed directly rather than through print, so it is not counted as a heard line.
        System.out.println("activity finishing: " + activity.isFinishing());
        hub.stop();
    }
}
