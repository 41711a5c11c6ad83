package com.htc.studio.software.upload.htcstorage.exceptions;

/**
 * Application want to catch this exception. TODO: We may want to manage this
 * exception in one place, to decide how to recover from this exception and
 * update UI accordingly.
 */
public class GatewayException extends Exception {
    /**
     * This serial version is fixed so serialized instances stay compatible as long as the fields
     * do not change.
     */
    private static final long serialVersionUID = 3432487609961772271L;

    public GatewayException() {
        super();
    }

    public GatewayException(String message, Throwable cause) {
        super(message, cause);
    }

    public GatewayException(String detailMessage) {
        super(detailMessage);
    }

    public GatewayException(Throwable throwable) {
        super(throwable);
    }
}
