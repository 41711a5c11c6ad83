// Stand-in for the APK expansion downloader library (Play SDK extras, not on Maven Central).
package com.google.android.vending.expansion.downloader;

public class Constants {
    /** Expansion files live in <external storage>/Android/obb/<package>/. */
    public static final String EXP_PATH = "/Android/obb/";
}
