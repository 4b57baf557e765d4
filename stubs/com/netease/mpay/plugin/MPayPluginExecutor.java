// Stand-in: the MPay billing plug-in's executor (billing, not rebuilt). It answers every call
// unpaid unless a test's own call sets it paid, and echoes the call in its answer.
package com.netease.mpay.plugin;

public class MPayPluginExecutor {
    public static final int CODE_UNPAID = 2001;

    private volatile boolean paid = false;

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void execute(String method, String params, Callback callback) {
        if (paid) {
            callback.invoke(0, "{\"method\":\"" + method + "\",\"paid\":true}");
        } else {
            callback.invoke(CODE_UNPAID, "{\"method\":\"" + method + "\",\"paid\":false}");
        }
    }
}
