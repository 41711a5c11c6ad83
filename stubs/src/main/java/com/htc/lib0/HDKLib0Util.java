// Stand-in for the HTC platform SDK (lib0): HDKLib0Util, tells whether the device is an HTC device and its SDK version.
package com.htc.lib0;

import android.os.Build;

public class HDKLib0Util {

    public static class HDKException extends Exception {
        public HDKException(String message) {
            super(message);
        }
    }

    public static boolean isHTCDevice() {
        return "HTC".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Version of the device's HTC SDK; 0 when there is none. */
    public static float getHDKBaseVersion() {
        return 0f;
    }
}
