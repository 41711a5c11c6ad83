// Stand-in for the HTC platform SDK (lib3): HtcEnvironment, the phone storage and removable card locations.
package com.htc.lib3.android.os;

import android.os.Environment;

import java.io.File;

public class HtcEnvironment {

    public static boolean hasPhoneStorage() {
        return true;
    }

    public static File getPhoneStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    /** A plain device here has no card slot. */
    public static boolean hasRemovableStorageSlot() {
        return false;
    }

    public static File getRemovableStorageDirectory() {
        return new File("/storage/sdcard1");
    }
}
