/*
 * Checked exception, outside the model hierarchy, pairing a message with an integer error code
 * chosen by the thrower and read back through getErrorCode; the code's range is not checked.
 */
package com.htc.cs.identity.exception;

public class IdentityAuthenticatorInternalException extends Exception {

    private static final long serialVersionUID = 1L;

    private int mErrCode;

    public IdentityAuthenticatorInternalException(int errCode, String message) {
        super(message);
        mErrCode = errCode;
    }

    public IdentityAuthenticatorInternalException(int errCode, String message, Throwable cause) {
        super(message, cause);
        mErrCode = errCode;
    }

    public int getErrorCode() {
        return mErrCode;
    }

}
