package com.obbedex.services.util;

import android.app.Activity;

import com.obbedex.services.api.network.ResponseCallback;

/**
 * A callback that hears a success in onSuccess and every failure in both onFailure and onError.
 */
public abstract class ApiCallback<T> extends ResponseCallback<T> {

    public ApiCallback(Activity activity) {
        super(activity);
    }

    public abstract void onSuccess(T result);

    @Override
    public void onResponse(T response) {
        onSuccess(response);
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        onError(errorCode, errorMessage);
    }

    public void onError(int errorCode, String errorMessage) {
    }
}
