package com.htc.zeroediting.util.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Storage roots for the editor. The device has one shared storage, so there is no separate phone
 * storage.
 */
public class VHWrapEnvironment {
    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    public static boolean hasPhoneStorage() {
        return false;
    }

    public static File getPhoneStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
