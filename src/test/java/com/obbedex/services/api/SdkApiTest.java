/*
 * Robolectric tests for SdkApi against a local ServicesServer that records each request's path and
 * params and can be told to fail a path. setUp starts the server and MuMuServices in the test
 * environment with fixed app, channel, sub-channel and game values; tearDown stops the server,
 * clears the login and the prerelease property, so each test starts signed out on the test hosts.
 * All callbacks record into one list; cb records a response only if it arrives on the main looper,
 * else a marker string that the later Envelope check rejects.
 */
package com.obbedex.services.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Base64;

import com.obbedex.services.MuMuServices;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.WebTokenListEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.data.UserDataStore;
import com.obbedex.services.util.ApiCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.ServicesServer;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class SdkApiTest {
    /**
     * Holds responses, bare error codes or marker strings in arrival order, which need not match
     * call order.
     */
    private final List<Object> heard = new CopyOnWriteArrayList<>();
    private ServicesServer server;
    private SdkApi api;

    @Before
    public void setUp() throws Exception {
        server = ServicesServer.start();
        // The final true selects the test environment;
        // urlBuildersFollowTheEnvironmentAndCarryTheStartsValues restarts with false to check the
        // other hosts.
        MuMuServices.start(RuntimeEnvironment.getApplication(), "app-9", "mumu", "sub-3", "game-5", true);
        api = SdkApi.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
        UserDataStore.getInstance().setLoginInfo(null);
        System.clearProperty("obbedex.services.prerelease");
    }

    /**
     * A plain ResponseCallback: onFailure records the bare int code, which tests find with
     * contains(403) or contains(-1).
     */
    private <T> ResponseCallback<T> cb() {
        return new ResponseCallback<T>(null) {
            @Override
            public void onResponse(T response) {
                heard.add(Looper.myLooper() == Looper.getMainLooper() ? response : "off the main thread");
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                heard.add(errorCode);
            }
        };
    }

    /**
     * An ApiCallback: its onFailure forwards to onError, recorded as "error " plus the code, so it
     * is told apart from cb's bare ints.
     */
    private <T> ApiCallback<T> apiCb() {
        return new ApiCallback<T>(null) {
            @Override
            public void onSuccess(T result) {
                heard.add(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                heard.add("error " + errorCode);
            }
        };
    }

    private void awaitHeard(int count) {
        Await.until(() -> heard.size() >= count);
    }

    /**
     * Logs in by password so UserDataStore holds a token, then clears heard so the login answer is
     * not counted by later waits.
     */
    private void login() {
        api.loginByPassword("secret", cb());
        awaitHeard(1);
        heard.clear();
    }

    @Test
    public void everyCallSendsItsOwnRequestWithTheStartsValuesAndAnswersOnTheMainThread() {
        login();
        String token = UserDataStore.getInstance().getLoginInfo().getToken();
        // Fifty-five calls, one per line down to reportEvent, each answered once; awaitHeard(55)
        // waits for all of them.
        api.fetchDevice(cb());
        api.verifyPhone("p", "v", cb());
        api.requestVerifyCode("p", cb());
        api.verifyCaptcha("c", "v", cb());
        api.requestCaptchaImage("c", cb());
        api.bindAccount("p", "v", cb());
        api.loginByToken("p", "pw", "t", cb());
        api.quickLogin("q", cb());
        api.registerAccount("a", "pw", cb());
        api.resetPassword("a", "pw", cb());
        api.loginByTicket("t", cb());
        api.requestPayCaptcha("c", "v", cb());
        api.requestGameToken("g", "s", cb());
        api.fetchWebTokens("g", "s", apiCb());
        api.fetchPopups("g", "s", apiCb());
        api.fetchPrivacyDialog(apiCb());
        api.fetchUserStatus(cb());
        api.fetchUserCenter(1, cb());
        api.updateProfile("k", "v", cb());
        api.createOrder("o", "p", cb());
        api.cancelOrder("o", "p", cb());
        api.submitPayment("o", "1", "2", cb());
        api.queryOrder("o", "1", "2", cb());
        api.refundOrder("o", "1", "2", cb());
        api.updateCoinBalance("1", "2", cb());
        api.fetchAds(cb());
        api.fetchMessages(1, 20, cb());
        api.fetchPayMethods(100, cb());
        api.fetchConfigs(cb());
        api.fetchCoupons(cb());
        api.exchangeCoupon("c", cb());
        api.fetchCouponChoice(1, 2, cb());
        api.fetchCouponChoices(1, "o", cb());
        api.fetchGifts(cb());
        api.redeemGift("g", cb());
        api.checkUpgrade(7, "a", "g", cb());
        api.fetchScreenTime("g", "s", 60_000, cb());
        api.fetchConsumeLimit("g", "1", 1, cb());
        api.fetchCoinChoices(cb());
        api.fetchSdkCoinHistory(1, 20, cb());
        api.fetchConsumeHistory(1, 20, cb());
        api.createRechargeOrder(6.5, 650, 0, cb());
        api.createPayOrder(1, "CNY", "p", "1", "d", 1, 0.9f, "1", "c", "m", "1", cb());
        api.fetchPayOrderResult("o", cb());
        api.checkPayPassword("o", "1", cb());
        api.fetchWalletConfig(cb());
        api.sendHeartBeat("u", "t", "s", cb());
        api.fetchWechatQrcode(cb());
        api.loginByWechat("t", cb());
        api.pollWechatQrcode("q", cb());
        api.unbindAccount("p", "m", cb());
        api.bindWechatQrcode("p", "m", cb());
        api.verifyWechat("p", "m", cb());
        api.fetchNotice("n", cb());
        api.reportEvent("p", "m", "x", cb());
        awaitHeard(55);
        for (Object answer : heard) {
            assertTrue(answer instanceof Envelope);
        }
        // Index 0 is the login request, so elements 1 to 55 are this test's calls.
        List<ServicesServer.Request> requests = server.requests().subList(1, 56);
        HashSet<String> paths = new HashSet<>();
        for (ServicesServer.Request request : requests) {
            paths.add(request.path);
            Map<String, String> p = request.params;
            // Each common param may be absent from a request, but when present it must carry the
            // start's value, the device id or the login token.
            assertTrue(request.path, !p.containsKey("channel") || p.get("channel").equals("mumu"));
            assertTrue(request.path, !p.containsKey("app_id") || p.get("app_id").equals("app-9"));
            assertTrue(request.path, !p.containsKey("sub_channel") || p.get("sub_channel").equals("sub-3"));
            assertTrue(request.path, !p.containsKey("device_id")
                    || p.get("device_id").equals(UserDataStore.getInstance().getDeviceId()));
            assertTrue(request.path, !p.containsKey("user_token") || p.get("user_token").equals(token));
        }
        // Every call must hit its own path: 55 requests give 55 distinct paths.
        assertEquals(55, paths.size());
        assertEquals("k", server.last("user/profile").params.get("key"));
        assertEquals(token, server.last("user/status").params.get("user_token"));
    }

    @Test
    public void loginByPasswordIsSignedWithTheTestKeyAndUnitsAreConverted() throws Exception {
        login();
        Map<String, String> p = server.last("login/password").params;
        // Rebuilds the expected sign: these entries are sorted, joined with "&", signed with
        // HMAC-SHA256 under the test key and Base64-encoded without line wraps, the same steps as
        // CryptoUtils.
        String[] signed = {"", "mumu", "app_id=app-9", "sub_channel=sub-3", "device_id=" + p.get("device_id"),
            "password=secret", "timestamp=" + p.get("timestamp"), "mumu_uuid=" + p.get("mumu_uuid")};
        Arrays.sort(signed);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("TEST_SIGN_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] sign = mac.doFinal(String.join("&", signed).getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.encodeToString(sign, Base64.NO_WRAP), p.get("sign"));
        assertTrue(UserDataStore.getInstance().isLoggedIn());

        // Unit conversion: 179 999 ms gives 2 minutes, truncated rather than rounded to 3, and
        // "6.48" gives 648 cents.
        api.fetchScreenTime("g", "s", 179_999, cb());
        api.fetchConsumeLimit("g", "6.48", 2, cb());
        awaitHeard(2);
        assertEquals("2", server.last("game/screen_time").params.get("minutes"));
        assertEquals("648", server.last("pay/consume_limit").params.get("cents"));
    }

    @Test
    public void urlBuildersFollowTheEnvironmentAndCarryTheStartsValues() {
        login();
        String token = UserDataStore.getInstance().getLoginInfo().getToken();
        String device = UserDataStore.getInstance().getDeviceId();
        // Test hosts, because setUp started the services with testEnv true.
        assertEquals("https://sdk-test.example", SdkApi.getServerUrl());
        assertEquals("https://agreement-test.example/sdk/user_agreement_privacy_2/", api.getAgreementUrl());
        // The expected string pins the exact layout: id 5 directly followed by the channel value,
        // then app id, sub-channel, token and device id.
        assertEquals("https://sdk-test.example/api/v1/user/messages/5mumu&app_id=app-9&sub_channel=sub-3&user_token="
                + token + "&device_id=" + device, api.getMessageUrl(5));
        // Unlike the message URL, the device id here precedes the sub-channel, and the query ends
        // with a trailing "&".
        assertEquals("mumu&app_id=app-9&device_id=" + device + "&sub_channel=sub-3&", api.getCommonQuery());
        // The FAQ, intro and ticket URLs share this query; the ticket URL appends the ticket last.
        String query = "?=3.2.20&=mumu&app_id=app-9&device_id=" + device + "&sub_channel=sub-3";
        assertEquals("https://sdk-test.example/api/v1/other/screen_time_faq" + query, api.getScreenTimeFaqUrl());
        assertEquals("https://sdk-test.example/api/v1/other/coupon_faq" + query, api.getCouponFaqUrl());
        assertEquals("https://sdk-test.example/api/v1/other/coin/intro" + query, api.getCoinIntroUrl());
        assertEquals("https://sdk-test.example/h5" + query + "&ticket=t-1", api.getUrlWithTicket("/h5", "t-1"));

        // The property switches the host to prerelease at once, with no restart, since
        // ExternalRepository reads it on each call.
        System.setProperty("obbedex.services.prerelease", "true");
        assertTrue(api.getCoinIntroUrl().startsWith("https://sdk-prerelease.example/api/v1/"));
        System.clearProperty("obbedex.services.prerelease");
        // Restarting with testEnv false moves both the server and the agreement URL to the
        // non-test hosts.
        MuMuServices.start(RuntimeEnvironment.getApplication(), "app-9", "mumu", "sub-3", "game-5", false);
        assertEquals("https://sdk.example", SdkApi.getServerUrl());
        assertEquals("https://agreement.example/sdk/user_agreement_privacy_2/", api.getAgreementUrl());
    }

    @Test
    public void aFailureCodeReachesOnFailureAndOnError() {
        // Forced failures: 403 reaches cb as a bare int and apiCb as "error 403"; the third
        // callback overrides onFailure itself, so its 500 lands there and onError is never called.
        server.fail("user/status", 403);
        server.fail("game/popups", 403);
        server.fail("game/web_tokens", 500);
        api.fetchUserStatus(cb());
        api.fetchPopups("g", "s", apiCb());
        api.fetchWebTokens("g", "s", new ApiCallback<WebTokenListEnvelope>(null) {
            @Override
            public void onSuccess(WebTokenListEnvelope result) {
                heard.add(result);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                heard.add("failure " + errorCode);
            }
        });
        awaitHeard(3);
        assertTrue(heard.contains(403));
        assertTrue(heard.contains("failure 500"));
        assertTrue(heard.contains("error 403"));
        // No login ran in this test, and the failed calls leave the user signed out.
        assertFalse(UserDataStore.getInstance().isLoggedIn());
    }

    @Test
    public void anUnreachableServerReachesOnFailureAndOnError() {
        // With the server stopped, both callback kinds get code -1 for the failed connection.
        server.stop();
        api.fetchUserStatus(cb());
        api.fetchPopups("g", "s", apiCb());
        awaitHeard(2);
        assertTrue(heard.contains(-1));
        assertTrue(heard.contains("error -1"));
    }
}
