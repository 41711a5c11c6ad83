// Stand-in for the HTC Common Control SDK: HtcProgressDialog, the themed ProgressDialog.
package com.htc.lib1.cc.app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Subclasses ProgressDialog; show builds one from the given title, message and flags, then
 * displays it.
 */
public class HtcProgressDialog extends ProgressDialog {

    public HtcProgressDialog(Context context) {
        super(context);
    }

    public HtcProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static HtcProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        HtcProgressDialog dialog = new HtcProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
