/*
 * Shows a confirm dialog with a checkbox before a 4K2K video export; OK and Cancel go to caller
 * listeners, and getCheckbox lets the caller read the box afterwards. The dialog and checkbox live
 * in static fields shared by all callers.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.htc.videohighlights.fragment.remote.RemoteController;
import com.htc.videohighlights.widget.VHAlertDialog;
import com.htc.videohighlights.widget.VHCheckBox;
import com.htc.zeroediting.R;

public class ExportConfirm4K2KVideoDialog {
    private static String TAG = ExportConfirm4K2KVideoDialog.class.getSimpleName();

    private static VHAlertDialog mDialog;
    /**
     * Not cleared by dismiss, so the last shown box stays readable after the dialog closes.
     */
    private static VHCheckBox mCheckBox;

    public ExportConfirm4K2KVideoDialog() {
    }

    public static void show(Context context, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        dismiss();
        LayoutInflater layout = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = layout.inflate(R.layout.vh_dlg_confirm_4k2k_video, null);
        mCheckBox = (VHCheckBox) view.findViewById(R.id.dlg_chkbox);
        // Not cancelable: back does not close it, so only OK or Cancel ends it, and media keys are
        // swallowed by the shared listener.
        mDialog = new VHAlertDialog.Builder(context).setView(view)
                .setTitle(context.getString(R.string.export_confirm_4k2k_title))
                .setCancelable(false).setPositiveButton(R.string.vh_comm_dialog_button_ok, positiveListener)
                .setNegativeButton(R.string.vh_comm_dialog_button_cancel, negativeListener)
                .setOnKeyListener(RemoteController.getMediaKeyListener())
                .create();
        // Lets the window be laid out over the full screen, within the decor insets.
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        mDialog.show();
        Log.d(TAG, "show " + TAG);
    }

    public static void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            Log.d(TAG, "dismiss " + TAG);
        }
    }

    public static boolean getCheckbox() {
        // False before the first show; afterwards the state of the most recent box.
        return mCheckBox != null ? mCheckBox.isChecked() : false;
    }

}
