/*
 * Pairs a user's uid with a token and masks the token when printed.
 */
package com.netease.yofun.external.data;

public class UserInfo {
    private String uid = "";
    private String token = "";

    public UserInfo() {
    }

    public UserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // Prints *** for any non-empty token and nothing for a null or empty one, so the token
        // itself never reaches a log through toString.
        return "UserInfo{uid=" + uid + ", token=" + (token == null || token.isEmpty() ? "" : "***") + "}";
    }
}
