/*
 * Declares each services-server call as a Retrofit form POST: a method's @Field parameters become
 * the url-encoded body, and the result comes back as an ApiCall of that call's envelope type. Most
 * calls repeat the same identity fields (version, channel, app id, sub channel, device id) and add
 * a user token when they act for a logged-in user. The order of those shared fields differs from
 * one method to another, so callers must follow each signature rather than a common pattern.
 * Retrofit leaves out any field whose value is null.
 */
package com.obbedex.services.api;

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
import com.obbedex.services.api.network.ApiCall;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The services server's calls, one for each SdkApi call: a form POST to the path under /api/v1/.
 */
public interface ApiService {
  String VERSION = "version";
  String CHANNEL = "channel";
  String APP_ID = "app_id";
  String SUB_CHANNEL = "sub_channel";
  String DEVICE_ID = "device_id";
  String USER_TOKEN = "user_token";
  String MUMU_UUID = "mumu_uuid";

  /**
   * The only call here that sends the device model; device_id comes last and no user token is
   * sent.
   */
  @FormUrlEncoded
  @POST("device/register")
  ApiCall<DeviceEnvelope> registerDevice(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field("model") String model,
      @Field(DEVICE_ID) String deviceId);

  /**
   * Sends a phone and a verify code with no user token, and answers with the bare Envelope.
   */
  @FormUrlEncoded
  @POST("user/phone/verify")
  ApiCall<Envelope> verifyPhone(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("phone") String phone,
      @Field("verify_code") String verifyCode);

  /**
   * Unlike verifyPhone, it also sends the user token, placed before the phone.
   */
  @FormUrlEncoded
  @POST("user/phone/code")
  ApiCall<Envelope> requestVerifyCode(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field(USER_TOKEN) String userToken,
      @Field("phone") String phone);

  /**
   * Pairs a captcha id with the typed code and sends no user token; the answer type matches the
   * image request.
   */
  @FormUrlEncoded
  @POST("captcha/verify")
  ApiCall<CaptchaEnvelope> verifyCaptcha(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("captcha_id") String captchaId,
      @Field("verify_code") String verifyCode);

  /**
   * Sends the user token before the captcha id and no verify code, the reverse of verifyCaptcha.
   */
  @FormUrlEncoded
  @POST("captcha/image")
  ApiCall<CaptchaEnvelope> requestCaptchaImage(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field(USER_TOKEN) String userToken,
      @Field("captcha_id") String captchaId);

  /**
   * Here device id comes before sub channel, so callers must pass the two in that order.
   */
  @FormUrlEncoded
  @POST("user/bind")
  ApiCall<Envelope> bindAccount(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("phone") String phone,
      @Field("verify_code") String verifyCode);

  /**
   * Besides the password it sends an int timestamp and a sign, the only login that does; Retrofit
   * writes the int as decimal text.
   */
  @FormUrlEncoded
  @POST("login/password")
  ApiCall<LoginEnvelope> loginByPassword(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("password") String password,
      @Field("timestamp") int timestamp,
      @Field("sign") String sign,
      @Field(MUMU_UUID) String mumuUuid);

  /**
   * Sends phone, password and token together; any of them passed as null is dropped from the form.
   */
  @FormUrlEncoded
  @POST("login/token")
  ApiCall<LoginEnvelope> loginByToken(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("phone") String phone,
      @Field("password") String password,
      @Field("token") String token,
      @Field(MUMU_UUID) String mumuUuid);

  /**
   * Takes a quick token alone and, unlike the other logins, sends no mumu_uuid.
   */
  @FormUrlEncoded
  @POST("login/quick")
  ApiCall<LoginEnvelope> quickLogin(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("quick_token") String quickToken);

  /**
   * Same fields as resetPassword (account, verify code and mumu_uuid); only the path differs.
   */
  @FormUrlEncoded
  @POST("login/register")
  ApiCall<LoginEnvelope> registerAccount(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("account") String account,
      @Field("verify_code") String verifyCode,
      @Field(MUMU_UUID) String mumuUuid);

  /**
   * Returns the same LoginEnvelope type as the login calls.
   */
  @FormUrlEncoded
  @POST("login/reset_password")
  ApiCall<LoginEnvelope> resetPassword(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("account") String account,
      @Field("verify_code") String verifyCode,
      @Field(MUMU_UUID) String mumuUuid);

  /**
   * Exchanges a ticket for a LoginEnvelope, with mumu_uuid last.
   */
  @FormUrlEncoded
  @POST("login/ticket")
  ApiCall<LoginEnvelope> loginByTicket(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("ticket") String ticket,
      @Field(MUMU_UUID) String mumuUuid);

