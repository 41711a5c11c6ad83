/*
 * Runs ShareService.postToDestinations for one share ID on an AsyncTask background thread, so the
 * post does not block the caller's thread; any Integer arguments passed to execute are ignored.
 */
package com.htc.zero.services;

import static com.htc.zero.services.ShareService.TAG;

import android.os.AsyncTask;
import android.util.Log;

class DelayPostTask extends AsyncTask<Integer, Void, Void> {
	final ShareService shareService;
    final String shareId;
    
    DelayPostTask(ShareService shareService, String shareId) {
    	this.shareService = shareService;
    	this.shareId=  shareId;
    }
    
    @Override
    protected Void doInBackground(Integer... arg0) {
        Log.d(TAG, "Delay Post for share ID = " + shareId);
        // Here post to server
        shareService.postToDestinations(shareId);
        return null;
    }
}
