/*
 * Keeps only the screen-time flag of a user-centre response; the private constructor leaves
 * convert, which copies that flag from the envelope, as the only way to build one.
 */
package com.obbedex.services.data.bean;

import com.obbedex.services.api.envelope.UserCenterEnvelope;

public class UserCenterInfo {
    private final boolean checkScreenTime;

    private UserCenterInfo(boolean checkScreenTime) {
        this.checkScreenTime = checkScreenTime;
    }

    public static UserCenterInfo convert(UserCenterEnvelope envelope) {
        return new UserCenterInfo(envelope.isCheckScreenTime());
    }

    public boolean isCheckScreenTime() {
        return checkScreenTime;
    }
}
