package com.obbedex.services.external;

import android.content.Context;

public final class ExternalRepository {
    private ExternalRepository() {
    }

    /**
     * True when the system property obbedex.services.prerelease is "true".
     */
    public static boolean isUsingPreReleaseService(Context context) {
        return Boolean.getBoolean("obbedex.services.prerelease");
    }
}
