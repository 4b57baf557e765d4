/*
 * Turns a channel login into a server-side user. registerUser records the channel uid and token in
 * the shared ApiInfo, posts them, and on success replaces the uid with the one the server returns.
 * ResultCallback and UserCallback are the result shapes used across this package, with code 0
 * meaning success.
 */
package com.netease.yofun.core;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.data.UserResponse;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;

import java.util.HashMap;

public final class UserRegistration {
    public interface ResultCallback {
        void onResult(int code, String message);
    }

    public interface UserCallback {
        void onUserResult(int code, String message, UserInfo userInfo);
    }

    static void registerUser(final UserInfo userInfo, final UserCallback callback) {
        ApiInfo apiInfo = Api.getInstance().getInfo();
        // Set before the request, so ApiInfo holds the channel values even if registration fails.
        apiInfo.setChannelUid(userInfo.getUid());
        apiInfo.setChannelToken(userInfo.getToken());

        final HashMap<String, String> params = new HashMap<>(2);
        params.put("channel_uid", userInfo.getUid());
        params.put("channel_token", userInfo.getToken());

        new Post<UserResponse>("https://hub.example/api/v1/reg_user") {
            {
                mContent = params;
                mSuccess = new Success<UserResponse>() {
                    @Override
                    public void onSuccess(UserResponse response) {
                        String hubUid = response.getUid();
                        Api.getInstance().getInfo().setHubUid(hubUid);
                        // The same UserInfo is changed in place, so listeners receive the server
                        // uid instead of the channel uid; on failure it comes back unchanged.
                        userInfo.setUid(hubUid);

                        if (callback != null) {
                            callback.onUserResult(0, "", userInfo);
                        }
                    }
                };
                mFail = new Fail() {
                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onUserResult(errorCode, errorMessage, userInfo);
                        }
                    }
                };
            }
        }.send();
    }
}
