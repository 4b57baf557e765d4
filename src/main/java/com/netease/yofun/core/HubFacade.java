/*
 * Acts as the single HubApi seen by callers. It loads a pack-in implementation of HubApi by
 * reflection, forwards calls to it and fans the delegate's callbacks out to registered listeners.
 * applicationAttach must run first, since it stores the Application and loads the delegate;
 * without a delegate, the calls that forward to it do nothing. Login and pay are checked by
 * ConfigChecker before they reach the delegate. A successful login is followed by a forced config
 * refresh and a user registration through UserRegistration before listeners are told.
 */
package com.netease.yofun.core;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.widget.Toast;

import com.netease.yofun.util.HubParams;
import com.netease.yofun.util.LoaderFactory;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.HttpClient;

import java.util.HashSet;

public final class HubFacade implements HubAction, HubApi {
    /**
     * Set once by applicationAttach; stays null until then or when loading fails.
     */
    private HubApi packInApi = null;
    private ApiInfo apiInfo = new ApiInfo();
    /**
     * A HashSet ignores a second registration of the same listener and gives no order for
     * notifications.
     */
    private HashSet<HubAction> listeners = new HashSet<>();
    /**
     * Set only by resolveClassLoader. In pack-in mode, login checks the package signature and
     * splash ignores config errors.
     */
    private boolean isPackIn = false;
    private Application application = null;
    /**
     * Activity of the login in progress, kept so a failed user registration can log out on it;
     * cleared when the login ends.
     */
    private Activity currentActivity = null;

    /**
     * Class.forName either returns a class or throws, so isPackIn becomes true exactly when the
     * implementation class is visible to this code's loader. In that case this loader is returned;
     * otherwise LoaderFactory supplies one, which may be null.
     */
    private ClassLoader resolveClassLoader(Application application) {
        try {
            isPackIn = Class.forName("com.netease.yofun.wrapper.PackInApiImpl") != null;
        } catch (Exception ignored) {
        }

        Lgs.d("isPackIn", isPackIn);

        if (isPackIn) {
            return getClass().getClassLoader();
        }

        return LoaderFactory.createLoader(application);
    }

    /**
     * The finishing check runs before scheduling and again when the delayed task runs, because the
     * user may close the activity during the 1000 ms wait; this ends splashCreate's retry loop.
     */
    private void scheduleSplash(final Activity activity) {
        if (activity.isFinishing()) {
            Lgs.e("fail to init, user cancel");
            return;
        }

        HttpClient.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    Lgs.e("fail to init, user cancel");
                    return;
                }

