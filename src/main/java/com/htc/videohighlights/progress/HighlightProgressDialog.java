/*
 * A progress dialog type that keeps all of HtcProgressDialog's behaviour and only passes the
 * context through.
 */
package com.htc.videohighlights.progress;

import android.content.Context;

import com.htc.lib1.cc.app.HtcProgressDialog;

public class HighlightProgressDialog extends HtcProgressDialog {

    public HighlightProgressDialog(final Context context) {
        super(context);
    }

}
