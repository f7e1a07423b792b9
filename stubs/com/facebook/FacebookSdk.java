package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (an AAR; the sign-in service is not here).
 */
public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
        // Nothing to set up: the stand-in keeps no state of its own.
    }

    /**
     * The SHA-1 of the app's first signature in URL-safe Base64, or null where there is none.
     */
    public static String getApplicationSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
