/*
 * Thin subclass of HtcProgressDialog whose constructors only pass the context, and optionally a
 * theme id, on to the parent.
 */
package com.htc.videohighlights.app;

import android.content.Context;

import com.htc.lib1.cc.app.HtcProgressDialog;

public class VHProgressDialog extends HtcProgressDialog {
    public VHProgressDialog(Context context) {
        super(context);
    }

    public VHProgressDialog(Context context, int theme) {
        super(context, theme);
    }

}
