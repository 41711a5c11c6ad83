/*
 * Runs one download of the given collaborate event on an AsyncTask background thread through the
 * fragment's download manager, skipping it when the manager is null, and returns no result.
 */
package com.htc.zero.fragment;

import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.library.collaborate.CollaborateEvent;

class DownloadTask extends AsyncTask<Void, Void, Void> {
    
    ShareViewerLayoutFragment fragment;
    
    CollaborateEvent collaborateEvent;
    
    DownloadTask(
            ShareViewerLayoutFragment parent,
            CollaborateEvent collab) {
        this.fragment = parent;
        this.collaborateEvent = collab;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        Log.d(ShareViewerLayoutFragment.TAG, ": download async...");
        // The manager is read when the task runs, not when it is created, so its value at
        // execution time decides whether anything downloads.
        if (fragment.mDownloadManager != null) {
            fragment.mDownloadManager.download(collaborateEvent);
        }
        return null;
    }
}