  /**
   * Unlike the other captcha calls it sends both the user token and a verify code, with the token
   * between the captcha id and the code.
   */
  @FormUrlEncoded
  @POST("captcha/pay")
  ApiCall<CaptchaEnvelope> requestPayCaptcha(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("captcha_id") String captchaId,
      @Field(USER_TOKEN) String userToken,
      @Field("verify_code") String verifyCode);

  /**
   * Sends no device id; game_id and service_id follow the shared fields, and the answer type is
   * nested in LoginEnvelope.
   */
  @FormUrlEncoded
  @POST("game/token")
  ApiCall<LoginEnvelope.GameTokenEnvelope> requestGameToken(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field("game_id") String gameId,
      @Field("service_id") String serviceId);

  /**
   * Same six fields as requestGameToken; answers with a WebTokenListEnvelope.
   */
  @FormUrlEncoded
  @POST("game/web_tokens")
  ApiCall<WebTokenListEnvelope> fetchWebTokens(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field("game_id") String gameId,
      @Field("service_id") String serviceId);

  /**
   * Same six fields as the two game calls above; answers with a PopupsBubblesEnvelope.
   */
  @FormUrlEncoded
  @POST("game/popups")
  ApiCall<PopupsBubblesEnvelope> fetchPopups(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field("game_id") String gameId,
      @Field("service_id") String serviceId);

  /**
   * The one call that sends nothing but the version.
   */
  @FormUrlEncoded
  @POST("other/privacy_dialog")
  ApiCall<PrivacyDialogInfo> fetchPrivacyDialog(
      @Field(VERSION) String version);

  /**
   * Shared fields plus the user token and nothing else; answers with the bare Envelope.
   */
  @FormUrlEncoded
  @POST("user/status")
  ApiCall<Envelope> fetchUserStatus(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field(USER_TOKEN) String userToken);

  /**
   * game_id here is an int and comes first, while the game calls above take it as a String after
   * the shared fields.
   */
  @FormUrlEncoded
  @POST("user/center")
  ApiCall<UserCenterEnvelope> fetchUserCenter(
      @Field("game_id") int gameId,
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field(USER_TOKEN) String userToken);

  /**
   * Sets one profile key to one value per call, with no user token in the form.
   */
  @FormUrlEncoded
  @POST("user/profile")
  ApiCall<Envelope> updateProfile(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("key") String key,
      @Field("value") String value);

  /**
   * Order id, a payload string, then the user token last.
   */
  @FormUrlEncoded
  @POST("order/create")
  ApiCall<Envelope> createOrder(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("order_id") String orderId,
      @Field("payload") String payload,
      @Field(USER_TOKEN) String userToken);

  /**
   * Takes exactly createOrder's parameters in the same order; only the path tells the two apart.
   */
  @FormUrlEncoded
  @POST("order/cancel")
  ApiCall<Envelope> cancelOrder(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("order_id") String orderId,
      @Field("payload") String payload,
      @Field(USER_TOKEN) String userToken);

  /**
   * Sends two generic fields after the order id and, unlike query and refund, no user token.
   */
  @FormUrlEncoded
  @POST("order/submit")
  ApiCall<Envelope> submitPayment(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("order_id") String orderId,
      @Field("field1") String field1,
      @Field("field2") String field2);

  /**
   * Order id, two generic fields, then the user token.
   */
  @FormUrlEncoded
  @POST("order/query")
  ApiCall<Envelope> queryOrder(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("order_id") String orderId,
      @Field("field1") String field1,
      @Field("field2") String field2,
      @Field(USER_TOKEN) String userToken);

  /**
   * Takes exactly queryOrder's parameters; only the path differs.
   */
  @FormUrlEncoded
  @POST("order/refund")
  ApiCall<Envelope> refundOrder(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("order_id") String orderId,
      @Field("field1") String field1,
      @Field("field2") String field2,
      @Field(USER_TOKEN) String userToken);

  /**
   * Two generic fields and the user token, with no order id.
   */
  @FormUrlEncoded
  @POST("coin/balance")
  ApiCall<Envelope> updateCoinBalance(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("field1") String field1,
      @Field("field2") String field2,
      @Field(USER_TOKEN) String userToken);

  /**
   * Shared fields and the user token only.
   */
  @FormUrlEncoded
  @POST("other/ads")
  ApiCall<AdsEnvelope> fetchAds(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field(USER_TOKEN) String userToken);

