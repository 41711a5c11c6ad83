package com.htc.videohighlights.fragment.export;

import android.content.DialogInterface;
import android.content.Intent;

class CancelExportFragment$1 implements DialogInterface.OnClickListener {
    final CancelExportFragment this$0;

    CancelExportFragment$1(CancelExportFragment cancelexportfragment) {
        this.this$0 = cancelexportfragment;
    }

    /**
     * Sends op 5 to ApiService by explicit class name within this package, then closes the prompt.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        intent.setAction("com.htc.zeroediting.service.ApiService");
        intent.setClassName(this.this$0.getActivity(), "com.htc.zeroediting.service.ApiService");
        intent.putExtra("op", 5);
        this.this$0.getActivity().startService(intent);
        // The field is cleared so that onPause does not dismiss the dialog a second time.
        this.this$0.mCancelExportAlertDialog.dismiss();
        this.this$0.mCancelExportAlertDialog = null;
        this.this$0.getActivity().finish();
    }
}
