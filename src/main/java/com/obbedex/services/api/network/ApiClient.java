/*
 * Builds a Retrofit service factory on an OkHttp client with set timeouts and a host-rewriting
 * interceptor. Builder collects the base URL and a TimeoutPolicy; build wires the client, Gson
 * decoding and ApiCall.FACTORY together, so service interfaces can return ApiCall. create then
 * hands out service implementations backed by that one Retrofit instance.
 */
package com.obbedex.services.api.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the services' HTTP client. The system property obbedex.services.url, when set, sends the
 * requests that name a https://sdk*.example host to that server instead.
 */
public class ApiClient {
  private final Retrofit retrofit;

  private ApiClient(Retrofit retrofit) {
    this.retrofit = retrofit;
  }

  public <S> S create(Class<S> service) {
    return retrofit.create(service);
  }

  public static class Builder {
    private String baseUrl;
    /**
     * 15 * 1000 ms gives 15 seconds for both connect and read when timeoutPolicy is never called.
     */
    private TimeoutPolicy timeoutPolicy = new TimeoutPolicy(15 * 1000, 15 * 1000);

    public Builder baseUrl(String baseUrl) {
      this.baseUrl = baseUrl;
      return this;
    }

    public Builder timeoutPolicy(TimeoutPolicy timeoutPolicy) {
      this.timeoutPolicy = timeoutPolicy;
      return this;
    }

    public ApiClient build() {
      OkHttpClient client =
          new OkHttpClient.Builder()
              .connectTimeout(timeoutPolicy.connectMs, TimeUnit.MILLISECONDS)
              .readTimeout(timeoutPolicy.readMs, TimeUnit.MILLISECONDS)
              .addInterceptor(
                  new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                      Request request = chain.request();
                      // The property is read on every request, so setting or clearing it later
                      // changes the routing of calls from then on.
                      String server = System.getProperty("obbedex.services.url");
                      // matches needs the whole host to fit: sdk.example and sdk2.example match,
                      // but sdk.a.example does not, because [^.]* stops at a dot; the scheme is
                      // not checked.
                      if (server != null && request.url().host().matches("sdk[^.]*\\.example")) {
                        HttpUrl to = HttpUrl.get(server);
                        HttpUrl url =
                            request.url().newBuilder()
                                .scheme(to.scheme())
                                .host(to.host())
                                .port(to.port())
                                .build();
                        request = request.newBuilder().url(url).build();
                      }
                      return chain.proceed(request);
                    }
                  })
              .build();
      return new ApiClient(
          new Retrofit.Builder()
              .baseUrl(baseUrl)
              .client(client)
              .addConverterFactory(GsonConverterFactory.create())
              .addCallAdapterFactory(ApiCall.FACTORY)
              .build());
    }
  }
}
