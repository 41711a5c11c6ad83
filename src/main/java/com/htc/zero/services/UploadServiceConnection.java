/*
 * Once the upload service is bound, hands its binder and the launching intent's extras to
 * ShareService.uploadFiles. Any exception from that call is only logged, and a disconnect is
 * logged without further action.
 */
package com.htc.zero.services;

import static com.htc.zero.services.ShareService.TAG;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class UploadServiceConnection implements ServiceConnection {
	final ShareService shareService;
	final Intent intent;
	
	UploadServiceConnection(ShareService shareService, final Intent intent) {
		this.shareService = shareService;
		this.intent = intent;
	}
	
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // Intent.getExtras returns null when the intent carries no extras, so uploadFiles may
            // receive a null bundle.
            shareService.uploadFiles(binder, intent.getExtras());
        } catch (Exception e) {
            Log.e(TAG, "[" + e.getClass().getSimpleName() + "]::" + e.getMessage(), e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "Disconnect from service " + name);
    }
}
