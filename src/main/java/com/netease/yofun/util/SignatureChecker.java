package com.netease.yofun.util;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.netease.yofun.external.Api;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Checks the app's signing certificate against the signs of the game's config.
 */
public final class SignatureChecker {
    private SignatureChecker() {
    }

    /**
     * True when the SHA-256 (lower-case hex) of one of the app's signing certificates is one of
     * the signs, which the config cache joins with the two characters \|.
     */
    @SuppressWarnings("deprecation")
    public static boolean verify(String sign) {
        if (TextUtils.isEmpty(sign)) {
            return false;
        }
        List<String> signs = Arrays.asList(sign.split(Pattern.quote("\\|")));
        Application application = Api.getInstance().getApplication();
        try {
            PackageInfo info = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    if (signs.contains(digest(signature.toByteArray()))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private static String digest(byte[] certificate) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
