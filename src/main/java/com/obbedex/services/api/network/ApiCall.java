/*
 * Adapts Retrofit calls into ApiCall objects and turns each HTTP answer into a callback on the
 * main thread. FACTORY, registered on Retrofit by ApiClient, claims only service methods whose
 * return type is ApiCall and wraps each Retrofit Call, which subscribe then enqueues. An HTTP
 * error, an empty body, an envelope whose code is not 0, or a network error goes to onFailure; any
 * other body goes to onResponse, after a LoginEnvelope has been stored through UserDataStore.
 */
package com.obbedex.services.api.network;

import android.os.Handler;
import android.os.Looper;

import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.data.UserDataStore;
import com.obbedex.services.data.bean.LoginInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One request of ApiService: subscribe sends it and answers the callback on the main thread. A
 * successful login's envelope becomes the stored LoginInfo before the callback hears it.
 */
public class ApiCall<T> {
  static final CallAdapter.Factory FACTORY =
      new CallAdapter.Factory() {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
          // Returning null lets Retrofit try its other adapter factories for every non-ApiCall
          // return type.
          if (getRawType(returnType) != ApiCall.class) {
            return null;
          }
          // For a return type ApiCall<LoginEnvelope>, bodyType is LoginEnvelope, so the Gson
          // converter decodes the body into that class; a raw ApiCall with no type argument fails
          // this cast with a ClassCastException.
          final Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
          return new CallAdapter<Object, ApiCall<Object>>() {
            @Override
            public Type responseType() {
              return bodyType;
            }

            @Override
            public ApiCall<Object> adapt(Call<Object> call) {
              return new ApiCall<>(call);
            }
          };
        }
      };

  private final Call<T> call;

  ApiCall(Call<T> call) {
    this.call = call;
  }

  public void subscribe(final ResponseCallback<T> callback) {
    call.enqueue(
        new Callback<T>() {
          @Override
          public void onResponse(Call<T> call, Response<T> response) {
            final T body = response.body();
            // An HTTP error or an empty body reports the HTTP status code and reason phrase, so a
            // 404 gives onFailure(404, message).
            if (!response.isSuccessful() || body == null) {
              fail(callback, response.code(), response.message());
            } else if (body instanceof Envelope && !((Envelope) body).isSuccess()) {
              fail(callback, ((Envelope) body).code, ((Envelope) body).message);
            } else {
              // Posting to the main looper runs the login store update and then onResponse on the
              // main thread, so the callback can already read the new LoginInfo.
              new Handler(Looper.getMainLooper())
                  .post(
                      new Runnable() {
                        @Override
                        public void run() {
                          if (body instanceof LoginEnvelope) {
                            UserDataStore.getInstance()
                                .setLoginInfo(LoginInfo.convert((LoginEnvelope) body));
                          }
                          callback.onResponse(body);
                        }
                      });
            }
          }

          @Override
          public void onFailure(Call<T> call, Throwable t) {
            // Network and I/O failures use code -1; String.valueOf turns a null message into the
            // text "null".
            fail(callback, -1, String.valueOf(t.getMessage()));
          }
        });
  }

  /**
   * Every failure path goes through here, so onFailure, like onResponse, always runs on the main
   * thread.
   */
  private static void fail(final ResponseCallback<?> callback, final int code, final String message) {
    new Handler(Looper.getMainLooper())
        .post(
            new Runnable() {
              @Override
              public void run() {
                callback.onFailure(code, message);
              }
            });
  }
}
