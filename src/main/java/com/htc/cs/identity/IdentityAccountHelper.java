package com.htc.cs.identity;

import android.content.Context;

/**
 * The HTC Account helper (c) under the name its callers use.
 */
public class IdentityAccountHelper extends c {

    public IdentityAccountHelper(Context context) {
        super(context);
    }
}
