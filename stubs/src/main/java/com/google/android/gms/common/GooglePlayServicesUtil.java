// Stand-in for Google Play services: GooglePlayServicesUtil; Play services are not available here, so every check says SERVICE_MISSING.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }

    /**
     * Always false here; the library says true for SERVICE_MISSING,
     * SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED and SERVICE_INVALID.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case ConnectionResult.SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            case ConnectionResult.SERVICE_INVALID:
                return "SERVICE_INVALID";
            default:
                return "UNKNOWN_ERROR_CODE";
        }
    }

    /**
     * requestCode is ignored: the dialog shows only a message and an OK button, with no action
     * that installs or updates Play services.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (" + getErrorString(errorCode) + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