  /**
   * Paged: page and page_size go as decimal ints after the token, so page 2 with size 20 sends
   * page=2 and page_size=20.
   */
  @FormUrlEncoded
  @POST("user/messages")
  ApiCall<MessageEnvelop> fetchMessages(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field(USER_TOKEN) String userToken,
      @Field("page") int page,
      @Field("page_size") int pageSize);

  /**
   * Sends the order as one pay_info string alongside an int amount.
   */
  @FormUrlEncoded
  @POST("pay/methods")
  ApiCall<PayMethodEnvelope> fetchPayMethods(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field(USER_TOKEN) String userToken,
      @Field("pay_info") String payInfo,
      @Field("amount") int amount);

  /**
   * No user token, and device id comes before sub channel, the order that the coupon, gift, coin
   * and heartbeat calls below also use.
   */
  @FormUrlEncoded
  @POST("other/configs")
  ApiCall<ConfigsEnvelop> fetchConfigs(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel);

  /**
   * Filters by a status string; matches fetchGifts field for field.
   */
  @FormUrlEncoded
  @POST("coupon/list")
  ApiCall<CouponsEnvelope> fetchCoupons(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("status") String status);

  /**
   * Sends coupon_id as a String, while the two choice calls below send it as an int.
   */
  @FormUrlEncoded
  @POST("coupon/exchange")
  ApiCall<CouponsExchangeEnvelope> exchangeCoupon(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("coupon_id") String couponId);

  /**
   * Takes an int coupon id, the pay info string and a page number.
   */
  @FormUrlEncoded
  @POST("coupon/choice")
  ApiCall<CouponsChoiceEnvelope> fetchCouponChoice(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("coupon_id") int couponId,
      @Field("pay_info") String payInfo,
      @Field("page") int page);

  /**
   * Like fetchCouponChoice, but with an order id in place of the page and a list envelope as the
   * answer.
   */
  @FormUrlEncoded
  @POST("coupon/choices")
  ApiCall<CouponsChoiceListEnvelope> fetchCouponChoices(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("coupon_id") int couponId,
      @Field("order_id") String orderId,
      @Field("pay_info") String payInfo);

  /**
   * Same fields as fetchCoupons, status included.
   */
  @FormUrlEncoded
  @POST("gift/list")
  ApiCall<GiftEnvelope> fetchGifts(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("status") String status);

  /**
   * Sends a gift code with the user token; answers with the bare Envelope.
   */
  @FormUrlEncoded
  @POST("gift/redeem")
  ApiCall<Envelope> redeemGift(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("gift_code") String giftCode);

  /**
   * Sends no device id or user token; it carries its own upgrade channel and upgrade app id beside
   * the shared ones, plus an int version code.
   */
  @FormUrlEncoded
  @POST("other/upgrade")
  ApiCall<UpgradeEnvelope> checkUpgrade(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field("upgrade_channel") String upgradeChannel,
      @Field(SUB_CHANNEL) String subChannel,
      @Field("version_code") int versionCode,
      @Field("upgrade_app_id") String upgradeAppId,
      @Field("game_id") String gameId);

  /**
   * Sends game and service ids with an int minutes count and no user token.
   */
  @FormUrlEncoded
  @POST("game/screen_time")
  ApiCall<ScreenTimeEnvelope> fetchScreenTime(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field("game_id") String gameId,
      @Field("service_id") String serviceId,
      @Field("minutes") int minutes);

  /**
   * Sends the amount as int cents plus a quantity, so a charge of 6.00 goes as cents=600.
   */
  @FormUrlEncoded
  @POST("pay/consume_limit")
  ApiCall<ConsumeLimitEnvelope> fetchConsumeLimit(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field("game_id") String gameId,
      @Field("cents") int cents,
      @Field("quantity") int quantity);

  /**
   * Shared fields and the user token only.
   */
  @FormUrlEncoded
  @POST("coin/choices")
  ApiCall<CoinChoicesEnvelope> fetchCoinChoices(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken);

  /**
   * Paged like fetchMessages, with page and then page_size after the token.
   */
  @FormUrlEncoded
  @POST("coin/history")
  ApiCall<SdkCoinHistoryOrdersEnvelope> fetchSdkCoinHistory(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("page") int page,
      @Field("page_size") int pageSize);

  /**
   * Same fields as fetchSdkCoinHistory; only the path and the answer type differ.
   */
  @FormUrlEncoded
  @POST("pay/history")
  ApiCall<NormalConsumeHistoryOrdersEnvelope> fetchConsumeHistory(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("page") int page,
      @Field("page_size") int pageSize);

