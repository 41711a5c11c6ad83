/*
 * Registration failure for an account availability problem; it adds nothing beyond the message and
 * an optional cause.
 */
package com.htc.lib1.cs.push.exception;

public class HtcAccountAvailabilityException extends RegistrationFailedException {

	private static final long serialVersionUID = 1L;

	public HtcAccountAvailabilityException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public HtcAccountAvailabilityException(String message) {
		super(message);
	}
}
