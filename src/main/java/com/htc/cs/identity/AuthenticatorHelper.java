package com.htc.cs.identity;

import android.content.Context;

/**
 * The HTC Account helper (c) under the name its callers use.
 */
public class AuthenticatorHelper extends c {

    public AuthenticatorHelper(Context context) {
        super(context);
    }
}
