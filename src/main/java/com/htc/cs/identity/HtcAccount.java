package com.htc.cs.identity;

import android.content.Context;

/**
 * The HTC Account helper (AccountHelper) under the name its callers use.
 */
public class HtcAccount extends AccountHelper {

    public HtcAccount(Context context) {
        super(context);
    }
}
