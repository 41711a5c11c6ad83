/*
 * Model exception that carries the Intent a handler can launch, through getIntent, to have the
 * user sign in again. The constructor taking an AuthenticationFailedException copies the intent
 * from that cause and keeps the cause too; the other constructors store the given intent as is.
 */
package com.htc.cs.identity.exception;

import android.content.Intent;

import com.htc.cs.comm.account.AuthenticationFailedException;
import com.htc.cs.comm.workflow.ModelException;

public class ReSignInRequiredException extends ModelException {

    private static final long serialVersionUID = 1L;

    private Intent mIntent;

    public ReSignInRequiredException(Intent intent) {
        super("Re-signin required.");
        mIntent = intent;
    }

    public ReSignInRequiredException(Intent intent, Throwable cause) {
        super("Re-signin required.", cause);
        mIntent = intent;
    }

    public ReSignInRequiredException(AuthenticationFailedException cause) {
        super("Re-signin required.", cause);
        mIntent = cause.getIntent();
    }

    public Intent getIntent() {
        return mIntent;
    }

}
