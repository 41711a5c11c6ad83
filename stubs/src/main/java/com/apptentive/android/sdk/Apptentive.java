// Stand-in for the Apptentive SDK (in-app feedback/analytics): events are only logged.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.util.Log;

public class Apptentive {
    private static final String TAG = "Apptentive";

    public static boolean engage(Activity activity, String event) {
        Log.d(TAG, "engage " + event);
        return false;
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}
