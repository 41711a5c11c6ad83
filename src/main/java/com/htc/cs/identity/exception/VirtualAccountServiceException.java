/*
 * HTTP exception for the virtual-account service that maps its status code to a short description
 * at construction and shows it in toString as the simple class name plus that text. Example: code
 * 451 gives "VirtualAccountServiceException: invalid token"; any code outside 450 to 453 gives
 * "unknown error".
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.httpclient.HttpException;

public class VirtualAccountServiceException extends HttpException {

    private static final long serialVersionUID = 1L;

    public enum ErrorCode {
        INVALID_TOKEN_TYPE  (450),
        INVALID_TOKEN       (451),
        SERVER_INTERNAL_ERROR(452),
        TOKEN_AUTH_FAILED   (453);

        private int mValue;
        private ErrorCode(int value) { mValue = value; } 
        
        public int getValue() {
            return mValue;
        }
    }

    /**
     * Set only by extractMessageFromCode and read only by toString; getMessage still returns
     * whatever the parent holds.
     */
    private String mMessage;

    public VirtualAccountServiceException(int statusCode) {
        super(statusCode);
        extractMessageFromCode(statusCode);
    }

    public VirtualAccountServiceException(int statusCode, Throwable cause) {
        // The cause must be non-null, because its message is read here to become this exception's
        // message.
        super(statusCode, cause.getMessage(), cause);
        extractMessageFromCode(statusCode);
    }

    private void extractMessageFromCode(int code) {

        if (code == ErrorCode.INVALID_TOKEN_TYPE.getValue()) {
            mMessage = "invalid token type";
        } else if (code == ErrorCode.INVALID_TOKEN.getValue()) {
            mMessage = "invalid token";
        } else if (code == ErrorCode.SERVER_INTERNAL_ERROR.getValue()) {
            mMessage = "server internal error";
        } else if (code == ErrorCode.TOKEN_AUTH_FAILED.getValue()) {
            mMessage = "token auth failed";
        } else {
            mMessage = "unknown error";
        }

    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + mMessage;
    }
}
