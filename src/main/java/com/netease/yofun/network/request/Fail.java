/*
 * Receives a failed request's code and message; HttpClient calls it on the main looper.
 */
package com.netease.yofun.network.request;

public interface Fail {
    void onFail(int errorCode, String errorMessage);
}
