/*
 * Checked exception whose four constructors forward an optional message and cause unchanged to
 * Exception.
 */
package com.htc.zeroediting.service;

public class GenerationException extends Exception {
	private static final long serialVersionUID = -5210397458727311729L;

	public GenerationException() {
		super();
	}

	public GenerationException(String message) {
		super(message);
	}

	public GenerationException(Throwable throwable) {
		super(throwable);
	}

	public GenerationException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
