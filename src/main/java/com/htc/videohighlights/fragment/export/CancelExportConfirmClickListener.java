/*
 * Handles the yes answer on the cancel-export prompt: it asks for the export to be cancelled,
 * clears the fragment's dialog and finishes the host activity.
 */
package com.htc.videohighlights.fragment.export;

import android.content.DialogInterface;

import com.htc.zeroediting.export.ExportServiceGateway;

class CancelExportConfirmClickListener implements DialogInterface.OnClickListener {
    final CancelExportFragment this$0;

    CancelExportConfirmClickListener(CancelExportFragment cancelexportfragment) {
        this.this$0 = cancelexportfragment;
    }

    /**
     * Asks ExportService to cancel the current export, then closes the prompt.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        ExportServiceGateway.cancelExport(this.this$0.getActivity(), null);
        this.this$0.mCancelExportAlertDialog.dismiss();
        // Clearing the field before finish() lets the fragment's onPause see null and skip a
        // second dismiss of the same dialog.
        this.this$0.mCancelExportAlertDialog = null;
        this.this$0.getActivity().finish();
    }
}
