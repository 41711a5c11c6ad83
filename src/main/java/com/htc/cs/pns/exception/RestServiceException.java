package com.htc.cs.pns.exception;

import com.htc.cs.comm.httpclient.HttpException;

/**
 * The PNS server refused a request with one of its error codes.
 */
public class RestServiceException extends HttpException {

    private static final long serialVersionUID = 1L;

    private ServiceErrorCode mErrorCode;

    public RestServiceException(int statusCode, ServiceErrorCode errorCode, String message) {
        super(statusCode, message);
        mErrorCode = errorCode;
    }

    public ServiceErrorCode getErrorCode() {
        return mErrorCode;
    }

    /** The access token was refused. */
    public static class InvalidAuthKeyException extends RestServiceException {

        private static final long serialVersionUID = 1L;

        public InvalidAuthKeyException(int statusCode, String message) {
            super(statusCode, ServiceErrorCode.InvalidAuthKey, message);
        }
    }

    /** The registration to update is unknown to the server. */
    public static class TargetNotFoundException extends RestServiceException {

        private static final long serialVersionUID = 1L;

        public TargetNotFoundException(int statusCode, String message) {
            super(statusCode, ServiceErrorCode.TargetNotFound, message);
        }
    }
}
