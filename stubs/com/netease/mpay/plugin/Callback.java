// Stand-in: part of the MPay billing plug-in's API (not rebuilt): how its executor answers a call.
package com.netease.mpay.plugin;

public interface Callback {
    void invoke(int code, String result);
}
