// Stand-in: the channel's own sign-in and billing SDK, which the hub loads by this name (not
// rebuilt). It signs in the account set on it, answers every payment unpaid unless a test's own
// call sets it paid, and reports each step to the listeners that registered.
package com.netease.yofun.wrapper;

import android.app.Activity;
import android.app.Application;

import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Account and paid state are static, so every instance shares whatever setAccount and setPaid last
 * set. While the uid is empty, login reports CODE_NO_ACCOUNT with an empty UserInfo to each
 * listener. splashCreate sends onSplash and then a successful onInit, quit always reports true,
 * and setDebugMode does nothing.
 */
public class PackInApiImpl implements HubApi {
    public static final int CODE_NO_ACCOUNT = 1001;
    public static final int CODE_UNPAID = 2001;

    private static volatile String accountUid = "";
    private static volatile String accountToken = "";
    private static volatile boolean paid = false;

    private final Set<HubAction> listeners = new CopyOnWriteArraySet<>();
    private final ApiInfo info = new ApiInfo();
    private Application application;

    public PackInApiImpl() {
        info.setChannel("standin");
        info.setChannelVersion("1.0");
    }

    /**
     * The channel account that the next login signs in.
     */
    public static void setAccount(String uid, String token) {
        accountUid = uid;
        accountToken = token;
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    public void applicationAttach(Application application) {
        this.application = application;
    }

    @Override
    public void applicationCreate(Application application) {
        this.application = application;
    }

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public ApiInfo getInfo() {
        return info;
    }

    @Override
    public void splashCreate(Activity activity) {
        for (HubAction action : listeners) {
            action.onSplash();
            action.onInit(0, "");
        }
    }

    @Override
    public void login(Activity activity) {
        for (HubAction action : listeners) {
            if (accountUid.isEmpty()) {
                action.onLogin(CODE_NO_ACCOUNT, "no channel account", new UserInfo());
            } else {
                action.onLogin(0, "", new UserInfo(accountUid, accountToken));
            }
        }
    }

    @Override
    public void logout(Activity activity) {
        for (HubAction action : listeners) {
            action.onLogout();
        }
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        for (HubAction action : listeners) {
            if (paid) {
                action.onPay(0, "", payInfo);
            } else {
                action.onPay(CODE_UNPAID, "unpaid", payInfo);
            }
        }
    }

    @Override
    public void quit(Activity activity) {
        for (HubAction action : listeners) {
            action.onQuit(true);
        }
    }

    @Override
    public void register(HubAction listener) {
        listeners.add(listener);
    }

    @Override
    public void unregister(HubAction listener) {
        listeners.remove(listener);
    }

    @Override
    public void setDebugMode(boolean debug) {
    }
}
