/*
 * A progress dialog that only logs its start and stop under MainLoading's tag, so the loading
 * dialog's visibility can be traced in the log.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.util.Log;

import com.htc.lib1.cc.app.HtcProgressDialog;

final class MainLoadingDialog extends HtcProgressDialog {

	MainLoadingDialog(Context context) {
        super(context);
    }

	@Override
    public void onStart() {
    	super.onStart();
    	Log.d(MainLoading.LOG_TAG, "MainLoading.onStart()");
    }
    @Override
    public void onStop() {
    	super.onStop();
    	Log.d(MainLoading.LOG_TAG, "MainLoading.onStop()");
    }
}
