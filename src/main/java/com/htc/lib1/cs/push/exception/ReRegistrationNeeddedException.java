/*
 * Model-level exception signalling that registration has to be performed again; unlike the failure
 * types it extends ModelException rather than UnexpectedException.
 */
package com.htc.lib1.cs.push.exception;

import com.htc.lib1.cs.workflow.ModelException;

public class ReRegistrationNeeddedException extends ModelException {

	private static final long serialVersionUID = 1L;

	public ReRegistrationNeeddedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ReRegistrationNeeddedException(String message) {
		super(message);
	}
}
