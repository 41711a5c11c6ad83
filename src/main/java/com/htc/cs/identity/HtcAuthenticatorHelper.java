package com.htc.cs.identity;

import android.content.Context;

/**
 * The HTC Account helper (c) under the name its callers use.
 */
public class HtcAuthenticatorHelper extends c {

    public HtcAuthenticatorHelper(Context context) {
        super(context);
    }
}
