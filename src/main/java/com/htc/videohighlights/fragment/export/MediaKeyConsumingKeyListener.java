/*
 * Key handler for the cancel-export dialog. It reports every key that
 * RemoteController.isMediaKeyCode accepts as consumed, so those keys get no further handling.
 * Other keys pass through.
 */
package com.htc.videohighlights.fragment.export;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.htc.videohighlights.fragment.remote.RemoteController;

class MediaKeyConsumingKeyListener implements DialogInterface.OnKeyListener {
    final CancelExportFragment this$0;

    MediaKeyConsumingKeyListener(CancelExportFragment cancelexportfragment) {
        this.this$0 = cancelexportfragment;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return RemoteController.isMediaKeyCode(keyCode);
    }
}
