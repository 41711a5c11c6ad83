// Stand-in for the APK expansion downloader library (Play SDK extras, not on Maven Central).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void setDownloadFlags(int flags);

    /** Registers the client's messenger; the service answers with its current state. */
    void onClientUpdated(Messenger clientMessenger);
}
