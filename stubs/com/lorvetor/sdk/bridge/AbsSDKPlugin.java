// Stand-in: the game-SDK aggregator's plug-in base (the host framework, not served). It does what
// the plug-in asks of its host, plainly: it hands results to the game's listener, keeps the
// current user, verifies a channel token as the aggregator's server would, and tracks the app's
// activities. killProcess leaves the JVM of a run or test alive.
package com.lorvetor.sdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for a channel plug-in: subclasses implement the lifecycle, login, pay and exit hooks,
 * and call the protected helpers to report back to the game. The constructor registers lifecycle
 * callbacks on the application, so the activities list holds each created and not yet destroyed
 * activity in creation order. getCurrentActivity returns the last of these, and finishAllActivitys
 * finishes each one. The notify methods forward to the listener given to setGameListener and drop
 * the event while it is null. tokenVerify reads channel_token from params and succeeds only when
 * both it and uid are non-empty, with no network call.
 */
public abstract class AbsSDKPlugin {

    /**
     * What the game hears from the host.
     */
    public interface GameListener {
        void onLoginSuccess(UserInfo userInfo);

        void onLoginFailed(String msg);

        void onPaySuccess();

        void onPayFailed(String msg);

        void onLogout(String msg);
    }

    public static final class TokenVerifyResponse {
        private final boolean success;
        private final String respMsg;
        private final String uid;
        private final String token;

        TokenVerifyResponse(boolean success, String respMsg, String uid, String token) {
            this.success = success;
            this.respMsg = respMsg;
            this.uid = uid;
            this.token = token;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getRespMsg() {
            return respMsg;
        }
    }

    public static final class MainProcessUtil {
        private MainProcessUtil() {
        }

        public static boolean isMainProcess(Application application) {
            return application.getPackageName().equals(Application.getProcessName());
        }
    }

    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    private String sdkParams = "";
    private GameListener gameListener;
    private UserInfo currentUser;

    public AbsSDKPlugin(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        activities.add(activity);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        activities.remove(activity);
                    }
                });
    }

    /**
     * The channel's parameters from the aggregator's config (JSON).
     */
    public void setSDKParams(String sdkParams) {
        this.sdkParams = sdkParams;
    }

    public void setGameListener(GameListener gameListener) {
        this.gameListener = gameListener;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public abstract void onApplicationCreate(Application application);

    public abstract void onUSDKInit();

    public abstract void onCreate(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onRoleCreate(RoleInfo role);

    public abstract void onEnterGame(RoleInfo role);

    public abstract void onRoleInfoChange(RoleInfo role);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void deleteAccount(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void exit(Activity activity, RoleInfo role, OnExitListener onExitListener);

    protected void debug(String msg) {
        Log.d("USDK", msg);
    }

    protected String getSDKParams() {
        return sdkParams;
    }

    protected void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    protected void notifyLoginSuccess(UserInfo userInfo) {
        if (gameListener != null) {
            gameListener.onLoginSuccess(userInfo);
        }
    }

    protected void notifyLoginFailed(String msg) {
        if (gameListener != null) {
            gameListener.onLoginFailed(msg);
        }
    }

    protected void notifyPaySuccess() {
        if (gameListener != null) {
            gameListener.onPaySuccess();
        }
    }

    protected void notifyPayFailed(String msg) {
        if (gameListener != null) {
            gameListener.onPayFailed(msg);
        }
    }

    /**
     * Verifies the channel token of a user as the aggregator's server would: a user with an empty
     * token fails.
     */
    protected TokenVerifyResponse tokenVerify(Activity activity, String uid, Hashtable<String, Object> params) {
        String token = (String) params.get("channel_token");
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            return new TokenVerifyResponse(false, "token verify failed", uid, token);
        }
        return new TokenVerifyResponse(true, "", uid, token);
    }

    protected Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    protected UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
        return new UserInfo(response.uid, response.token);
    }

    protected void setCurrentUser(UserInfo userInfo) {
        currentUser = userInfo;
    }

    protected boolean isLogin() {
        return currentUser != null;
    }

    protected GameListener getOnSdkLogoutListener() {
        return gameListener;
    }

    protected void finishAllActivitys() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    /**
     * The host would end the process here; the stand-in leaves the JVM of a run or test alive.
     */
    protected void killProcess() {
        debug("killProcess");
    }
}
