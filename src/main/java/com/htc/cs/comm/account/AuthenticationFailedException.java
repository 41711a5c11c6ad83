/*
 * Exception for a failed authentication that carries an Intent, which callers read back through
 * getIntent; both constructors use the same fixed message, one also keeping a cause.
 */
package com.htc.cs.comm.account;

import android.content.Intent;

public class AuthenticationFailedException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private Intent mIntent = null;
	
	public AuthenticationFailedException(Intent intent) {
		super("Authentication failed.");
		mIntent = intent;
	}
	
	public AuthenticationFailedException(Intent intent, Throwable throwable) {
		super("Authentication failed.", throwable);
		mIntent = intent;
	}
	
	public Intent getIntent() {
		return mIntent;
	}

}
