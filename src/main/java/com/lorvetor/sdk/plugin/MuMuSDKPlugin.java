/*
 * Adapts the channel SDK's Api singleton to the AbsSDKPlugin bridge: application and activity
 * lifecycle hooks are forwarded to the Api, and the game's login, logout, pay and exit calls
 * become Api calls. Results arrive asynchronously through the single HubAction held in mAction,
 * which updates mSDKInitState and reports to the bridge's notify methods. Login is gated on
 * channel initialization: initChannelSDK stores the login listener, which runs at once if
 * initialization has finished or later from onInit. mAction is registered in onApplicationCreate
 * and again in onCreate, because onDestroy unregisters it. A successful channel login is verified
 * on a background thread by tokenCheck before the user is reported as logged in.
 */
package com.lorvetor.sdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.lorvetor.sdk.api.OnEventChainListener;
import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MuMuSDKPlugin extends AbsSDKPlugin {

    /**
     * Moves from UN_INIT to INIT_ING when onApplicationCreate registers mAction in the main
     * process, then to INIT_SUCCESS or INIT_FAIL from onInit's code; initChannelSDK reads it to
     * decide whether to answer a login now or wait for onInit.
     */
    private SDKInitState mSDKInitState = SDKInitState.UN_INIT;

    /**
     * Set by exit and invoked only from onQuit when the channel reports a real quit; each exit
     * call replaces the previous listener.
     */
    private OnExitListener mCpExitListener;

    /**
     * The latest listener given to initChannelSDK, which onInit calls if set; repeated login calls
     * overwrite it, so only the last one is answered when onInit arrives.
     */
    private OnEventChainListener mOnLoginEventChainListener;

    public enum SDKInitState {
        UN_INIT, INIT_ING, INIT_SUCCESS, INIT_FAIL
    }

    /**
     * 0:正式模式
     * 1:测试模式
     */
    private int mChannelSDKDebug;

    public MuMuSDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        debug("onApplicationCreate");
        Api.getInstance().applicationAttach(application);
        Api.getInstance().applicationCreate(application);

        // Only the main process reads the params and registers the callback; in other processes
        // mSDKInitState stays UN_INIT.
        if(MainProcessUtil.isMainProcess(application)) {

            //获取SDK的配置参数
            String sdkParams = getSDKParams();
            if(!TextUtils.isEmpty(sdkParams)){
                try {
                    JSONObject sdkParamsJsonObj = new JSONObject(sdkParams);
                    // optInt yields 0 for a missing or non-numeric key, and a parse failure leaves
                    // the field at 0, so debug mode turns on only when the params explicitly hold
                    // channelSDKDebug 1.
                    mChannelSDKDebug = sdkParamsJsonObj.optInt("channelSDKDebug");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //打开渠道SDK的调试模式
            if(mChannelSDKDebug == 1){
                debug("网易测试模式已开启，在正式发版时请关闭！");
                Api.getInstance().setDebugMode(true);
            }

            //在Application.onCreate中注册渠道SDK的回调
            mSDKInitState = SDKInitState.INIT_ING;
            // The state is set to INIT_ING before register, so an onInit delivered during register
            // ends in INIT_SUCCESS or INIT_FAIL instead of being overwritten.
            Api.getInstance().register(mAction);
        }
    }


    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
    }


    @Override
    public void onCreate(Activity activity) {
        debug("onCreate");
        //onDestroy注销了回调，Activity重建时重新注册（重复注册无影响）
        Api.getInstance().register(mAction);
        Api.getInstance().splashCreate(activity);
    }

    @Override
    public void onResume(Activity activity) {
        debug("onResume");
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");
    }

    @Override
    public void onStop(Activity activity) {
        debug("onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");
        //注销接口注册监听
        Api.getInstance().unregister(mAction);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");
    }

    @Override
    public void onRoleCreate(RoleInfo role) {
        debug("角色创建");
    }

    @Override
    public void onEnterGame(RoleInfo role) {
        debug("进入游戏");
    }

    @Override
    public void onRoleInfoChange(RoleInfo role) {
        debug("角色信息变化");
    }

    @Override
    public void login(final Activity activity) {
        debug("login");

        // This listener fires either immediately, when initialization already finished, or later
        // from mAction.onInit on whatever thread the channel uses.
        initChannelSDK(new OnEventChainListener() {
            @Override
            public void onExecute(boolean result, String msg) {
                if(result){ //渠道SDK初始化成功

                    // When the probed class exists, the channel login is deferred by 500 ms on the
                    // UI thread; otherwise it is called directly from the thread that delivered
                    // the init result.
                    if(isMicroTerminal()){
                        debug("当前为聚合微端包，延时调用渠道登录");
                        //聚合微端包延时500毫秒调用渠道登录
                        runOnUiThreadDelayed(new Runnable(){
                            @Override
                            public void run() {
                                debug("当前为聚合微端包，开始调用渠道登录");
                                Api.getInstance().login(activity);
                            }
                        }, 500L);
                    }
                    else{
                        debug("当前为非聚合微端包，开始调用渠道登录");
                        Api.getInstance().login(activity);
                    }
                }
                else{       //渠道SDK初始化失败
                    // msg is the init status text supplied by initChannelSDK or onInit.
                    notifyLoginFailed("[渠道]登录失败:"+msg);
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        debug("logout");
        Api.getInstance().logout(activity);
    }

    @Override
    public void deleteAccount(Activity activity) {
        debug("deleteAccount");
    }

    @Override
    public void pay(final Activity activity, final com.lorvetor.sdk.api.PayInfo payInfo) {
        debug("pay");
        String serverPayData = payInfo.getServerPayData();
        // An empty or null payload fails at once without any channel call.
        if(TextUtils.isEmpty(serverPayData)){
            notifyPayFailed("server pay data is null");
            return;
        }

        debug("serverPayData="+serverPayData);

        try {
            JSONObject serverPayDataObj = new JSONObject(serverPayData);
            String gameOrderId = serverPayDataObj.optString("gameOrderId");
            String notifyUrl    = serverPayDataObj.optString("notifyUrl");
            String reserved      = serverPayDataObj.optString("reserved");
            // optInt returns 0 and optString an empty string for missing fields, so an incomplete
            // payload still reaches Api.pay; only malformed JSON reaches the catch. Example:
            // {"gameOrderId":"A1","goodsPrice":600} gives orderPrice 0 and actualPrice 0.
            int goodsPrice = serverPayDataObj.optInt("goodsPrice");
            int orderPrice = serverPayDataObj.optInt("orderPrice");
            int actualPrice = serverPayDataObj.optInt("actualPrice");
            String currency        = serverPayDataObj.optString("currency");

            //客户端未传入商品信息时使用默认值
            String serverProductId = "1";
            String serverProductName = "游戏充值";

            // Client values replace the defaults only when non-empty; with productId null and
            // productName "Gems", goodsId is "1" and goodsName is "Gems".
            if(!TextUtils.isEmpty(payInfo.getProductId())){
                serverProductId = payInfo.getProductId();
            }

            if(!TextUtils.isEmpty(payInfo.getProductName())){
                serverProductName = payInfo.getProductName();
            }

            // 网易支付参数
            PayInfo mmPayInfo = new PayInfo();

            //开发者订单
            mmPayInfo.setGameOrderId(gameOrderId);

            //道具ID
            mmPayInfo.setGoodsId(serverProductId);

            //道具名称
            mmPayInfo.setGoodsName(serverProductName);

            //道具数量
            mmPayInfo.setGoodsCount(1);

            //道具单价
            mmPayInfo.setGoodsPrice(goodsPrice);

            //订单总金额
            mmPayInfo.setOrderPrice(orderPrice);

            //实际支付金额
            mmPayInfo.setActualPrice(actualPrice);

            //货币
            mmPayInfo.setCurrency(currency);

            //支付回调地址
            mmPayInfo.setNotifyUrl(notifyUrl);

            //扩展字段
            mmPayInfo.setReserved(reserved);

            //充值接口调用
            Api.getInstance().pay(activity, mmPayInfo);
        }
        catch (JSONException e) {
            e.printStackTrace();
            debug("pay catch->"+e.getMessage());
            // The failure message includes the JSON parser's text when it has one, otherwise a
            // fixed fallback.
            notifyPayFailed(!TextUtils.isEmpty(e.getMessage()) ? "支付失败("+e.getMessage()+")。" : "支付失败(pay catch)。");
        }
    }

    @Override
    public void exit(Activity activity, RoleInfo role, OnExitListener onExitListener) {
        debug("退出");
        // exit does not call the listener itself; it is kept until the channel's quit flow reports
        // back through onQuit.
        mCpExitListener = onExitListener;
        Api.getInstance().quit(activity);
    }

    /**
     * Calls tokenVerify on a new thread with user_id and channel_token; a successful response
     * becomes the bridge's current user and is reported, while a failed response, a null response
     * or any exception ends in notifyLoginFailed, so these notifications are made on that
     * background thread.
     */
    private void tokenCheck(final String uid, final String token){
        //在新线程中校验token
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put("user_id",uid);
                    params.put("channel_token",token);
                    TokenVerifyResponse tokenVerify = tokenVerify(getCurrentActivity(),uid, params);
                    if (tokenVerify != null) {
                        if(tokenVerify.isSuccess()){
                            com.lorvetor.sdk.bridge.UserInfo usdkUserInfo = createUsdkUserInfo(tokenVerify);
                            setCurrentUser(usdkUserInfo);
                            notifyLoginSuccess(usdkUserInfo);
                        }
                        else {
                            notifyLoginFailed(tokenVerify.getRespMsg());
                        }
                    }
                    else{
                        notifyLoginFailed("登录失败。");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败。");
                }
            }
        }).start();
    }

    /**
     * 初始化渠道SDK
     * @param onEventChainListener
     */
    private void initChannelSDK(OnEventChainListener onEventChainListener){

        // Stored before the state checks so that onInit can answer it if initialization is still
        // running.
        this.mOnLoginEventChainListener = onEventChainListener;

        // No answer here; the stored listener receives the result when onInit arrives.
        if(mSDKInitState == SDKInitState.INIT_ING) {
            debug("渠道SDK正在初始化，请稍候");
            return;
        }

        if(mSDKInitState == SDKInitState.INIT_SUCCESS){
            if(onEventChainListener != null) onEventChainListener.onExecute(true, "渠道SDK已初始化成功。");
            return;
        }

        // No branch here retries initialization, so after INIT_FAIL every login fails with this
        // message; UN_INIT matches no branch and the listener is only stored.
        if(mSDKInitState == SDKInitState.INIT_FAIL){
            if(onEventChainListener != null) onEventChainListener.onExecute(false, "渠道SDK初始化失败。");
            return;
        }
    }

    /**
     * One instance for the plugin's lifetime, so register in onApplicationCreate and onCreate and
     * unregister in onDestroy all act on the same object.
     */
    private final HubAction mAction = new HubAction() {
        @Override
        public void onInit(int code, String msg) {
            debug("Api.onInit->code:"+code+",msg:"+msg);

            // Code 0 means success and any other value failure; the state is recorded before the
            // listener runs, so a login started from the listener sees the final state.
            if(code == 0){
                debug("渠道SDK初始化成功");
                mSDKInitState = SDKInitState.INIT_SUCCESS;
                if(mOnLoginEventChainListener != null) mOnLoginEventChainListener.onExecute(true,"渠道SDK初始化成功。");
            }
            else{
                debug("渠道SDK初始化失败");
                mSDKInitState = SDKInitState.INIT_FAIL;
                if(mOnLoginEventChainListener != null) mOnLoginEventChainListener.onExecute(false,"渠道SDK初始化失败。");
            }
        }

        @Override
        public void onSplash() {
            debug("Api.onSplash");
        }

        @Override
        public void onLogin(int code, String msg, UserInfo userInfo) {
            debug("Api.onLogin->code:"+code+",msg:"+msg+",info:"+userInfo.toString());

            if(code == 0){
                debug("Api.onLogin->登录成功");
                // A channel login success is not final: tokenCheck verifies uid and token and
                // reports success or failure afterwards.
                MuMuSDKPlugin.this.tokenCheck(userInfo.getUid(), userInfo.getToken());
            }
            else{
                debug("Api.onLogin->登录失败");
                notifyLoginFailed(!TextUtils.isEmpty(msg) ? msg : "登录失败。");
            }
        }

        @Override
        public void onPay(int code, String msg, PayInfo payInfo) {
            debug("Api.onPay->code:"+code+",msg:"+msg+",info:"+payInfo.toString());
            if(code == 0){
                debug("Api.onPay->支付成功");
                notifyPaySuccess();
            }
            else{
                debug("Api.onPay->支付失败");
                notifyPayFailed(!TextUtils.isEmpty(msg) ? msg : "支付失败。");
            }
        }

        @Override
        public void onLogout() {
            // The local user is cleared only if one is logged in; the game is then told through
            // the bridge's logout listener, with a null argument.
            if(isLogin()){ // 本地处于登录状态时清除当前用户
                MuMuSDKPlugin.this.setCurrentUser(null);
            }

            if(getOnSdkLogoutListener() != null){
                debug("Api.onLogout->通知游戏登出");
                getOnSdkLogoutListener().onLogout(null);
            }
            else{
                debug("Api.onLogout->getOnSdkLogoutListener() is null");
            }
        }

        @Override
        public void onQuit(boolean isUsdkExit) {
            debug("Api.onQuit->realQuit:" + isUsdkExit);
            // When false nothing happens and mCpExitListener is not called; when true the game's
            // listener runs first, before all activities are finished and the process is killed.
            if (isUsdkExit) {
                if(mCpExitListener != null){
                    mCpExitListener.onSdkExit();
                }
                finishAllActivitys();
                killProcess();
            }
        }
    };

    /**
     * 是否为聚合微端包
     * @return
     */
    private boolean isMicroTerminal(){
        try {
            // Finding this class selects the delayed-login path in login; ClassNotFoundException
            // is the normal negative result and yields false.
            Class.forName("com.xiwanmicro.h5game.H5GameActivity");
            return true;
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
