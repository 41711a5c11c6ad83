/*
 * Callback half of a blocking media scan. MediaStoreHelper.scanFile holds scanLock while starting
 * the scan and then waits on it. This listener stores the scanned Uri in the shared Bundle and
 * notifies that lock.
 */
package com.htc.zeroediting.export;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Stores the scanned Uri and wakes up the thread waiting in {@link MediaStoreHelper#scanFile}.
 */
final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    ScanCompletedListener(Bundle bundle, Object scanlock) {
        scanResult = bundle;
        scanLock = scanlock;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d(MediaStoreHelper.TAG, "+++ onScanCompleted - path: " + path + "  uri: " + uri);
        // The Uri is stored before the notify so the woken thread finds it, and it is null when
        // the scan fails.
        scanResult.putParcelable("KEY_SCAN_RESULT_URI", uri);
        // Taking the lock blocks until the waiter has entered wait, so the notify cannot be lost.
        synchronized(scanLock) {
            scanLock.notify();
        }
        Log.d(MediaStoreHelper.TAG, "--- onScanCompleted");
    }

    final Bundle scanResult;
    final Object scanLock;
}
