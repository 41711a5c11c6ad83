/*
 * Integer service result codes: 0 for a canceled operation, 200 for success, 600 for an invalid
 * auth token.
 */
package com.htc.studio.software.upload.htcstorage;

/**
 * Service error codes definition.
 *
 */
public class ServiceErrorCode {
    public static final int OPERATION_CANCELED = 0;
    public static final int SUCCESS = 200;
    public static final int INVALID_AUTH_TOKEN = 600;
}
