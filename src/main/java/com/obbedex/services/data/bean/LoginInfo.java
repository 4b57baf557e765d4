/*
 * Holds the session token from a login response; UserDataStore.isLoggedIn treats a null or empty
 * token as signed out.
 */
package com.obbedex.services.data.bean;

import com.obbedex.services.api.envelope.LoginEnvelope;

public class LoginInfo {
    private final String token;

    public LoginInfo(String token) {
        this.token = token;
    }

    public static LoginInfo convert(LoginEnvelope envelope) {
        return new LoginInfo(envelope.token);
    }

    public String getToken() {
        return token;
    }
}
