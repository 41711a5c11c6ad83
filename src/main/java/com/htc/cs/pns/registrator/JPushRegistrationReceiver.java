/*
 * Captures the JPush registration id that arrives by broadcast and hands it to a thread blocked in
 * getResult, using this object's monitor. The constructor registers the receiver at once,
 * onReceive stores the id and wakes waiters, and the owner must call unregisterReceiver when done.
 */
package com.htc.cs.pns.registrator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.htc.cs.logging.Logger;

@SuppressWarnings("deprecation")
class JPushRegistrationReceiver extends BroadcastReceiver {

	private Logger mLogger = Logger.getLogger(this);

	private Context mContext;
	
	private String mRegId;

	public JPushRegistrationReceiver(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("'context' is null.");
		}
		
		mContext = context;
		
		IntentFilter filter = new IntentFilter(JPushInterface.ACTION_REGISTRATION_ID);
		// The category limits delivery to registration broadcasts aimed at this app's package.
		filter.addCategory(mContext.getPackageName());
		context.registerReceiver(this, filter);
	}
	
	public void unregisterReceiver() {
		mContext.unregisterReceiver(this);
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		mLogger.verboseS(intent);
	
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			mRegId = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
			mLogger.debugS("Registration Id: ", mRegId);
			// Wakes a thread waiting in getResult, which holds the same monitor.
			notifyAll();
		}
	}
	
	/**
	 * Waits at most once and only while no id has arrived, so it returns null or empty on timeout
	 * or interrupt.
	 */
	public synchronized String getResult(long timeout) {
		if (TextUtils.isEmpty(mRegId)) {
			try {
				mLogger.debug("Waiting for JPush registration...");
				wait(timeout);
			} catch (InterruptedException e) {
				mLogger.warning(e);
			}
		}
		
		return mRegId;
	}

}
