/*
 * Handles the no answer on the cancel-export prompt: the export keeps running, and the dialog is
 * dismissed and the host activity finished.
 */
package com.htc.videohighlights.fragment.export;

import android.content.DialogInterface;

class CancelExportDeclineClickListener implements DialogInterface.OnClickListener {
    final CancelExportFragment this$0;

    CancelExportDeclineClickListener(CancelExportFragment cancelexportfragment) {
        this.this$0 = cancelexportfragment;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        this.this$0.mCancelExportAlertDialog.dismiss();
        // Nulled before finish() so that CancelExportFragment.onPause finds no dialog left to
        // dismiss.
        this.this$0.mCancelExportAlertDialog = null;
        this.this$0.getActivity().finish();
    }
}
