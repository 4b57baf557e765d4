/*
 * Holds one process-wide MPayCore behind a lazily created singleton and lets callers attach a
 * plugin executor to it. NCallback adapts the plugin Callback interface onto
 * MPayCore.ResultCallback.
 */
package com.obbedex.services.external;

import com.obbedex.services.core.MPayCore;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;

public final class MPayBridge {

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from each building a bridge. The lock is
     * MPayCore's class object.
     */
    public static MPayBridge getInstance() {
        if (MPayBridge.sInstance == null) {
            synchronized(MPayCore.class) {
                if (MPayBridge.sInstance == null) {
                    MPayBridge.sInstance = new MPayBridge();
                }
            }
        }

        return MPayBridge.sInstance;
    }

    public void registerExecutor(MPayPluginExecutor executor) {
        this.getImpl().setExecutor(executor);
    }

    public final MPayCore getImpl() {
        return this.impl;
    }

    public MPayBridge() {
        this.impl = new MPayCore();
    }

    private final MPayCore impl;

    private static MPayBridge sInstance = null;

    public static final class NCallback implements Callback {

        public NCallback(MPayCore.ResultCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public void invoke(int code, String result) {
            // Forwards at most once, because the reference is cleared after the first call, so
            // later invocations do nothing.
            if (this.mCallback != null) {
                this.mCallback.onResult(code, result);
            }
            this.mCallback = null;
        }

        private MPayCore.ResultCallback mCallback;
    }
}
