/*
 * Holds a config answer as Gson parses it: package signs, app id and key, and the forbidden flags,
 * each left null when the answer omits it.
 */
package com.netease.yofun.network.data;

import java.util.List;

public class ConfigResponse {
    private List<String> pkgSign;
    private String appId;
    private String appKey;
    private ForbiddenResponse forbidden;

    public List<String> getPkgSign() {
        return pkgSign;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public ForbiddenResponse getForbidden() {
        return forbidden;
    }
}
