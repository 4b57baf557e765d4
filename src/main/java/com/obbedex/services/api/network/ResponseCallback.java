package com.obbedex.services.api.network;

import android.app.Activity;

/**
 * Hears one request's answer on the main thread: a successful envelope goes to onResponse; a
 * failure code of the server, an HTTP error or a network error (code -1) to onFailure.
 */
public abstract class ResponseCallback<T> {
  protected final Activity activity;

  public ResponseCallback(Activity activity) {
    this.activity = activity;
  }

  public abstract void onResponse(T response);

  public void onFailure(int errorCode, String errorMessage) {}
}
