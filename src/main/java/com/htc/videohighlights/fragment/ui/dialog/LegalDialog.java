/*
 * Shows a non-cancelable dialog with a checkbox and OK and Cancel buttons, routing the buttons to
 * caller listeners; getCheckbox reports the box state, which stays readable after the dialog
 * closes.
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

public class LegalDialog {
    private static String TAG = LegalDialog.class.getSimpleName();

    private static VHAlertDialog mLegalDialog;
    /**
     * Only replaced by the next show, never cleared by dismiss.
     */
    private static VHCheckBox mCheckBox;

    public LegalDialog() {
    }

    public static void show(Context context, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        // Closes a dialog from an earlier call first, so only one stays open.
        dismiss();
        LayoutInflater layout = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = layout.inflate(R.layout.vh_dlg_legal, null);
        mCheckBox = (VHCheckBox) view.findViewById(R.id.dlg_chkbox);
        // Not cancelable, so back does nothing and only a button ends the dialog; media keys are
        // swallowed.
        mLegalDialog = new VHAlertDialog.Builder(context).setView(view)
                .setTitle(context.getString(R.string.more_share))
                .setCancelable(false).setPositiveButton(R.string.vh_comm_dialog_button_ok, positiveListener)
                .setNegativeButton(R.string.vh_comm_dialog_button_cancel, negativeListener)
                .setOnKeyListener(RemoteController.getMediaKeyListener())
                .create();
        // Lets the window lay out over the whole screen within the decor insets.
        mLegalDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        mLegalDialog.show();
        Log.d(TAG, "show " + TAG);
    }

    public static void dismiss() {
        if (mLegalDialog != null) {
            mLegalDialog.dismiss();
            mLegalDialog = null;
            Log.d(TAG, "dismiss " + TAG);
        }
    }

    public static boolean getCheckbox() {
        // False before the first show.
        return mCheckBox != null ? mCheckBox.isChecked() : false;
    }

}
