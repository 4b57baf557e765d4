/*
 * Wraps the SDK backend's HTTP endpoints in one shared client. Each request method passes the
 * identity values (channel, app id, sub-channel, device id and, for many calls, the login token)
 * plus its own arguments to the generated service and hands the outcome to the caller's callback
 * through subscribe. The identity fields come from setConfig or setChannel on the single instance
 * from getInstance, so they should be set before requests go out. Device id and token are read
 * from UserDataStore on each call, so a new login is picked up without reconfiguring. Other
 * methods build page URLs carrying the same identity values, and password login also signs its
 * sorted parameters.
 */
package com.obbedex.services.api;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.obbedex.services.api.envelope.AdsEnvelope;
import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.obbedex.services.api.envelope.CheckPayPasswordEnvelope;
import com.obbedex.services.api.envelope.CoinChoicesEnvelope;
import com.obbedex.services.api.envelope.ConfigsEnvelop;
import com.obbedex.services.api.envelope.ConsumeLimitEnvelope;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.api.envelope.CouponsChoiceListEnvelope;
import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.api.envelope.CouponsExchangeEnvelope;
import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.GiftEnvelope;
import com.obbedex.services.api.envelope.HeartBeatResultEnvelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.envelope.MessageEnvelop;
import com.obbedex.services.api.envelope.NormalConsumeHistoryOrdersEnvelope;
import com.obbedex.services.api.envelope.PayMethodEnvelope;
import com.obbedex.services.api.envelope.PopupsBubblesEnvelope;
import com.obbedex.services.api.envelope.PrivacyDialogInfo;
import com.obbedex.services.api.envelope.ScreenTimeEnvelope;
import com.obbedex.services.api.envelope.SdkCoinHistoryOrdersEnvelope;
import com.obbedex.services.api.envelope.SdkCoinPayOrderEnvelope;
import com.obbedex.services.api.envelope.SdkCoinPayOrderResultEnvelope;
import com.obbedex.services.api.envelope.SdkCoinRechargeOrderEnvelope;
import com.obbedex.services.api.envelope.UpgradeEnvelope;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.api.envelope.WalletConfigEnvelope;
import com.obbedex.services.api.envelope.WebTokenListEnvelope;
import com.obbedex.services.api.envelope.WechatQrcodeEnvelope;
import com.obbedex.services.api.envelope.WechatVerifyEnvelope;
import com.obbedex.services.api.network.ApiClient;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.api.network.TimeoutPolicy;
import com.obbedex.services.data.UserDataStore;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.crypto.CryptoUtils;
import com.obbedex.services.external.ExternalRepository;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DeviceUtils;

import java.util.Arrays;

/**
 * Every request method returns void, so a result or failure reaches the caller only through the
 * callback it passes in. Arguments go to ApiService by position, and the order of device id and
 * sub-channel differs between endpoints, so each call must match its service method's parameter
 * order exactly.
 */
public class SdkApi {

  /**
   * Starts as an empty string rather than null, so requests made before setConfig or setChannel
   * send an empty channel.
   */
  private String channel = "";

  /**
   * Built once, when the singleton is constructed, so the base URL is fixed by whatever
   * getServerUrl returns at that moment. Later changes to the test or pre-release state reach the
   * URL-building helpers, which call getApiUrl each time, but not this service. The timeout policy
   * receives 15 * 1000 = 15000 for both of its values.
   */
  private ApiService service =
      new ApiClient.Builder()
          .baseUrl(getApiUrl())
          .timeoutPolicy(new TimeoutPolicy(15 * 1000, 15 * 1000))
          .build()
          .create(ApiService.class);

  /**
   * Null until setConfig runs, so earlier requests and getMessageUrl carry a null app id.
   */
  private String appId = null;
  /**
   * Also unset until setConfig, so requests made before configuration carry a null sub-channel.
   */
  private String subChannel;

  /**
   * Appends the versioned API path to the current server host, so its result follows
   * getServerUrl's choice at call time.
   */
  private static String getApiUrl() {
    return getServerUrl() + "/api/v1/";
  }

  /**
   * Private so that the only instance is the one held by SingletonHolder.
   */
  private SdkApi() {}

