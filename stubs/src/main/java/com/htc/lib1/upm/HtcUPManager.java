// Stand-in for the HTC platform SDK (lib1.upm): HtcUPManager, the device's usage-profile log; here it writes to logcat.
package com.htc.lib1.upm;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class HtcUPManager {
    private static final String TAG = "HtcUPManager";
    private static HtcUPManager sInstance;

    private HtcUPManager() {
    }

    public static synchronized HtcUPManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HtcUPManager();
        }
        return sInstance;
    }

    public void write(String appId, String category, String action, String[] attrNames, String[] attrValues) {
        Log.d(TAG, appId + "/" + category + "/" + action + " " + Arrays.toString(attrNames) + "="
                + Arrays.toString(attrValues));
    }
}
