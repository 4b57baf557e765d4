// Stand-in: part of the game-SDK aggregator's API (the host framework, not served): the user that
// the host hands to the game after a login.
package com.lorvetor.sdk.bridge;

public class UserInfo {
    private final String uid;
    private final String token;

    public UserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + "}";
    }
}
