/*
 * Registration failure that keeps the Google Play services status code that caused it; its message
 * is the library's error string for that code.
 */
package com.htc.lib1.cs.push.exception;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.htc.lib1.cs.push.google.GooglePlayServicesAvailabilityUtils;
import com.htc.lib1.cs.push.google.GooglePlayServicesAvailabilityUtils.Availability;

public class GooglePlayServicesAvailabilityException extends RegistrationFailedException {

	private static final long serialVersionUID = 1L;

	public GooglePlayServicesAvailabilityException(int status, Throwable cause) {
		super(GooglePlayServicesUtil.getErrorString(status), cause);
		this.mStatus = status;
	}
	
	public GooglePlayServicesAvailabilityException(int status) {
		super(GooglePlayServicesUtil.getErrorString(status));
		this.mStatus = status;
	}
	
	public int getStatus() {
		return this.mStatus;
	}
	
	/**
	 * Maps the stored code through isAvaiable, so SUCCESS yields AVAILABLE and SERVICE_DISABLED
	 * yields RECOVERABLE.
	 */
	public Availability getAvailability() {
		return GooglePlayServicesAvailabilityUtils.isAvaiable(this.mStatus);
	}
	
	private int mStatus;
}
