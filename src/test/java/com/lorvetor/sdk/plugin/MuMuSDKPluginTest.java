/*
 * Robolectric tests that drive MuMuSDKPlugin through its lifecycle, login, pay, logout and exit
 * against a local HubServer, checking what the game listener hears, which paths the hub was asked
 * for and what was logged. setUp starts the hub, sets the package signature and the PackInApiImpl
 * account, builds the plugin with debug params and a listener that records each callback as a
 * short string, then runs onApplicationCreate; tearDown destroys the plugin and stops the hub.
 * Callbacks can arrive later, so tests wait with Await.until on recorded strings or log lines
 * instead of asserting at once.
 */
package com.lorvetor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.UserInfo;
import com.netease.yofun.external.Api;
import com.netease.yofun.wrapper.PackInApiImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.HubServer;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class MuMuSDKPluginTest {
    /**
     * A complete server pay payload; the pay tests reuse it and vary only the product id and name
     * passed beside it.
     */
    private static final String GOOD_PAY = "{\"gameOrderId\":\"o-1\",\"goodsPrice\":600,\"orderPrice\":600,"
            + "\"actualPrice\":600,\"currency\":\"CNY\",\"notifyUrl\":\"https://game.example/notify\"}";

    /**
     * A thread-safe list because listener callbacks can be added while Await polls it from the
     * test thread.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private HubServer hub;
    private Application app;
    private MuMuSDKPlugin plugin;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        hub = HubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Gives the app a package signature before the plugin is built;
        // signatureMismatchFailsTheLoginWith9007 replaces it to make the login fail.
        packageInfo().signatures = new Signature[] {new Signature("64656d6f2d6365727469666963617465")};
        // Starts each test with a channel account that has a token and does not pay; single tests
        // override the token or the paid flag.
        PackInApiImpl.setAccount("channel-7", "channel-token");
        PackInApiImpl.setPaid(false);
        plugin = new MuMuSDKPlugin(app);
        // applicationCreateAttachesTheHubAndReadsDebugMode expects the debug-mode log line that
        // follows from this setting.
        plugin.setSDKParams("{\"channelSDKDebug\":1}");
        // Each callback becomes a fixed string such as "login hub-1" or "pay failed unpaid", which
        // the tests match exactly.
        plugin.setGameListener(new AbsSDKPlugin.GameListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                heard.add("login " + userInfo.getUid());
            }

            @Override
            public void onLoginFailed(String msg) {
                heard.add("login failed " + msg);
            }

            @Override
            public void onPaySuccess() {
                heard.add("paid");
            }

            @Override
            public void onPayFailed(String msg) {
                heard.add("pay failed " + msg);
            }

            @Override
            public void onLogout(String msg) {
                heard.add("logout");
            }
        });
        plugin.onApplicationCreate(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        plugin.onDestroy(activity);
        hub.stop();
    }

    /**
     * Robolectric's mutable package info, so tests can change the signatures and metadata the
     * plugin reads afterwards.
     */
    private PackageInfo packageInfo() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    /**
     * Sets the app id metadata; tests use it to make the hub treat the game as closed or unknown.
     */
    private void declareAppId(String appId) {
        packageInfo().applicationInfo.metaData.putString("yofun_app_id", appId);
    }

    private boolean logged(String text) {
        return logged("USDK", text);
    }

    /**
     * True if any log line under tag contains text; entries pile up until ShadowLog.clear is
     * called.
     */
    private boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs onCreate and blocks until the init result is logged with code 0.
     */
    private void splash() {
        plugin.onCreate(activity);
        Await.until(() -> logged("Api.onInit->code:0"));
    }

    private void awaitHeard(String text) {
        Await.until(() -> heard.contains(text));
    }

    @Test
    public void applicationCreateAttachesTheHubAndReadsDebugMode() {
        assertEquals(app, Api.getInstance().getApplication());
        assertEquals("standin", Api.getInstance().getInfo().getChannel());
        assertTrue(logged("网易测试模式已开启"));
    }

    @Test
    public void splashInitsTheChannelThroughTheHub() {
        splash();
        assertTrue(hub.paths().contains("/api/v1/device_init"));
        assertTrue(hub.paths().contains("/api/v1/game/config"));
    }

    @Test
    public void loginWaitsForInitThenRegistersTheUserWithTheHub() {
        // No splash wait here: login is called right after onCreate, so the plugin itself must
        // hold the login until init ends.
        plugin.onCreate(activity);
        plugin.login(activity);
        awaitHeard("login hub-1");
        assertEquals("hub-1", plugin.getCurrentUser().getUid());
        assertEquals("channel-7", Api.getInstance().getInfo().getChannelUid());
    }

    @Test
    public void failedRegistrationFailsTheLoginAndLogsTheChannelOut() {
        // An empty channel token makes the registration request fail as a bad request.
        PackInApiImpl.setAccount("channel-7", "");
        splash();
        plugin.login(activity);
        awaitHeard("login failed bad request /api/v1/reg_user");
        // Advances the main looper 400 ms so the delayed channel logout can run before the logout
        // callback is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        awaitHeard("logout");
    }

    @Test
    public void signatureMismatchFailsTheLoginWith9007() {
        packageInfo().signatures = new Signature[] {new Signature("0badcafe")};
        splash();
        plugin.login(activity);
        awaitHeard("login failed 登录失败。");
        assertTrue(logged("Api.onLogin->code:9007"));
    }

    @Test
    public void forbiddenLoginAndPaymentFailWith9006() {
        // The hub refuses this app id, so both login and pay fail with code 9006.
        declareAppId("closed-game");
        splash();
        plugin.login(activity);
        awaitHeard("login failed 登录失败。");
        plugin.pay(activity, new PayInfo(GOOD_PAY, "p-1", "Gems"));
        awaitHeard("pay failed 支付失败。");
        assertTrue(logged("Api.onLogin->code:9006"));
        assertTrue(logged("Api.onPay->code:9006"));
    }

    @Test
    public void unknownGameStillInitsTheChannelButItsLoginFailsWith9100() {
        declareAppId("unknown-game");
        splash();
        plugin.login(activity);
        awaitHeard("login failed 登录失败。");
        assertTrue(logged("Api.onLogin->code:9100"));
    }

    @Test
    public void unreachableHubStillInitsTheChannelClearsBothCachesAndFailsTheLogin() {
        // The first splash fills both caches; the second runs with the hub stopped and the log
        // cleared, so the init line it waits for comes from that run.
        splash();
        hub.stop();
        ShadowLog.clear();
        splash();
        // The asserted value is the empty string, not the default null, so the entries are
        // overwritten with empty values rather than removed.
        assertEquals("", app.getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE)
                .getString("netease_yofun_init_id", null));
        assertEquals("", app.getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE)
                .getString("netease_yofun_s_config_sign", null));
        plugin.login(activity);
        Await.until(() -> heard.stream().anyMatch(h -> h.startsWith("login failed")));
    }

    @Test
    public void payIsBilledByTheChannelFromAReadyCacheWithoutAConfigRequest() {
        splash();
        // Requests seen so far; pay must add none, since the config comes from the cache splash
        // filled.
        int asked = hub.paths().size();
        plugin.pay(activity, new PayInfo(GOOD_PAY, "p-1", "Gems"));
        // PackInApiImpl reports unpaid, so the first pay fails; after setPaid(true) the second
        // succeeds even with a null product id and name.
        awaitHeard("pay failed unpaid");
        PackInApiImpl.setPaid(true);
        plugin.pay(activity, new PayInfo(GOOD_PAY, null, null));
        awaitHeard("paid");
        assertEquals(asked, hub.paths().size());
    }

    @Test
    public void payWithoutOrBadServerPayDataFailsAtOnce() {
        // Neither call waits: empty data fails with its own message and malformed JSON with a pay
        // failure, heard in call order before the asserts.
        plugin.pay(activity, new PayInfo("", "p-1", "Gems"));
        plugin.pay(activity, new PayInfo("{not json", "p-1", "Gems"));
        assertEquals("pay failed server pay data is null", heard.get(0));
        assertTrue(heard.get(1).startsWith("pay failed 支付失败("));
    }

    @Test
    public void logoutClearsTheUserAndTellsTheGame() {
        plugin.onCreate(activity);
        plugin.login(activity);
        awaitHeard("login hub-1");
        plugin.logout(activity);
        awaitHeard("logout");
        assertNull(plugin.getCurrentUser());
    }

    @Test
    public void exitTellsTheGameAndFinishesTheActivities() {
        List<String> exits = new CopyOnWriteArrayList<>();
        // The exit callback runs before exit returns, since the list is checked with no wait.
        plugin.exit(activity, new RoleInfo(), () -> exits.add("exit"));
        assertEquals(List.of("exit"), exits);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyUnregistersThePluginUntilTheActivityIsCreatedAgain() {
        // After onDestroy, logout reaches no listener even with the main looper idled; onCreate on
        // a new activity registers the plugin again, and login works.
        plugin.onDestroy(activity);
        plugin.logout(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(activity);
        plugin.login(activity);
        awaitHeard("login hub-1");
    }
}
