/*
 * Model exception for an expired grace period that keeps the DeviceToken involved, so a handler
 * can still read it through getToken; the message is fixed and the token is stored as given.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.ModelException;
import com.htc.cs.identity.DeviceToken;

public class GracePeriodExpiredException extends ModelException {

    private static final long serialVersionUID = 1L;

    private DeviceToken mToken;

    public GracePeriodExpiredException(DeviceToken token) {
        super ("Grace period expired.");
        mToken = token;
    }

    public GracePeriodExpiredException(DeviceToken token, Throwable cause) {
        super("Grace period expired.", cause);
        mToken = token;
    }

    public DeviceToken getToken() {
        return mToken;
    }


}