  /**
   * Replaces all three identity fields at once, and every later request reads them fresh. The
   * fields are not synchronized, so calls already under way on other threads may see either old or
   * new values.
   */
  public void setConfig(String appId, String channel, String subChannel) {
    this.channel = channel;
    this.appId = appId;
    this.subChannel = subChannel;
  }

  /**
   * Changes only the channel and leaves the app id and sub-channel from the last setConfig
   * untouched.
   */
  public void setChannel(String channel) {
    this.channel = channel;
  }

  /**
   * Returns the one shared instance, which is created on first use when SingletonHolder is
   * initialized.
   */
  public static SdkApi getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Read from UserDataStore on every request rather than cached, so a device id stored after
   * fetchDevice is used right away.
   */
  private String getDeviceId() {
    return UserDataStore.getInstance().getDeviceId();
  }

  /**
   * Yields an empty string instead of null when nobody is logged in, so token-carrying requests
   * still send the parameter.
   */
  private String getUserToken() {
    LoginInfo loginInfo = UserDataStore.getInstance().getLoginInfo();
    if (loginInfo == null) {
      return "";
    }
    return loginInfo.getToken();
  }

  /**
   * Turns a null or empty value into the literal "Unknown", so the device description sent by
   * fetchDevice never contains "null" or an empty part.
   */
  private String valueOrUnknown(String t) {
    return TextUtils.isEmpty(t) ? "Unknown" : t;
  }

  /**
   * Builds the URL by plain string concatenation, so values are inserted without URL encoding,
   * unlike the Uri.Builder helpers below. It reads channel and appId from this object's fields,
   * but the token and device id from the store.
   */
  public String getMessageUrl(int id) {
    return getApiUrl()
        + "user/messages/"
        + String.valueOf(id)
        + ""
        + channel
        + "&app_id="
        + appId
        + "&sub_channel="
        + subChannel
        + "&user_token="
        + getUserToken()
        + "&device_id="
        + getDeviceId();
  }

  /**
   * Builds the query with Uri.Builder, which encodes each key and value. Channel and app id come
   * from UserDataStore, not from this object's fields, so these URLs can differ from the values
   * set through setConfig.
   */
  public String getScreenTimeFaqUrl() {
    return Uri.parse(getApiUrl() + "other/screen_time_faq")
        .buildUpon()
        .appendQueryParameter("", "3.2.20")
        .appendQueryParameter("", UserDataStore.getInstance().getChannel())
        .appendQueryParameter("app_id", UserDataStore.getAppId())
        .appendQueryParameter("device_id", UserDataStore.getInstance().getDeviceId())
        .appendQueryParameter("sub_channel", subChannel)
        .build()
        .toString();
  }

  /**
   * Same query layout as getScreenTimeFaqUrl, pointing at the coupon FAQ page under the API path.
   */
  public String getCouponFaqUrl() {
    return Uri.parse(getApiUrl() + "other/coupon_faq")
        .buildUpon()
        .appendQueryParameter("", "3.2.20")
        .appendQueryParameter("", UserDataStore.getInstance().getChannel())
        .appendQueryParameter("app_id", UserDataStore.getAppId())
        .appendQueryParameter("device_id", UserDataStore.getInstance().getDeviceId())
        .appendQueryParameter("sub_channel", subChannel)
        .build()
        .toString();
  }

  /**
   * Unlike the FAQ helpers, the given path is appended to the bare server host, not the API path,
   * so url should start with a slash. The ticket is added last as an encoded query parameter.
   */
  public String getUrlWithTicket(String url, String ticket) {
    return Uri.parse(getServerUrl() + url)
        .buildUpon()
        .appendQueryParameter("", "3.2.20")
        .appendQueryParameter("", UserDataStore.getInstance().getChannel())
        .appendQueryParameter("app_id", UserDataStore.getAppId())
        .appendQueryParameter("device_id", UserDataStore.getInstance().getDeviceId())
        .appendQueryParameter("sub_channel", subChannel)
        .appendQueryParameter("ticket", ticket)
        .build()
        .toString();
  }

  /**
   * Same query layout as the FAQ helpers, aimed at the coin introduction page.
   */
  public String getCoinIntroUrl() {
    return Uri.parse(getApiUrl() + "other/coin/intro")
        .buildUpon()
        .appendQueryParameter("", "3.2.20")
        .appendQueryParameter("", UserDataStore.getInstance().getChannel())
        .appendQueryParameter("app_id", UserDataStore.getAppId())
        .appendQueryParameter("device_id", UserDataStore.getInstance().getDeviceId())
        .appendQueryParameter("sub_channel", subChannel)
        .build()
        .toString();
  }

