// Stand-in for the APK expansion downloader library (Play SDK extras, not on Maven Central).
package com.google.android.vending.expansion.downloader;

public class Helpers {
    /** The library's texts for the states; the stand-in ships none, so the system's are used. */
    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_COMPLETED:
                return android.R.string.ok;
            case IDownloaderClient.STATE_FAILED_CANCELED:
                return android.R.string.cancel;
            default:
                return android.R.string.unknownName;
        }
    }
}
