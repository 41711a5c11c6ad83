package com.htc.cs.identity;

import android.content.Context;

/**
 * The HTC Account helper (c) under the name its callers use.
 */
public class AccountHelper extends c {

    public AccountHelper(Context context) {
        super(context);
    }
}
