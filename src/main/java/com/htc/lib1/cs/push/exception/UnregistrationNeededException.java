/*
 * Model-level exception signalling that an unregistration must be carried out, built like
 * ReRegistrationNeeddedException from a message and an optional cause.
 */
package com.htc.lib1.cs.push.exception;

import com.htc.lib1.cs.workflow.ModelException;

public class UnregistrationNeededException extends ModelException {

	private static final long serialVersionUID = 1L;

	public UnregistrationNeededException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public UnregistrationNeededException(String message) {
		super(message);
	}
}
