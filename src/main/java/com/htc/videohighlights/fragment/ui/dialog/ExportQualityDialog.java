/*
 * Shows a list dialog of export quality choices; the index of the tapped row goes to
 * onClickListener, and a cancel goes to onCancelListener.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zeroediting.R;

public class ExportQualityDialog {
    private static String TAG = ExportQualityDialog.class.getSimpleName();
    private static HtcAlertDialog mExportQualityDialog = null;

    public static void show(final Context context, final DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener) {
        dismiss();
        // No media key listener is set here, so media keys keep their default handling.
        mExportQualityDialog = new HtcAlertDialog.Builder(context)
                .setTitle(R.string.export_quality_3)
                .setItems(R.array.vh_export_quality, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create();

        mExportQualityDialog.show();
        Log.d(TAG, "show " + TAG);
    }

    /**
     * Clears the static field; does nothing when no dialog is open.
     */
    public static void dismiss() {
        if (mExportQualityDialog != null) {
            mExportQualityDialog.dismiss();
            mExportQualityDialog = null;
            Log.d(TAG, "dismiss " + TAG);
        }
    }
}
