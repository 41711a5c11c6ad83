/*
 * Relays package-change broadcasts to the BaseApplication that registered it: every intent is
 * logged, and when the intent's data string equals the application's package name, the component
 * table is logged again.
 */
package com.htc.cs.comm.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageChangeReceiver extends BroadcastReceiver {
	final BaseApplication application;
	
	PackageChangeReceiver(BaseApplication application) {
		super();
		this.application = application;
	}
	
	/*
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		application.mLogger.informative(intent);
		
		if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
			if (application.getPackageName().equals(intent.getData().toString()))
				application.logComponentInfo();
		}
	}
}
