/*
 * Checked exception type built from a detail message, an underlying cause, or both, for callers to
 * declare and catch.
 */
package com.htc.lib1.cs;

public class InvalidRestObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidRestObjectException (String detailMessage) {
		super(detailMessage);
	}

	public InvalidRestObjectException (Throwable cause) {
		super(cause);
	}

	public InvalidRestObjectException (String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
