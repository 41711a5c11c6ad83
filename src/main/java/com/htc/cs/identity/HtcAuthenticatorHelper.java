package com.htc.cs.identity;

import android.content.Context;

/**
 * The HTC Account helper (AccountHelper) under the name its callers use.
 */
public class HtcAuthenticatorHelper extends AccountHelper {

    public HtcAuthenticatorHelper(Context context) {
        super(context);
    }
}
