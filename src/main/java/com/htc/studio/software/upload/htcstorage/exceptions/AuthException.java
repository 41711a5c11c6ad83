package com.htc.studio.software.upload.htcstorage.exceptions;

/**
 * Application want to catch this exception. TODO: We may want to manage this
 * exception in one place, to decide how to recover from this exception and
 * update UI accordingly.
 */
public class AuthException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances readable while the class shape stays the
	 * same.
	 */
	private static final long serialVersionUID = -4219182779048281582L;

	public AuthException() {
		super();
	}

	public AuthException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthException(String detailMessage) {
		super(detailMessage);
	}

	public AuthException(Throwable throwable) {
		super(throwable);
	}
}
