/*
 * Turns account broadcasts into requests to this app's push-client services: an added account
 * starts REGISTER, a removed account starts UNREGISTER, and a renewed auth token starts either a
 * REGISTER retry or an UPDATE, depending on whether an account exists and the client is
 * registered. Any other action is ignored. Each service intent is limited to the app's own package
 * before it is started.
 */
package com.htc.cs.pns.broadcasthandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.comm.account.HtcAccountHelper;
import com.htc.cs.logging.Logger;
import com.htc.cs.pns.RegistrationInfoHelper;

/**
 * Synchronize HTC Account status in ASO with status in PNS. 
 * If HTC Account in ASO has been removed, unregister client.
 * If HTC Account in ASO has been added/recovered, register client or update registration.  
 */
public class HtcAccountChangedHandler implements BroadcastHandler {

	private Logger mLogger = Logger.getLogger(this);

	public HtcAccountChangedHandler() {}

	@Override
	public void handle(Context context, String action, Uri data, Bundle extras) {
		// The LOCAL_ and plain forms of each identity action lead to the same outcome.
		if("com.htc.cs.identity.LOCAL_ADD_ACCOUNT_COMPLETED".equals(action) ||
				"com.htc.cs.identity.ADD_ACCOUNT_COMPLETED".equals(action)) {
			mLogger.informative("HTC Account has been added. Start PNS registration.");
			Intent intent = new Intent("com.htc.cs.pushclient.REGISTER");
			// setPackage makes the intent explicit to this app, so startService resolves only to
			// its own service.
			intent.setPackage(context.getPackageName());
			context.startService(intent);
		} else if("com.htc.cs.identity.LOCAL_REMOVE_ACCOUNT_COMPLETED".equals(action) ||
				"com.htc.cs.identity.REMOVE_ACCOUNT_COMPLETED".equals(action)) {
			mLogger.informative("HTC Account has been removed. Start PNS unregistration.");
			Intent intent = new Intent("com.htc.cs.pushclient.UNREGISTER");
			intent.setPackage(context.getPackageName());
			context.startService(intent);
		} else if("com.htc.cs.identity.LOCAL_AUTH_TOKEN_RENEWED".equals(action) ||
				"com.htc.cs.identity.AUTH_TOKEN_RENEWED".equals(action)) {
			mLogger.informative("HTC Account authtoken has been renewed.");
			HtcAccountHelper helper = new HtcAccountHelper(context);
			RegistrationInfoHelper regHelper = RegistrationInfoHelper.get(context);
			// A retry needs both an existing account and no registration. Otherwise, a registered
			// client gets an UPDATE whether or not an account exists. With no account and no
			// registration, nothing is started.
			if(helper.accountExists() && !regHelper.isRegistered()) {
				mLogger.informative("It seems previous registration was failed. Make a retry now.");
				Intent intent = new Intent("com.htc.cs.pushclient.REGISTER");
				intent.setPackage(context.getPackageName());
				context.startService(intent);
			} else if(regHelper.isRegistered()){
				// Account not removed. Just update registration right now.
				mLogger.informative("Launch update registration service to check if it needs to update registration.");
				context.startService(new Intent("com.htc.cs.pushclient.UPDATE").setPackage(context.getPackageName()));
			}
		}
	}
}
