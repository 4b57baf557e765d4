package com.netease.yofun.network.request;

import com.netease.yofun.network.HttpClient;

import java.util.Map;

/**
 * A POST of mContent to the hub, made as an anonymous subclass whose type argument is the
 * answer's type.
 */
public abstract class Post<T> {
    private final String mUrl;
    protected Map<String, String> mContent;
    protected Success<T> mSuccess;
    protected Fail mFail;

    public Post(String url) {
        mUrl = url;
    }

    public void send() {
        HttpClient.getInstance().send("POST", mUrl, mContent, HttpClient.typeArgument(getClass()), mSuccess, mFail);
    }
}
