/*
 * Checked exception through which fetch reports provisioning failures, keeping the cause when one
 * is given.
 */
package com.htc.cs.comm.nanodm;

public class ProvisioningFailedException extends Exception {
    private static final long serialVersionUID = 1;

    public ProvisioningFailedException(String message) {
        super(message);
    }

    public ProvisioningFailedException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
