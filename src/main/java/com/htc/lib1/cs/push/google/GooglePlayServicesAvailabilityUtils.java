/*
 * Checks and classifies Google Play services status codes. isGooglePlayServicesAvailable asks the
 * services library for a code and turns a runtime failure into a code of its own. isAvaiable then
 * maps any code to one of the three Availability values for callers to act on.
 */
package com.htc.lib1.cs.push.google;

import android.content.Context;
import android.os.TransactionTooLargeException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.htc.lib1.cs.logging.HtcLogger;
import com.htc.lib1.cs.push.PushLoggerFactory;

public class GooglePlayServicesAvailabilityUtils {
	
	private static HtcLogger sLogger = new PushLoggerFactory(GooglePlayServicesAvailabilityUtils.class).create();
	
	public enum Availability{
		AVAILABLE,
		RECOVERABLE,
		UNRECOVERABLE
	}
	
	/**
	 * SUCCESS gives AVAILABLE, the two codes accepted by isRecoverable give RECOVERABLE, and every
	 * other code, such as SERVICE_MISSING, gives UNRECOVERABLE.
	 */
	public static Availability isAvaiable(int status) {
		sLogger.debug("status=", GooglePlayServicesUtil.getErrorString(status));
		
		if (ConnectionResult.SUCCESS == status) {
			return Availability.AVAILABLE;
		} else if (isRecoverable(status)) {
			return Availability.RECOVERABLE;
		} else {
			return Availability.UNRECOVERABLE;
		}
	}
	
	public static int isGooglePlayServicesAvailable(Context context) {
		int statusCode = ConnectionResult.SUCCESS;
		try {
			statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		} catch (RuntimeException e) {
			sLogger.warning(e);
			// A TransactionTooLargeException cause is counted as SUCCESS, so the services are
			// assumed present; any other runtime failure reports SERVICE_MISSING.
			if (e.getCause() instanceof TransactionTooLargeException) {
				statusCode = ConnectionResult.SUCCESS;
			} else {
				statusCode = ConnectionResult.SERVICE_MISSING;
			}
		}
		return statusCode;
	}
	
	// Only an update or re-enabling of the services is treated as recoverable.
	private static boolean isRecoverable(int connectionResultCode) {
		switch (connectionResultCode) {
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		case ConnectionResult.SERVICE_DISABLED:
			return true;
		}
		return false;
	}
}
