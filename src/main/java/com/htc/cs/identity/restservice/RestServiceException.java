package com.htc.cs.identity.restservice;

import com.htc.cs.comm.httpclient.HttpException;

/**
 * The identity service refused a request with one of its error codes.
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

    /**
     * The account lives in another data center; its address comes as the error message.
     */
    public static class WrongDataCenterException extends RestServiceException {

        private static final long serialVersionUID = 1L;

        public WrongDataCenterException(int statusCode, String dataCenterAddress) {
            super(statusCode, ServiceErrorCode.WrongDataCenter, dataCenterAddress);
        }

        public String getDataCenterAddress() {
            return getMessage();
        }
    }
}
