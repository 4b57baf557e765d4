package com.netease.yofun.network.request;

import com.netease.yofun.network.HttpClient;

/**
 * A GET to the hub, made as an anonymous subclass whose type argument is the answer's type.
 */
public abstract class Get<T> {
    private final String mUrl;
    protected Success<T> mSuccess;
    protected Fail mFail;

    public Get(String url) {
        mUrl = url;
    }

    public void send() {
        HttpClient.getInstance().send("GET", mUrl, null, HttpClient.typeArgument(getClass()), mSuccess, mFail);
    }
}
