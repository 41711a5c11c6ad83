package com.htc.zero.download;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the download callbacks of a collaboration (DB writes, media scan, broadcasts) on one
 * shared worker thread instead of the main thread.
 */
class DownloadHandler extends Handler {
    private static HandlerThread sThread;

    DownloadHandler() {
        super(looper());
    }

    private static synchronized android.os.Looper looper() {
        if (sThread == null) {
            sThread = new HandlerThread("CollaborationDownload");
            sThread.start();
        }
        return sThread.getLooper();
    }
}
