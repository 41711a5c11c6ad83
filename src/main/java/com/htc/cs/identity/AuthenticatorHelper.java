package com.htc.cs.identity;

import android.content.Context;

/**
 * The HTC Account helper (AccountHelper) under the name its callers use.
 */
public class AuthenticatorHelper extends AccountHelper {

    public AuthenticatorHelper(Context context) {
        super(context);
    }
}
