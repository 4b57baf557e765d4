package com.obbedex.services.core;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.List;

/**
 * The user's web session: the cookies that the H5 pages read.
 */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing in this library ends the session, so it is never released.
     */
    public boolean isReleased() {
        return false;
    }

    public void setCookies(Context context, String domain, List<String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (String cookie : cookies) {
            cookieManager.setCookie(domain, cookie);
        }
        cookieManager.flush();
    }
}
