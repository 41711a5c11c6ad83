/*
 * Unexpected-error type for a failed unregistration, holding a message and an optional cause; it
 * does not extend RegistrationFailedException.
 */
package com.htc.lib1.cs.push.exception;

import com.htc.lib1.cs.workflow.UnexpectedException;

public class UnregistrationFailedException extends UnexpectedException {

	private static final long serialVersionUID = 1L;

	public UnregistrationFailedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public UnregistrationFailedException(String message) {
		super(message);
	}
}
