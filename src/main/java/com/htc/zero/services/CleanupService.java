/*
 * Runs as a background worker that, when started with the cleanup action, empties the media
 * compressor's cache directory; intents with any other action are only logged.
 */
package com.htc.zero.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.upload.compression.MediaCompressor;

public class CleanupService extends IntentService {

    private static final String TAG = "[" + AppValues.TAG + "][" + CleanupService.class.getSimpleName() + "]";

    public CleanupService() {
        super(CleanupService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        // Comparing from the constant keeps a null action from throwing.
        if ("com.htc.zero.service.CLEANUP".equals(intent.getAction())) {
            MediaCompressor.clearCacheDir(CleanupService.this);
            Log.d(TAG, "Clear completed");
        }
        Log.d(TAG, "Service close.");
    }

}
