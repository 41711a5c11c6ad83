/*
 * Shows a horizontal export progress dialog from 0 to 100 with one Cancel button, kept in a static
 * field so setProgress and dismiss can reach it from anywhere. Show must come first; setProgress
 * before show or after dismiss does nothing. The second show overload swaps in the caller's own
 * key listener.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.videohighlights.fragment.remote.RemoteController;
import com.htc.zeroediting.R;

public class ExportProgressDialog {
    private static String TAG = ExportProgressDialog.class.getSimpleName();

    private static HtcProgressDialog mExportProgressDialog = null;

    public static void show(Context context, int first_progress,
            final DialogInterface.OnClickListener onClickListener) {
        dismiss();
        mExportProgressDialog = new HtcProgressDialog(context);
        mExportProgressDialog.setTitle(context.getResources().getString(R.string.export_dialog_export));
        mExportProgressDialog.setMessage(null);
        mExportProgressDialog.setIndeterminate(false);
        // Back does not close it; the only way out is the button or dismiss.
        mExportProgressDialog.setCancelable(false);
        // horizontal progress bar
        mExportProgressDialog.setProgressStyle(1);
        mExportProgressDialog.setMax(100);
        mExportProgressDialog.setCanceledOnTouchOutside(false);
        mExportProgressDialog.setProgressNumberFormat("");

        // The Cancel label sits on the positive slot, so onClickListener receives BUTTON_POSITIVE
        // when the user cancels.
        mExportProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getResources().getString(android.R.string.cancel), onClickListener);
        mExportProgressDialog.setOnKeyListener(RemoteController.getMediaKeyListener());
        mExportProgressDialog.show();

        // Starting value on the 0 to 100 scale, e.g. 40 fills the bar to 40 percent.
        mExportProgressDialog.setProgress(first_progress);
        Log.d(TAG, "show " + TAG);
    }

    /** As above, with the keys (back, media keys) going to keyListener. */
    public static void show(Context context, int first_progress,
            final DialogInterface.OnClickListener onClickListener, DialogInterface.OnKeyListener keyListener) {
        show(context, first_progress, onClickListener);
        // Replaces the media-key listener set above, so only keyListener now decides which keys
        // are consumed.
        mExportProgressDialog.setOnKeyListener(keyListener);
    }

    public static void dismiss() {
        if (mExportProgressDialog != null) {
            mExportProgressDialog.dismiss();
            mExportProgressDialog = null;
            Log.d(TAG, "dismiss " + TAG);
        }
    }

    public static void setProgress(int progress) {
        if (mExportProgressDialog != null) {
            mExportProgressDialog.setProgress(progress);
            Log.d(TAG, "update progress = " + progress);
        }
    }
}
