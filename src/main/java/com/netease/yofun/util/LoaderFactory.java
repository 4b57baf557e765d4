package com.netease.yofun.util;

import android.app.Application;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Loads a channel implementation that is not packed into the app: the channel ships it as
 * files/yofun_channel.jar of the app.
 */
public final class LoaderFactory {
    private LoaderFactory() {
    }

    /**
     * The class loader of the channel's jar, or null when the app holds none.
     */
    public static ClassLoader createLoader(Application application) {
        File jar = new File(application.getFilesDir(), "yofun_channel.jar");
        if (!jar.isFile()) {
            return null;
        }
        return new DexClassLoader(jar.getAbsolutePath(), application.getCodeCacheDir().getAbsolutePath(),
                null, application.getClassLoader());
    }
}
