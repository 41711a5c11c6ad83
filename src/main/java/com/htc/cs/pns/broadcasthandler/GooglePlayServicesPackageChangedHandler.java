package com.htc.cs.pns.broadcasthandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.logging.Logger;
import com.htc.cs.pns.PnsPlatformSpecificResources;
import com.htc.cs.pns.google.GooglePlayServicesAvailabilityUtils;

/**
 * This is the handler that is responsible for the package_added/package_changed/package_replaced event.
 * Do recovery if Google Mobile Services is recoverable.
 */
public class GooglePlayServicesPackageChangedHandler implements BroadcastHandler {

	private Logger mLogger = Logger.getLogger(this);
	private PnsPlatformSpecificResources mResources;

	/**
	 * Resources are needed for the recovery check when Play Services is unavailable.
	 */
	public GooglePlayServicesPackageChangedHandler(PnsPlatformSpecificResources resources) {
		if(resources == null) {
			throw new IllegalArgumentException("'resources' is null.");
		}
		mResources = resources;
	}

	@Override
	public void handle(Context context, String action, Uri data, Bundle extras) {
		if(Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action) || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
			// The package name is the data URI's scheme-specific part, so
			// "package:com.google.android.gms" gives "com.google.android.gms". With no data it
			// stays null and nothing further happens.
			String packageName = null;
			if(data!= null) {
				packageName = data.getSchemeSpecificPart();
			}
			mLogger.debug(packageName, " is installed or changed.");
			// Package added or replaced. Check if it is affected.
			if("com.google.android.gms".equals(packageName)) {
				// Check Google Play Services availability.
				int iStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
				// Only SUCCESS clears the recover-error notification and retries registration. The
				// explicit package keeps the REGISTER intent within this app.
				if(iStatusCode == ConnectionResult.SUCCESS) {
					GooglePlayServicesAvailabilityUtils.cancelRecoverErrorNotification(context);
					// Google Play Services is available now. Do registration in case it failed earlier.
					Intent i = new Intent("com.htc.cs.pushclient.REGISTER");
					i.setPackage(context.getPackageName());
					context.startService(i);
				} else {
					// Google Play Services is not available. Redo recovery logic.
					boolean fRecoverable = GooglePlayServicesAvailabilityUtils.checkAvaibilityAndRecover(context, iStatusCode, mResources);
					// An unrecoverable status is only logged, and no registration is attempted.
					if(!fRecoverable) {
						mLogger.error("Google Play Services is not available and not recoverable.");
					}
				}
			}
		}
	}
}
