package com.netease.yofun.external;

import com.netease.yofun.core.HubFacade;

/**
 * The hub's entry point: the one HubFacade of the process.
 */
public final class Api {
    private static final HubApi INSTANCE = new HubFacade();

    private Api() {
    }

    public static HubApi getInstance() {
        return INSTANCE;
    }
}
