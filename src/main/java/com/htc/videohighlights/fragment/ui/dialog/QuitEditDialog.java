/*
 * Asks whether to leave the edit page and discard changes; Discard goes to yesListener, Cancel to
 * noListener and a back-key cancel to onCancelListener. One dialog is kept in a static field so
 * dismiss can close it.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.videohighlights.fragment.remote.RemoteController;
import com.htc.zeroediting.R;

public class QuitEditDialog {
    private static String TAG = QuitEditDialog.class.getSimpleName();

    public static final String DONE_PRESSED = "done_pressed";

    private static HtcAlertDialog mQuitEditDialog = null;

    public static void show(Context context, DialogInterface.OnClickListener yesListener,
            DialogInterface.OnClickListener noListener, DialogInterface.OnCancelListener onCancelListener) {
        // Closes a dialog left from an earlier call before replacing it.
        dismiss();
        mQuitEditDialog = new HtcAlertDialog.Builder(context)
                .setTitle(
                        context.getResources().getString(R.string.exit_edit_page_alert_dialog_mr_2))
                .setMessage(
                        context.getResources().getString(R.string.exit_edit_page_alert_content_mr_2))
                .setOnCancelListener(onCancelListener)
                .setNegativeButton(context.getResources().getString(R.string.vh_comm_dialog_button_cancel),
                        noListener)
                .setPositiveButton(context.getResources().getString(R.string.vh_dialog_button_dscard),
                        yesListener)
                .setOnKeyListener(RemoteController.getMediaKeyListener())
                .create();

        // Touches outside are ignored; the back key still cancels since the dialog stays
        // cancelable, and media keys are swallowed.
        mQuitEditDialog.setCanceledOnTouchOutside(false);
        mQuitEditDialog.show();
        Log.d(TAG, "show " + TAG);
    }

    /**
     * A call with nothing open does nothing.
     */
    public static void dismiss() {
        if (mQuitEditDialog != null) {
            mQuitEditDialog.dismiss();
            mQuitEditDialog = null;
            Log.d(TAG, "dismiss " + TAG);
        }
    }
}