                splashCreate(activity);
            }
        }, 1000);
    }

    /**
     * Replaces the stored ApiInfo with the delegate's object, fills in the device and app id from
     * HubParams, and turns the channel values into HttpClient request headers.
     */
    private void applyApiInfo(ApiInfo apiInfo) {
        this.apiInfo = apiInfo;

        this.apiInfo.setHubDeviceId(HubParams.getDeviceId());
        this.apiInfo.setHubAppId(HubParams.getAppId());

        HttpClient.getInstance().setHeader("X-Param-channel-cv", apiInfo.getChannelVersion());
        HttpClient.getInstance().setHeader("X-Param-channel", apiInfo.getChannel());
    }

    @Override
    public void applicationAttach(Application application) {
        // The application is stored before any early return, so getApplication works even if
        // loading the delegate fails; a repeat call only updates it.
        this.application = application;

        if (packInApi != null) {
            return;
        }

        ClassLoader classLoader = resolveClassLoader(application);
        if (classLoader == null) {
            Lgs.e("cant find class loader");
            return;
        }

        try {
            Class<?> clazz = classLoader.loadClass("com.netease.yofun.wrapper.PackInApiImpl");
            Object obj = clazz.newInstance();

            if (obj instanceof HubApi) {
                packInApi = (HubApi) obj;
            }
        } catch (Exception e) {
            Lgs.e("applicationAttach fail with reason:", e);
            return;
        }

        if (packInApi == null) {
            Lgs.e("applicationAttach fail, can't find class", "com.netease.yofun.wrapper.PackInApiImpl");
            return;
        }

        // The delegate is attached first, then this facade is registered as its listener so its
        // events reach onLogin and the others, and then its info is applied.
        packInApi.applicationAttach(application);
        packInApi.register(this);
        applyApiInfo(packInApi.getInfo());

        Lgs.v("done applicationAttach");
    }

    @Override
    public void applicationCreate(Application application) {
        if (packInApi != null) {
            packInApi.applicationCreate(application);
        }
    }

    @Override
    public Application getApplication() {
        // Fails fast when applicationAttach has not run.
        if (application == null) {
            throw new IllegalArgumentException("init error, please call Api.getInstance().applicationAttach at application attachBaseContext");
        }

        return application;
    }

    @Override
    public ApiInfo getInfo() {
        return apiInfo;
    }

    @Override
    public void login(final Activity activity) {
        currentActivity = activity;

        // Trace: with login forbidden the check returns 9006, so onLogin(9006, ...) runs with an
        // empty UserInfo, clears currentActivity and tells each listener; the delegate is never
        // asked to log in.
        ConfigChecker.checkSignature(isPackIn, new UserRegistration.ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage) {
                if (resultCode == 0) {
                    if (packInApi != null) {
                        packInApi.login(activity);
                    }
                } else {
                    onLogin(resultCode, resultMessage, new UserInfo());
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        if (packInApi != null) {
            packInApi.logout(activity);
        }
    }

    @Override
    public void onInit(int result, String msg) {
        for (HubAction action : listeners) {
            if (action != null) {
                action.onInit(result, msg);
            }
        }
    }

    @Override
    public void onLogin(int result, String msg, final UserInfo userInfo) {
        // Failures from the delegate or the signature check skip the refresh and the registration.
        if (result != 0) {
            currentActivity = null;
            for (HubAction action : listeners) {
                if (action != null) {
                    action.onLogin(result, msg, userInfo);
                }
            }
            return;
        }

        ConfigChecker.forceRefreshConfig(new ConfigChecker.ConfigCallback() {
            @Override
            public void onConfig(int resultCode, String message, ConfigChecker.ConfigCache config) {
                // The refresh result is ignored, so registration runs even if the config fetch
                // failed; the inner resultCode shadows the outer one.
                UserRegistration.registerUser(userInfo, new UserRegistration.UserCallback() {
                    @Override
                    public void onUserResult(int resultCode, String message, UserInfo userInfo) {
                        for (HubAction action : listeners) {
                            if (action != null) {
                                action.onLogin(resultCode, message, userInfo);
                            }
                        }

                        if (resultCode == 0) {
                            currentActivity = null;
                        } else {
                            // 登陆错误后，强制登出
                            if (currentActivity != null) {
                                // The delayed logout reads currentActivity when it runs, 400 ms
                                // later, on the activity's main looper.
                                new Handler(currentActivity.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        logout(currentActivity);
                                        currentActivity = null;
                                    }
                                }, 400);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onLogout() {
        for (HubAction action : listeners) {
            if (action != null) {
                action.onLogout();
            }
        }
    }

    @Override
    public void onPay(int result, String msg, PayInfo payInfo) {
        for (HubAction action : listeners) {
            if (action != null) {
                action.onPay(result, msg, payInfo);
            }
        }
    }

    @Override
    public void onQuit(boolean quit) {
        for (HubAction action : listeners) {
            if (action != null) {
                action.onQuit(quit);
            }
        }
    }

    @Override
    public void onSplash() {
        for (HubAction action : listeners) {
            if (action != null) {
                action.onSplash();
            }
        }
    }

    @Override
    public void pay(final Activity activity, final PayInfo payInfo) {
        // A config error or a forbidden payment (9006) is reported through onPay with an empty
        // PayInfo instead of reaching the delegate.
        ConfigChecker.verifyConfig(new UserRegistration.ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage) {
                if (resultCode == 0) {
                    if (packInApi != null) {
                        packInApi.pay(activity, payInfo);
                    }
                } else {
                    onPay(resultCode, resultMessage, new PayInfo());
                }
            }
        });
    }

    @Override
    public void quit(Activity activity) {
        if (packInApi != null) {
            packInApi.quit(activity);
        }
    }

    @Override
    public void register(HubAction listener) {
        listeners.add(listener);
    }

    @Override
    public void setDebugMode(boolean debug) {
        Lgs.setDebug(debug);

        if (packInApi != null) {
            packInApi.setDebugMode(debug);
        }
    }

    @Override
    public void splashCreate(final Activity activity) {
        // refreshConfig forces a device registration and a config fetch each time. In pack-in mode
        // errors are ignored, and the splash goes to the delegate whenever one exists. Otherwise a
        // failed fetch or a missing app id or key shows a toast and retries through scheduleSplash
        // every 1000 ms until the activity finishes.
        ConfigChecker.refreshConfig(new ConfigChecker.ConfigCallback() {
            @Override
            public void onConfig(int resultCode, String message, ConfigChecker.ConfigCache config) {
                if (isPackIn) {
                    if (packInApi == null) {
                        return;
                    }
                } else if (resultCode != 0) {
                    Toast.makeText(activity, "初始化失败！请检查网络!", Toast.LENGTH_SHORT).show();
                    scheduleSplash(activity);
                    return;
                } else if (!config.hasAppCredentials()) {
                    Toast.makeText(activity, "初始化失败！请检查参数配置!", Toast.LENGTH_SHORT).show();
                    scheduleSplash(activity);
                    return;
                } else if (packInApi == null) {
                    return;
                }

                packInApi.splashCreate(activity);
            }
        });
    }

    @Override
    public void unregister(HubAction listener) {
        listeners.remove(listener);
    }
}
