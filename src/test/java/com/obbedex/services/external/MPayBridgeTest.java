/*
 * Checks that calls made through the bridge's implementation reach the registered executor and are
 * answered through the callback, that a wrapped callback delivers only its first result, and that
 * a bridge with no executor answers -1.
 */
package com.obbedex.services.external;

import static org.junit.Assert.assertEquals;

import com.netease.mpay.plugin.MPayPluginExecutor;
import com.obbedex.services.core.MPayCore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MPayBridgeTest {
    private final List<String> results = new ArrayList<>();
    /**
     * Each answer is recorded as its code and result joined by a space, so the assertions compare
     * whole strings.
     */
    private final MPayCore.ResultCallback callback = (code, result) -> results.add(code + " " + result);

    @Test
    public void anMPayCallRunsThroughTheRegisteredExecutorAndIsAnsweredOnce() {
        MPayPluginExecutor executor = new MPayPluginExecutor();
        MPayBridge.getInstance().registerExecutor(executor);
        MPayBridge.getInstance().getImpl().call("pay", "{}", callback);
        executor.setPaid(true);
        MPayBridge.getInstance().getImpl().call("pay", "{}", callback);
        // An unpaid executor answers code 2001 and a paid one 0, and each echoes the method name
        // and the paid flag.
        assertEquals(List.of("2001 {\"method\":\"pay\",\"paid\":false}", "0 {\"method\":\"pay\",\"paid\":true}"),
                results);
    }

    @Test
    public void aCallbackDeliversOneResultAtMostAndACallWithoutExecutorFails() {
        MPayBridge.NCallback once = new MPayBridge.NCallback(callback);
        once.invoke(0, "first");
        once.invoke(0, "second");
        // This is a new bridge, not the singleton, which the other test may already have given an
        // executor.
        new MPayBridge().getImpl().call("pay", "{}", callback);
        assertEquals(List.of("0 first", "-1 no MPay executor"), results);
    }
}
