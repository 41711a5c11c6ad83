package com.htc.zero.gateway;

public abstract class FileGateway {

    private static FileGateway instance = null;
    private static FileGateway sGDriveInstance = null;

    public enum ErrorCode {
        /**
         * CODE_SUCCESS sits alongside the errors, so one value type covers every outcome.
         */
        ERR_CODE_GOOGLE_SERVER_TOKEN, ERR_CODE_OPERATION_FAILED, CODE_SUCCESS,
    }
}
