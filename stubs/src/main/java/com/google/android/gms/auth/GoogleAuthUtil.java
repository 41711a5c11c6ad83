// Stand-in for Google Play services: GoogleAuthUtil; Play services are not available here, so no token is ever given.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        throw new GoogleAuthException("Google Play services are not available");
    }

    public static void invalidateToken(Context context, String token) {
    }
}
