/*
 * Handles a broadcast by logging its "message" extra and starting a GetServerUriAsyncTask to
 * refresh the stored server base URI.
 */
package com.htc.zero.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.zero.app.AppValues;

public class AppUpdateReceiver extends BroadcastReceiver {
	static final String TAG = "[" + AppValues.TAG + "][" + AppUpdateReceiver.class.getSimpleName() + "]";
	Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Set before execute, since the task reads the context from this field.
		mContext = context;
		String tickerText = intent.getStringExtra("message");
		Log.d(TAG, "onReceive:: " + tickerText);
		new GetServerUriAsyncTask(this).execute();
	}
}
