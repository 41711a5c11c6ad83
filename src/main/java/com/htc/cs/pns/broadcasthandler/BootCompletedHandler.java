package com.htc.cs.pns.broadcasthandler;

import com.htc.cs.pns.PnsPlatformSpecificAppComponents$ReceiverComp;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.comm.app.AppComponentSettingUtils;
import com.htc.cs.logging.Logger;
import com.htc.cs.pns.AlarmHelper;
import com.htc.cs.pns.PnsPlatformSpecificAppComponents;
import com.htc.cs.pns.RegistrationInfoHelper;

/**
 * This is the handler that is responsible for the android.intent.action.BOOT_COMPLETED event.
 */
public class BootCompletedHandler implements BroadcastHandler {

	private Logger mLogger = Logger.getLogger(this);

	private PnsPlatformSpecificAppComponents mComponents;

	/**
	 * Components are required because the unregistered branch of handle needs the boot receiver in
	 * order to disable it.
	 */
	public BootCompletedHandler(PnsPlatformSpecificAppComponents components) {
		if(components == null) {
			throw new IllegalArgumentException("'comps' is null.");
		}
		mComponents = components;
	}

	@Override
	public void handle(Context context, String action, Uri data, Bundle extras) {
		mLogger.debug(action);
		// Any action other than BOOT_COMPLETED is only logged.
		if(Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			RegistrationInfoHelper oHelper = RegistrationInfoHelper.get(context);
			// Boot completed. Check if the push client has been registered.
			if(oHelper.isRegistered()) {
				// The alarm record is cleared before the update service starts, and that service
				// sets up the next alarm.
				AlarmHelper.get(context).clearRecord(); // Clear the alarm record if has
				mLogger.informative("Launch update registration service to check if it needs to update registration and setup the next alarm.");
				context.startService(new Intent("com.htc.cs.pushclient.UPDATE").setPackage(context.getPackageName()));
			} else {
				// Push client is not registered. It shouldn't be enabled. Fix it.
				mLogger.warning("Push client is not registered but the receiver is enabled.");
				// Registration info is cleared and the boot receiver disabled, so later boots stop
				// reaching this handler.
				oHelper.clear();
				AppComponentSettingUtils.disable(context, mComponents.getReceiver(PnsPlatformSpecificAppComponents$ReceiverComp.BOOT_COMPLETED_RECEIVER));
			}
		}
	}
}
