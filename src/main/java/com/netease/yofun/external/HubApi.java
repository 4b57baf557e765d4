/*
 * Declares the lifecycle, account, payment and listener calls that a game makes through the hub;
 * the hub and each channel implement the same set.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;

import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;

/**
 * The hub API: implemented by the hub (HubFacade) and by each channel (PackInApiImpl).
 */
public interface HubApi {
    void applicationAttach(Application application);

    void applicationCreate(Application application);

    Application getApplication();

    ApiInfo getInfo();

    void login(Activity activity);

    void logout(Activity activity);

    void pay(Activity activity, PayInfo payInfo);

    void quit(Activity activity);

    /**
     * Listeners added here receive the HubAction callbacks.
     */
    void register(HubAction listener);

    void unregister(HubAction listener);

    void setDebugMode(boolean debug);

    void splashCreate(Activity activity);
}
