/*
 * A user answer's uid, null when the data carries none.
 */
package com.netease.yofun.network.data;

public class UserResponse {
    private String uid;

    public String getUid() {
        return uid;
    }
}
