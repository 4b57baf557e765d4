package com.obbedex.services.core;

import com.netease.mpay.plugin.MPayPluginExecutor;
import com.obbedex.services.external.MPayBridge;

/**
 * Runs MPay calls through the executor that the MPay plug-in registered.
 */
public class MPayCore {
    public interface ResultCallback {
        void onResult(int code, String result);
    }

    /**
     * The code a call gets when no executor is registered.
     */
    public static final int NO_EXECUTOR = -1;

    private MPayPluginExecutor executor;

    public void setExecutor(MPayPluginExecutor executor) {
        this.executor = executor;
    }

    public void call(String method, String params, ResultCallback callback) {
        MPayBridge.NCallback answer = new MPayBridge.NCallback(callback);
        if (executor == null) {
            answer.invoke(NO_EXECUTOR, "no MPay executor");
        } else {
            executor.execute(method, params, answer);
        }
    }
}
