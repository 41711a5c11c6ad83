/*
 * Downloads a collaborate event off the main thread through the fragment's download manager, then,
 * back on the UI thread, re-enables the action bar buttons and starts preview playback. The
 * listener is optional: with one, the three-argument download call gets a null third argument;
 * without one, the event-only overload is used. onPostExecute runs only after the download call
 * has returned, so the buttons and preview follow it instead of racing it.
 */
package com.htc.zero.fragment;

import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.library.collaborate.CollaborateEvent;

class TriggerDownloadTask extends AsyncTask<Void, Void, Void> {
    final CollaborationViewerFragment fragment;
    final com.htc.zero.download.DownloadManager.DownloadListener downloadListener;
    final CollaborateEvent collaborateEvent;

    TriggerDownloadTask(CollaborationViewerFragment fragment, com.htc.zero.download.DownloadManager.DownloadListener downloadListener, CollaborateEvent collaborateEvent) {
        this.fragment = fragment;
        this.downloadListener = downloadListener;
        this.collaborateEvent = collaborateEvent;
    }

    @Override
    protected Void doInBackground(Void[] params) {
        Log.d(CollaborationViewerFragment.TAG, "[HtcZeroCol][CollaborationViewerActivity][triggerDownload]: download async...");
        if (this.downloadListener != null) {
            this.fragment.mDownloadMgr.download(this.collaborateEvent, this.downloadListener, null);
        } else {
            this.fragment.mDownloadMgr.download(this.collaborateEvent);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d(CollaborationViewerFragment.TAG, "[HtcZeroCol][CollaborationViewerActivity][triggerDownload]: onPostExecute...");
        this.fragment.setupActionBarButtonDisplay(true);
        this.fragment.startPreviewPlay();
    }
}