  /**
   * Picks the agreement page by test environment only. The pre-release check in getServerUrl plays
   * no part here.
   */
  public String getAgreementUrl() {
    String url = "https://agreement.example/sdk/user_agreement_privacy_2/";
    if (UserDataStore.isTestEnv()) {
      url = "https://agreement-test.example/sdk/user_agreement_privacy_2/";
    }
    return url;
  }

  /**
   * The pre-release check wins over the test flag, so a build that reports both gets the
   * pre-release host. Production is used only when neither applies.
   */
  public static String getServerUrl() {
    if (ExternalRepository.isUsingPreReleaseService(null)) {
      return "https://sdk-prerelease.example";
    } else if (UserDataStore.isTestEnv()) {
      return "https://sdk-test.example";
    } else {
      return "https://sdk.example";
    }
  }

  /**
   * Registers the device with a device id taken from DeviceUtils.getUuid, not from the store,
   * because the stored id may not exist yet. The model and OS release are each passed through
   * valueOrUnknown and then joined into one description.
   */
  public void fetchDevice(ResponseCallback<DeviceEnvelope> callback) {
    String deviceId = DeviceUtils.getUuid();
    service
        .registerDevice(
            "",
            this.channel,
            appId,
            subChannel,
            valueOrUnknown(Build.MODEL) + "" + valueOrUnknown(Build.VERSION.RELEASE),
            deviceId)
        .subscribe(callback);
  }

  /**
   * Sends the phone number and code with the stored device id but no user token.
   */
  public void verifyPhone(String phone, String verify, ResponseCallback<Envelope> callback) {
    service
        .verifyPhone("", this.channel, appId, subChannel, getDeviceId(), phone, verify)
        .subscribe(callback);
  }

  /**
   * Unlike verifyPhone, this includes the current user token, or an empty string when logged out.
   */
  public void requestVerifyCode(String phone, ResponseCallback<Envelope> callback) {
    service
        .requestVerifyCode(
            "3.2.20",
            this.channel,
            appId,
            subChannel,
            getDeviceId(),
            getUserToken(),
            phone)
        .subscribe(callback);
  }

  /**
   * Checks a typed captcha answer against the given captcha id. No user token is sent.
   */
  public void verifyCaptcha(
      String captchaId, String verifyCode, ResponseCallback<CaptchaEnvelope> callback) {
    service
        .verifyCaptcha(
            "3.2.20",
            channel,
            appId,
            subChannel,
            getDeviceId(),
            captchaId,
            verifyCode)
        .subscribe(callback);
  }

  /**
   * Requests the image for a captcha id and, unlike verifyCaptcha, sends the user token as well.
   */
  public void requestCaptchaImage(String captchaId, ResponseCallback<CaptchaEnvelope> callback) {
    service
        .requestCaptchaImage(
            "3.2.20",
            channel,
            appId,
            subChannel,
            getDeviceId(),
            getUserToken(),
            captchaId)
        .subscribe(callback);
  }

  /**
   * Note the argument order here: device id comes before sub-channel, the reverse of the calls
   * above.
   */
  public void bindAccount(String phone, String msgVerifyCode, ResponseCallback<Envelope> callback) {
    service
        .bindAccount(
            "3.2.20",
            channel,
            appId,
            getDeviceId(),
            subChannel,
            getUserToken(),
            phone,
            msgVerifyCode)
        .subscribe(callback);
  }

