/*
 * Base unexpected-error type for a failed registration; both availability exceptions extend it, so
 * catching it covers them as well.
 */
package com.htc.lib1.cs.push.exception;

import com.htc.lib1.cs.workflow.UnexpectedException;

public class RegistrationFailedException extends UnexpectedException {

	private static final long serialVersionUID = 1L;

	public RegistrationFailedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public RegistrationFailedException(String message) {
		super(message);
	}
}
