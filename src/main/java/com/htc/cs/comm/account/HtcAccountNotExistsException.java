package com.htc.cs.comm.account;

import android.accounts.AccountsException;

/**
 * No HTC Account is stored on the device.
 */
public class HtcAccountNotExistsException extends AccountsException {

    private static final long serialVersionUID = 1L;

    public HtcAccountNotExistsException() {
        super("HTC Account does not exist.");
    }
}
