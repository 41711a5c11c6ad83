/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception.
 */
package com.htc.zeroediting.service;

public class AbortGenerationException extends Exception {
	/**
	 * GenerationException uses this same serialVersionUID value.
	 */
	private static final long serialVersionUID = -5210397458727311729L;

	public AbortGenerationException() {
		super();
	}

	public AbortGenerationException(String message) {
		super(message);
	}

	public AbortGenerationException(Throwable throwable) {
		super(throwable);
	}

	public AbortGenerationException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
