/*
 * Unexpected-error type for a failed update of an existing registration; it is separate from
 * RegistrationFailedException, so a catch of that type does not catch it.
 */
package com.htc.lib1.cs.push.exception;

import com.htc.lib1.cs.workflow.UnexpectedException;

public class UpdateRegistrationFailedException extends UnexpectedException {

	private static final long serialVersionUID = 1L;

	public UpdateRegistrationFailedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public UpdateRegistrationFailedException(String message) {
		super(message);
	}
}
