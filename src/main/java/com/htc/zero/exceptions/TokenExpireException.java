/*
 * Checked exception that adds nothing to Exception beyond its message and cause constructors.
 */
package com.htc.zero.exceptions;

public class TokenExpireException extends Exception {
	private static final long serialVersionUID = 9192349763783581515L;

	public TokenExpireException(String detailMessage) {
		super(detailMessage);
	}
	
	public TokenExpireException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
