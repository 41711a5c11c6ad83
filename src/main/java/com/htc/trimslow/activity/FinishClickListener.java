/*
 * Dialog button handler that finishes the owning editor activity whichever button was pressed,
 * since which is ignored.
 */
package com.htc.trimslow.activity;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

    final BaseVideoEditorActivity activity;

    FinishClickListener(BaseVideoEditorActivity context) {
        activity = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
