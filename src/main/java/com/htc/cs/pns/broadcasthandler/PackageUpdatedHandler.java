/*
 * When a FOTA install completes or this app's package is replaced, a registered client is sent a
 * forced registration UPDATE. Unregistered clients and any other action get no request.
 */
package com.htc.cs.pns.broadcasthandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.logging.Logger;
import com.htc.cs.pns.RegistrationInfoHelper;

/**
 * This is the handler that is responsible for the package updated events.
 * (com.htc.checkin.FOTA_INSTALL_COMPLETE and android.intent.action.MY_PACKAGE_REPLACED)
 */
public class PackageUpdatedHandler implements BroadcastHandler {

	private Logger mLogger = Logger.getLogger(this);

	public PackageUpdatedHandler() {}

	@Override
	public void handle(Context context, String action, Uri data, Bundle extras) {
		mLogger.debug(action);
		// ASO version is updated. Update server registration.
		boolean fFotaUpdated = "com.htc.checkin.FOTA_INSTALL_COMPLETE".equals(action);
		if(fFotaUpdated || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
			if(RegistrationInfoHelper.get(context).isRegistered()) {
				mLogger.informative("Update registration as package updated.");
				Intent i = new Intent("com.htc.cs.pushclient.UPDATE");
				i.setPackage(context.getPackageName());
				// Unlike the UPDATE started on boot or token renewal, this request carries
				// FORCE_UPDATE set to true.
				i.putExtra("com.htc.cs.pushclient.FORCE_UPDATE", true);
				context.startService(i);
			}
		}
	}
}
