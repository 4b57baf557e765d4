package com.obbedex.services;

import android.app.Application;

import com.obbedex.services.api.SdkApi;
import com.obbedex.services.data.UserDataStore;
import com.obbedex.services.data.prefs.FloatingPrefs;
import com.obbedex.services.util.DeviceUtils;

/**
 * The services' start: the game calls it once, before any other call of the library.
 */
public final class MuMuServices {
    private MuMuServices() {
    }

    public static void start(Application application, String appId, String channel, String subChannel,
                             String gameId, boolean testEnv) {
        DeviceUtils.init(application);
        FloatingPrefs.init(application);
        // The environment is set before SdkApi is first made, since it picks the server then.
        UserDataStore.getInstance().setConfig(appId, channel, gameId, testEnv);
        SdkApi.getInstance().setConfig(appId, channel, subChannel);
    }
}
