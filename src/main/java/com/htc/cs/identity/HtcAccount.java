package com.htc.cs.identity;

import android.content.Context;

/**
 * The HTC Account helper (c) under the name its callers use.
 */
public class HtcAccount extends c {

    public HtcAccount(Context context) {
        super(context);
    }
}
