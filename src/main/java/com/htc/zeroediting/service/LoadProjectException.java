/*
 * Checked exception whose constructors pass an optional message and cause through to Exception; it
 * declares no serialVersionUID.
 */
package com.htc.zeroediting.service;

public class LoadProjectException extends Exception {
	public LoadProjectException() {
		super();
	}

	public LoadProjectException(String message) {
		super(message);
	}

	public LoadProjectException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public LoadProjectException(Throwable throwable) {
		super(throwable);
	}
}