  /**
   * Signs the request so the server can check it. The signed string and the sent request must
   * carry the same timestamp, password and device values, which is why the timestamp is computed
   * once and reused.
   */
  public void loginByPassword(String password, ResponseCallback<LoginEnvelope> callback) {
    // Seconds since the epoch, truncated, so 5999 ms becomes 5. The cast to int keeps the value as
    // the int that the service call takes.
    int stamp = (int) (System.currentTimeMillis() / 1000);
    // Each entry is already in key=value form, so sorting whole strings orders them by key, for
    // example "app_id=..." before "device_id=..." before "password=...". The uuid here and the one
    // passed to the service come from separate getUuid calls, so the signature matches only while
    // that call returns the same value.
    String[] param = {
      "",
      "" + this.channel,
      "app_id=" + appId,
      "sub_channel=" + this.subChannel,
      "device_id=" + getDeviceId(),
      "password=" + password,
      "timestamp=" + stamp,
      "mumu_uuid=" + DeviceUtils.getUuid()
    };
    // Parameters are sorted and joined with '&', then signed with the environment's key.
    Arrays.sort(param);
    // Joins the sorted entries with '&' between them but not after the last one, so three entries
    // a, b, c give "a&b&c".
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < param.length; i++) {
      stringBuilder.append(param[i]);
      if (i < param.length - 1) {
        stringBuilder.append('&');
      }
    }
    // The test environment and production use different signing keys, so a signature made for one
    // environment will not match the other.
    String signKey = UserDataStore.isTestEnv() ? "TEST_SIGN_KEY_PLACEHOLDER" : "";
    // getBytes uses the platform default charset, so the bytes signed depend on that charset for
    // any non-ASCII password.
    byte[] data = stringBuilder.toString().getBytes();
    byte[] key = signKey.getBytes();
    String sign = "";
    if (data != null && key != null) {
      sign = CryptoUtils.toBase64(CryptoUtils.sign(data, key));
    }
    // Sends the same stamp that went into the signature, along with the Base64 form of the
    // signature bytes.
    service
        .loginByPassword(
            "", channel, appId, subChannel, getDeviceId(), password, stamp, sign, DeviceUtils.getUuid())
        .subscribe(callback);
  }

  /**
   * Sends the phone number, password and token together with a fresh device uuid for this login.
   */
  public void loginByToken(
      String phone, String password, String token, ResponseCallback<LoginEnvelope> callback) {
    service
        .loginByToken(
            "", channel, appId, subChannel, getDeviceId(), phone, password, token,
            DeviceUtils.getUuid())
        .subscribe(callback);
  }

  /**
   * Only the quick-login token identifies the user. No device uuid is sent here, unlike the other
   * login methods.
   */
  public void quickLogin(String quickToken, ResponseCallback<LoginEnvelope> callback) {
    service
        .quickLogin("3.2.20", channel, appId, subChannel, getDeviceId(), quickToken)
        .subscribe(callback);
  }

  /**
   * Creates an account from the account name and the SMS-based password, tagging it with the
   * device uuid.
   */
  public void registerAccount(
      String account, String msgPassword, ResponseCallback<LoginEnvelope> callback) {
    service
        .registerAccount(
            "", channel, appId, subChannel, getDeviceId(), account, msgPassword,
            DeviceUtils.getUuid())
        .subscribe(callback);
  }

  public void resetPassword(
      String account, String msgPassword, ResponseCallback<LoginEnvelope> callback) {
    service
        .resetPassword(
            "3.2.20",
            this.channel,
            this.appId,
            this.subChannel,
            getDeviceId(),
            account,
            msgPassword,
            DeviceUtils.getUuid())
        .subscribe(callback);
  }

  /**
   * Exchanges a ticket for a login, again attaching the device uuid.
   */
  public void loginByTicket(String ticket, ResponseCallback<LoginEnvelope> callback) {
    service
        .loginByTicket(
            "3.2.20",
            this.channel,
            this.appId,
            this.subChannel,
            getDeviceId(),
            ticket,
            DeviceUtils.getUuid())
        .subscribe(callback);
  }

  /**
   * Unlike requestCaptchaImage, the user token is placed between the captcha id and the code.
   */
  public void requestPayCaptcha(
      String captchaId, String verifyCode, ResponseCallback<CaptchaEnvelope> callback) {
    service
        .requestPayCaptcha(
            "3.2.20",
            channel,
            appId,
            subChannel,
            getDeviceId(),
            captchaId,
            getUserToken(),
            verifyCode)
        .subscribe(callback);
  }

  /**
   * Neither device id nor user token is sent, so the game and service ids plus the identity fields
   * alone scope the request.
   */
  public void requestGameToken(
      String channelGameId,
      String serviceId,
      ResponseCallback<LoginEnvelope.GameTokenEnvelope> callback) {
    service
        .requestGameToken("3.2.20", channel, appId, subChannel, channelGameId, serviceId)
        .subscribe(callback);
  }

  /**
   * Takes an ApiCallback instead of a ResponseCallback, yet is passed to subscribe in the same
   * way.
   */
  public void fetchWebTokens(
      String channelGameId, String serviceId, ApiCallback<WebTokenListEnvelope> callback) {
    service
        .fetchWebTokens("3.2.20", channel, appId, subChannel, channelGameId, serviceId)
        .subscribe(callback);
  }

  public void fetchPopups(
      String channelGameId, String serviceId, ApiCallback<PopupsBubblesEnvelope> callback) {
    service
        .fetchPopups("3.2.20", channel, appId, subChannel, channelGameId, serviceId)
        .subscribe(callback);
  }

  /**
   * Only the one fixed value is sent, with no channel, app or device identity.
   */
  public void fetchPrivacyDialog(ApiCallback<PrivacyDialogInfo> callback) {
    service.fetchPrivacyDialog("").subscribe(callback);
  }

  /**
   * Sends the stored token, which is empty when logged out.
   */
  public void fetchUserStatus(ResponseCallback<Envelope> callback) {
    service
        .fetchUserStatus("3.2.20", channel, appId, subChannel, getDeviceId(), getUserToken())
        .subscribe(callback);
  }

  /**
   * Unlike most calls, the game id comes before the other parameters in the service method.
   */
  public void fetchUserCenter(int gameId, ResponseCallback<UserCenterEnvelope> callback) {
    service
        .fetchUserCenter(gameId, "", channel, appId, subChannel, getDeviceId(), getUserToken())
        .subscribe(callback);
  }

  /**
   * Sends one key and value pair per call, with no user token, so several profile changes need
   * several requests.
   */
  public void updateProfile(String key, String value, ResponseCallback<Envelope> callback) {
    service
        .updateProfile("3.2.20", channel, appId, subChannel, getDeviceId(), key, value)
        .subscribe(callback);
  }

  /**
   * The order id, payload and token all come last, after the identity values. cancelOrder uses the
   * same layout.
   */
  public void createOrder(String orderId, String payload, ResponseCallback<Envelope> callback) {
    service
        .createOrder(
            "3.2.20",
            channel,
            appId,
            subChannel,
            getDeviceId(),
            orderId,
            payload,
            getUserToken())
        .subscribe(callback);
  }

  public void cancelOrder(String orderId, String payload, ResponseCallback<Envelope> callback) {
    service
        .cancelOrder(
            "3.2.20",
            channel,
            appId,
            subChannel,
            getDeviceId(),
            orderId,
            payload,
            getUserToken())
        .subscribe(callback);
  }

  /**
   * Unlike queryOrder and refundOrder, which take the same arguments, this call sends no user
   * token.
   */
  public void submitPayment(
      String orderId, String field1, String field2, ResponseCallback<Envelope> callback) {
    service
        .submitPayment("3.2.20", channel, appId, subChannel, getDeviceId(), orderId, field1,
            field2)
        .subscribe(callback);
  }

  /**
   * Appends the user token after the two extra fields. refundOrder below follows the same layout.
   */
  public void queryOrder(
      String orderId, String field1, String field2, ResponseCallback<Envelope> callback) {
    service
        .queryOrder(
            "3.2.20",
            channel,
            appId,
            subChannel,
            getDeviceId(),
            orderId,
            field1,
            field2,
            getUserToken())
        .subscribe(callback);
  }

  public void refundOrder(
      String orderId, String field1, String field2, ResponseCallback<Envelope> callback) {
    service
        .refundOrder(
            "3.2.20",
            channel,
            appId,
            subChannel,
            getDeviceId(),
            orderId,
            field1,
            field2,
            getUserToken())
        .subscribe(callback);
  }

  public void updateCoinBalance(String field1, String field2, ResponseCallback<Envelope> callback) {
    service
        .updateCoinBalance(
            "3.2.20",
            channel,
            appId,
            subChannel,
            getDeviceId(),
            field1,
            field2,
            getUserToken())
        .subscribe(callback);
  }

  /**
   * Sends the current token so ads can follow the login state, or an empty token when logged out.
   */
  public void fetchAds(ResponseCallback<AdsEnvelope> listener) {
    service
        .fetchAds("3.2.20", this.channel, this.appId, subChannel, getDeviceId(),
            getUserToken())
        .subscribe(listener);
  }

  /**
   * Page and page size are passed through unchecked, so their limits are whatever the server
   * accepts.
   */
  public void fetchMessages(int page, int pageSize, ResponseCallback<MessageEnvelop> listener) {
    service
        .fetchMessages("", channel, appId, subChannel, getDeviceId(), getUserToken(), page, pageSize)
        .subscribe(listener);
  }

  /**
   * Adds the stored pay info from UserDataStore next to the amount, read at call time.
   */
  public void fetchPayMethods(int amount, ResponseCallback<PayMethodEnvelope> callback) {
    service
        .fetchPayMethods(
            "3.2.20",
            this.channel,
            this.appId,
            subChannel,
            getDeviceId(),
            getUserToken(),
            UserDataStore.getInstance().getPayInfo(),
            amount)
        .subscribe(callback);
  }

  /**
   * Device id again comes before sub-channel, and no user token is sent.
   */
  public void fetchConfigs(ResponseCallback<ConfigsEnvelop> callback) {
    service.fetchConfigs("", channel, appId, getDeviceId(), subChannel).subscribe(callback);
  }

  /**
   * Always sends the fixed comma-separated value "UNUSED,EXPIRED" as the last argument. fetchGifts
   * sends the same value.
   */
  public void fetchCoupons(ResponseCallback<CouponsEnvelope> callback) {
    service
        .fetchCoupons(
            "3.2.20",
            this.channel,
            this.appId,
            getDeviceId(),
            this.subChannel,
            getUserToken(),
            "UNUSED,EXPIRED")
        .subscribe(callback);
  }

  /**
   * Sends the coupon id after the token, using the device-id-before-sub-channel order shared by
   * the coupon calls.
   */
  public void exchangeCoupon(String couponId, ResponseCallback<CouponsExchangeEnvelope> callback) {
    service
        .exchangeCoupon(
            "3.2.20",
            channel,
            appId,
            getDeviceId(),
            subChannel,
            getUserToken(),
            couponId)
        .subscribe(callback);
  }

  /**
   * Combines the coupon id, the stored pay info and the page number in one request.
   */
  public void fetchCouponChoice(
      int couponId, int page, ResponseCallback<CouponsChoiceEnvelope> callback) {
    service
        .fetchCouponChoice(
            "",
            this.channel,
            this.appId,
            getDeviceId(),
            this.subChannel,
            getUserToken(),
            couponId,
            UserDataStore.getInstance().getPayInfo(),
            page)
        .subscribe(callback);
  }

  /**
   * Like fetchCouponChoice, but scoped by order id and without paging.
   */
  public void fetchCouponChoices(
      int couponId, String orderId, ResponseCallback<CouponsChoiceListEnvelope> callback) {
    service
        .fetchCouponChoices(
            "",
            this.channel,
            this.appId,
            getDeviceId(),
            this.subChannel,
            getUserToken(),
            couponId,
            orderId,
            UserDataStore.getInstance().getPayInfo())
        .subscribe(callback);
  }

  /**
   * Uses the same argument layout and fixed "UNUSED,EXPIRED" value as fetchCoupons.
   */
  public void fetchGifts(ResponseCallback<GiftEnvelope> callback) {
    service
        .fetchGifts(
            "3.2.20",
            this.channel,
            this.appId,
            getDeviceId(),
            this.subChannel,
            getUserToken(),
            "UNUSED,EXPIRED")
        .subscribe(callback);
  }

  public void redeemGift(String giftCode, ResponseCallback<Envelope> callback) {
    service
        .redeemGift(
            "3.2.20",
            this.channel,
            this.appId,
            getDeviceId(),
            this.subChannel,
            getUserToken(),
            giftCode)
        .subscribe(callback);
  }

  /**
   * The appId parameter is separate from the appId field: both are sent, along with the channel
   * field twice, so callers pass the app being checked while the field still identifies the host
   * app.
   */
  public void checkUpgrade(
      int versionCode, String appId, String gameId, ResponseCallback<UpgradeEnvelope> callback) {
    service
        .checkUpgrade(
            "", this.channel, this.appId, this.channel, this.subChannel, versionCode, appId, gameId)
        .subscribe(callback);
  }

  /**
   * Takes the play time in milliseconds but sends whole minutes.
   */
  public void fetchScreenTime(
      String channelGameId,
      String serviceId,
      long millis,
      ResponseCallback<ScreenTimeEnvelope> callback) {
    // Integer division truncates, so 150000 ms gives 150 s and then 2 minutes, and anything under
    // 60000 ms sends 0.
    int minutes = (int) (millis / 1000 / 60);
    service
        .fetchScreenTime(
            "", channel, appId, getDeviceId(), subChannel, channelGameId, serviceId, minutes)
        .subscribe(callback);
  }

  /**
   * productId must hold a decimal amount, which is converted to hundredths before sending.
   */
  public void fetchConsumeLimit(
      String gameId, String productId, int quantity, ResponseCallback<ConsumeLimitEnvelope> cb) {
    // "6.48" parses to a float close to 6.48, and rounding the product with 100 gives 648 rather
    // than truncating to 647. A non-numeric string throws NumberFormatException, and null throws
    // NullPointerException, before any request is made.
    int cents = Math.round(Float.parseFloat(productId) * 100);
    service
        .fetchConsumeLimit("3.2.20", this.channel, this.appId, getDeviceId(), this.subChannel,
            gameId, cents, quantity)
        .subscribe(cb);
  }

  /**
   * Sends only the identity values and token; the server supplies the choices.
   */
  public void fetchCoinChoices(ResponseCallback<CoinChoicesEnvelope> callback) {
    service
        .fetchCoinChoices("3.2.20", this.channel, this.appId, getDeviceId(),
            this.subChannel, getUserToken())
        .subscribe(callback);
  }

  /**
   * Ends with '&', so callers can append further key=value pairs directly. Values are concatenated
   * without encoding, and channel and app id come from UserDataStore, not from the fields.
   */
  public String getCommonQuery() {
    return ""
        + UserDataStore.getInstance().getChannel()
        + "&app_id="
        + UserDataStore.getAppId()
        + "&device_id="
        + UserDataStore.getInstance().getDeviceId()
        + "&sub_channel="
        + this.subChannel
        + "&";
  }

  /**
   * Page and size are passed straight through, the same as in fetchConsumeHistory.
   */
  public void fetchSdkCoinHistory(
      int page, int pageSize, ResponseCallback<SdkCoinHistoryOrdersEnvelope> callback) {
    service
        .fetchSdkCoinHistory(
            "3.2.20",
            this.channel,
            this.appId,
            getDeviceId(),
            this.subChannel,
            getUserToken(),
            page,
            pageSize)
        .subscribe(callback);
  }

  public void fetchConsumeHistory(
      int page, int pageSize, ResponseCallback<NormalConsumeHistoryOrdersEnvelope> callback) {
    service
        .fetchConsumeHistory(
            "3.2.20",
            this.channel,
            this.appId,
            getDeviceId(),
            this.subChannel,
            getUserToken(),
            page,
            pageSize)
        .subscribe(callback);
  }

  /**
   * amount is a double while actualAmount and extra are ints, and all three are forwarded
   * unchanged for the server to interpret.
   */
  public void createRechargeOrder(
      double amount,
      int actualAmount,
      int extra,
      ResponseCallback<SdkCoinRechargeOrderEnvelope> callback) {
    service
        .createRechargeOrder(
            "",
            this.channel,
            this.appId,
            getDeviceId(),
            this.subChannel,
            getUserToken(),
            amount,
            actualAmount,
            extra)
        .subscribe(callback);
  }

  /**
   * Forwards all eleven order values in the order they are declared, so the positions of the two
   * string amounts and the ints must keep matching ApiService.createPayOrder.
   */
  public void createPayOrder(
      int amount,
      String currency,
      String product,
      String quantity,
      String delivery,
      int amount1,
      float discount,
      String finalAmount,
      String couponId,
      String paymentMethod,
      String amount2,
      ResponseCallback<SdkCoinPayOrderEnvelope> callback) {
    service
        .createPayOrder(
            "",
            this.channel,
            this.appId,
            getDeviceId(),
            this.subChannel,
            getUserToken(),
            amount,
            currency,
            product,
            quantity,
            delivery,
            amount1,
            discount,
            finalAmount,
            couponId,
            paymentMethod,
            amount2)
        .subscribe(callback);
  }

  /**
   * Looks up the outcome of a pay order by its id, sending the current token.
   */
  public void fetchPayOrderResult(
      String orderId, ResponseCallback<SdkCoinPayOrderResultEnvelope> callback) {
    service
        .fetchPayOrderResult(
            "3.2.20",
            this.channel,
            this.appId,
            this.getDeviceId(),
            this.subChannel,
            this.getUserToken(),
            orderId)
        .subscribe(callback);
  }

  /**
   * The extra field comes after the order id and the token.
   */
  public void checkPayPassword(
      String orderId, String field1, ResponseCallback<CheckPayPasswordEnvelope> callback) {
    service
        .checkPayPassword(
            "3.2.20",
            this.channel,
            this.appId,
            this.getDeviceId(),
            this.subChannel,
            this.getUserToken(),
            orderId,
            field1)
        .subscribe(callback);
  }

  public void fetchWalletConfig(ResponseCallback<WalletConfigEnvelope> callback) {
    service
        .fetchWalletConfig("3.2.20", this.channel, this.appId, this.getDeviceId(),
            this.subChannel, this.getUserToken())
        .subscribe(callback);
  }

  /**
   * Status, payload and time are sent as strings exactly as given, with the token. Repeated calls
   * each make their own request.
   */
  public void sendHeartBeat(String status, String payload, String time,
      ResponseCallback<HeartBeatResultEnvelope> callback) {
    service.sendHeartBeat(
        "3.2.20", this.channel, this.appId, this.getDeviceId(),
        this.subChannel, this.getUserToken(), status, payload, time)
        .subscribe(callback);
  }

  /**
   * Requests a QR code with the device id but no user token or uuid.
   */
  public void fetchWechatQrcode(ResponseCallback<WechatQrcodeEnvelope> callback) {
    service.fetchWechatQrcode(
        "3.2.20", this.channel, this.appId,
        this.subChannel, this.getDeviceId())
        .subscribe(callback);
  }

  /**
   * Unlike pollWechatQrcode, this sends the device uuid before the ticket.
   */
  public void loginByWechat(String ticket, ResponseCallback<LoginEnvelope> callback) {
    service.loginByWechat(
        "3.2.20", this.channel, this.appId,
        this.subChannel, this.getDeviceId(), DeviceUtils.getUuid(),
        ticket)
        .subscribe(callback);
  }

  /**
   * Each call checks the given qrcode once, so the caller repeats it to wait for a change.
   */
  public void pollWechatQrcode(String qrcode, ResponseCallback<WechatQrcodeEnvelope> callback) {
    service.pollWechatQrcode("3.2.20", this.channel, this.appId, this.subChannel,
        this.getDeviceId(), qrcode)
        .subscribe(callback);
  }

  /**
   * The two string arguments go out in the order given, without the user token.
   */
  public void unbindAccount(String phone, String mobile, ResponseCallback<Envelope> callback) {
    service.unbindAccount(
        "3.2.20", this.channel, this.appId, this.subChannel,
        this.getDeviceId(), phone,
        mobile)
        .subscribe(callback);
  }

  public void bindWechatQrcode(String phone, String mobile, ResponseCallback<WechatQrcodeEnvelope> callback) {
    service.bindWechatQrcode(
        "3.2.20", this.channel, this.appId,
        this.subChannel, this.getDeviceId(), phone, mobile)
        .subscribe(callback);
  }

  public void verifyWechat(String phone, String mobile, ResponseCallback<WechatVerifyEnvelope> callback) {
    service.verifyWechat(
        "3.2.20", this.channel, this.appId,
        this.subChannel, this.getDeviceId(), phone,
        mobile)
        .subscribe(callback);
  }

  public void fetchNotice(String noticeId, ResponseCallback<Envelope> callback) {
    service.fetchNotice(
        "3.2.20", this.channel, this.appId,
        this.subChannel, this.getDeviceId(), noticeId)
        .subscribe(callback);
  }

  public void reportEvent(String phone, String mobile, String message, ResponseCallback<Envelope> callback) {
    service.reportEvent(
        "3.2.20", this.channel, this.appId,
        this.subChannel, this.getDeviceId(), phone, mobile, message)
        .subscribe(callback);
  }

  /**
   * Holds the instance in a nested class whose initialization runs once, on the first getInstance,
   * so the instance and its service are created only then.
   */
  private static class SingletonHolder {
    /**
     * Constructing the instance also evaluates the service field initializer, which fixes the base
     * URL.
     */
    private static final SdkApi instance = new SdkApi();
  }
}
