package com.htc.cs.identity;

import android.content.Context;

/**
 * The HTC Account helper (AccountHelper) under the name its callers use.
 */
public class IdentityAccountHelper extends AccountHelper {

    public IdentityAccountHelper(Context context) {
        super(context);
    }
}
