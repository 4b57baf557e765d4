/*
 * Login and payment flags from an answer; an absent flag parses as false.
 */
package com.netease.yofun.network.data;

public class ForbiddenResponse {
    private boolean login;
    private boolean payment;

    public boolean isLogin() {
        return login;
    }

    public boolean isPayment() {
        return payment;
    }
}
