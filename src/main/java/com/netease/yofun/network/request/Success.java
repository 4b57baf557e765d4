/*
 * Receives a request's parsed data; HttpClient calls it on the main looper.
 */
package com.netease.yofun.network.request;

public interface Success<T> {
    void onSuccess(T response);
}
