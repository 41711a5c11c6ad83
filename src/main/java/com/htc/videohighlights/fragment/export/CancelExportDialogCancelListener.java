/*
 * Runs when the cancel-export prompt is cancelled rather than answered. Outside touches can't do
 * this here. Like the no button, it leaves the export alone and closes both dialog and activity.
 */
package com.htc.videohighlights.fragment.export;

import android.content.DialogInterface;

class CancelExportDialogCancelListener implements DialogInterface.OnCancelListener {
    final CancelExportFragment this$0;

    CancelExportDialogCancelListener(CancelExportFragment cancelexportfragment) {
        this.this$0 = cancelexportfragment;
    }

    public void onCancel(DialogInterface dialogInterface) {
        this.this$0.mCancelExportAlertDialog.dismiss();
        this.this$0.mCancelExportAlertDialog = null;
        this.this$0.getActivity().finish();
    }
}