  /**
   * amount is a double while actual_amount and extra are ints, so the form mixes text such as 6.0
   * with whole numbers.
   */
  @FormUrlEncoded
  @POST("coin/recharge")
  ApiCall<SdkCoinRechargeOrderEnvelope> createRechargeOrder(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("amount") double amount,
      @Field("actual_amount") int actualAmount,
      @Field("extra") int extra);

  /**
   * The longest call, with seventeen fields of mixed types: amount and amount1 are ints and
   * discount is a float, while quantity, final_amount and amount2 go as Strings.
   */
  @FormUrlEncoded
  @POST("coin/pay")
  ApiCall<SdkCoinPayOrderEnvelope> createPayOrder(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("amount") int amount,
      @Field("currency") String currency,
      @Field("product") String product,
      @Field("quantity") String quantity,
      @Field("delivery") String delivery,
      @Field("amount1") int amount1,
      @Field("discount") float discount,
      @Field("final_amount") String finalAmount,
      @Field("coupon_id") String couponId,
      @Field("payment_method") String paymentMethod,
      @Field("amount2") String amount2);

  /**
   * Looks an order up by id, with the user token.
   */
  @FormUrlEncoded
  @POST("coin/pay_result")
  ApiCall<SdkCoinPayOrderResultEnvelope> fetchPayOrderResult(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("order_id") String orderId);

  /**
   * Sends the order id and one generic field after the user token.
   */
  @FormUrlEncoded
  @POST("coin/pay_password")
  ApiCall<CheckPayPasswordEnvelope> checkPayPassword(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("order_id") String orderId,
      @Field("field1") String field1);

  /**
   * Shared fields and the user token only.
   */
  @FormUrlEncoded
  @POST("coin/wallet_config")
  ApiCall<WalletConfigEnvelope> fetchWalletConfig(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken);

  /**
   * Carries both the services user token and the game's own user id and token, plus a session id,
   * which the services example reads back from the server's last heartbeat.
   */
  @FormUrlEncoded
  @POST("heartbeat")
  ApiCall<HeartBeatResultEnvelope> sendHeartBeat(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(DEVICE_ID) String deviceId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(USER_TOKEN) String userToken,
      @Field("game_user_id") String gameUserId,
      @Field("game_user_token") String gameUserToken,
      @Field("session_id") String sessionId);

  /**
   * Returns to sub channel before device id, as the login calls do, and sends nothing else.
   */
  @FormUrlEncoded
  @POST("wechat/qrcode")
  ApiCall<WechatQrcodeEnvelope> fetchWechatQrcode(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId);

  /**
   * mumu_uuid comes before the ticket here, the reverse of loginByTicket.
   */
  @FormUrlEncoded
  @POST("login/wechat")
  ApiCall<LoginEnvelope> loginByWechat(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field(MUMU_UUID) String mumuUuid,
      @Field("ticket") String ticket);

  /**
   * Sends one qrcode string and answers with the same envelope type as fetchWechatQrcode.
   */
  @FormUrlEncoded
  @POST("wechat/qrcode/poll")
  ApiCall<WechatQrcodeEnvelope> pollWechatQrcode(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("qrcode") String qrcode);

  /**
   * Sends phone and mobile as separate fields; either one left null is dropped.
   */
  @FormUrlEncoded
  @POST("user/unbind")
  ApiCall<Envelope> unbindAccount(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("phone") String phone,
      @Field("mobile") String mobile);

  /**
   * Same fields as unbindAccount and verifyWechat; answers with a WechatQrcodeEnvelope.
   */
  @FormUrlEncoded
  @POST("wechat/qrcode/bind")
  ApiCall<WechatQrcodeEnvelope> bindWechatQrcode(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("phone") String phone,
      @Field("mobile") String mobile);

  /**
   * Same phone and mobile pair, answered with its own WechatVerifyEnvelope.
   */
  @FormUrlEncoded
  @POST("wechat/verify")
  ApiCall<WechatVerifyEnvelope> verifyWechat(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("phone") String phone,
      @Field("mobile") String mobile);

  /**
   * Fetches by notice id, with no user token.
   */
  @FormUrlEncoded
  @POST("other/notice")
  ApiCall<Envelope> fetchNotice(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("notice_id") String noticeId);

  /**
   * Like unbindAccount, with a free-text message added last.
   */
  @FormUrlEncoded
  @POST("other/event")
  ApiCall<Envelope> reportEvent(
      @Field(VERSION) String version,
      @Field(CHANNEL) String channel,
      @Field(APP_ID) String appId,
      @Field(SUB_CHANNEL) String subChannel,
      @Field(DEVICE_ID) String deviceId,
      @Field("phone") String phone,
      @Field("mobile") String mobile,
      @Field("message") String message);
}
