package com.obbedex.services.data;

import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.util.DeviceUtils;

/**
 * The services' settings from the start, and the user that the last login signed in.
 */
public class UserDataStore {
    private static final UserDataStore INSTANCE = new UserDataStore();
    private static String appId = "";
    private static boolean testEnv = false;

    private String channel = "";
    private String gameId = "";
    private LoginInfo loginInfo;
    private UserCenterInfo userCenterInfo;

    public static UserDataStore getInstance() {
        return INSTANCE;
    }

    /**
     * Called once by the services start.
     */
    public void setConfig(String appId, String channel, String gameId, boolean testEnv) {
        UserDataStore.appId = appId;
        UserDataStore.testEnv = testEnv;
        this.channel = channel;
        this.gameId = gameId;
    }

    public static String getAppId() {
        return appId;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    public String getChannel() {
        return channel;
    }

    public String getGameId() {
        return gameId;
    }

    public String getDeviceId() {
        return DeviceUtils.getUuid();
    }

    /**
     * The pay info that the pay calls send: nothing in this library gathers one, so it is empty.
     */
    public String getPayInfo() {
        return "";
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * The signed-in user, or null before a login.
     */
    public LoginInfo getCurrentUser() {
        return loginInfo;
    }

    public boolean isLoggedIn() {
        return loginInfo != null && loginInfo.getToken() != null && !loginInfo.getToken().isEmpty();
    }

    public UserCenterInfo getUserCenterInfo() {
        return userCenterInfo;
    }

    public void setUserCenterInfo(UserCenterInfo userCenterInfo) {
        this.userCenterInfo = userCenterInfo;
    }
}
