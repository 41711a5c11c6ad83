/*
 * Shows one confirm dialog asking whether to cancel an export, routing Yes, No and cancel to
 * caller-supplied listeners; the dialog is kept in a static field so dismiss can close it from
 * elsewhere.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.videohighlights.fragment.remote.RemoteController;
import com.htc.zeroediting.R;

public class CancelExportDialog {
    private static String TAG = CancelExportDialog.class.getSimpleName();
    /**
     * At most one dialog lives here at a time; null means none is open.
     */
    private static HtcAlertDialog mCancelExportAlertDialog = null;

    public static void show(Context context, DialogInterface.OnClickListener yesListener,
            DialogInterface.OnClickListener noListener, DialogInterface.OnCancelListener onCancelListener) {
        // Closes any dialog still open from an earlier call before the field is overwritten.
        dismiss();
        mCancelExportAlertDialog = new HtcAlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.export_dialog_export))
                .setMessage(context.getResources().getString(R.string.export_dialog_export_cancel))
                .setOnKeyListener(RemoteController.getMediaKeyListener())
                .setPositiveButton(context.getResources().getString(R.string.export_dialog_export_cancel_yes), yesListener)
                .setNegativeButton(context.getResources().getString(R.string.export_dialog_export_cancel_no), noListener)
                .setOnCancelListener(onCancelListener)
                .create();

        // Touches outside do nothing; the back key still cancels and reaches onCancelListener.
        mCancelExportAlertDialog.setCanceledOnTouchOutside(false);
        mCancelExportAlertDialog.show();
        Log.d(TAG, "show " + TAG);
    }
    
    /**
     * Calling it again when nothing is open does nothing.
     */
    public static void dismiss() {
        if (mCancelExportAlertDialog != null) {
            mCancelExportAlertDialog.dismiss();
            mCancelExportAlertDialog = null;
            Log.d(TAG, "dismiss " + TAG);
        }
    }
}
