/*
 * Receives the media scanner's completion callback, stores the resulting Uri in
 * ZoeDispatcherActivity.scanResult and wakes one thread waiting on that object's monitor.
 */
package com.htc.zero.activity;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Set up a listener when scan complete
 */
final class ScanResultListener implements MediaScannerConnection.OnScanCompletedListener {

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // notify() is legal only while holding the monitor of scanResult, so the set and the
        // notify both sit inside this block.
        synchronized (ZoeDispatcherActivity.scanResult) {
            Log.d(ZoeDispatcherActivity.TAG, "scan finish!! " + path + ", " + uri);
            // A null uri is replaced by an empty Uri, so the value set here is never null.
            if (uri == null) {
                uri = new Uri.Builder().build();
            }
            ZoeDispatcherActivity.scanResult.set(uri);
            ZoeDispatcherActivity.scanResult.notify();
       }
   } //onScanCompleted
}
