/*
 * Builds a two-button confirmation whose message depends on a dialog type passed in the arguments
 * bundle. A Yes press is forwarded to the target fragment only when that fragment implements
 * OnDeleteConfirmListener. Callers pick the type with getDeleteDialogType and then create the
 * dialog through newInstance.
 */
package com.htc.zero.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zero.R;

/**
 * Confirms deleting a share. Type 1 also warns that the share's remixes go with it. Yes calls the
 * target fragment's onDeleteComfirmed.
 */
public class BatchDeleteShareDialog extends DialogFragment {

    public interface OnDeleteConfirmListener {
        void onDeleteComfirmed();
    }

    /**
     * 1 when the share has remixes besides itself, 0 otherwise.
     */
    public static int getDeleteDialogType(int remixCount) {
        // For example, a count of 1 gives 0 and a count of 2 gives 1. A count of 0 or a negative
        // count also gives 0.
        return remixCount > 1 ? 1 : 0;
    }

    public static BatchDeleteShareDialog newInstance(Fragment target, int reportType, int dialogType) {
        BatchDeleteShareDialog dialog = new BatchDeleteShareDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("REPORT_TYPE", reportType);
        bundle.putInt("DIALOG_TYPE", dialogType);
        dialog.setArguments(bundle);
        // The report type doubles as the target request code, so the target can read it through
        // getTargetRequestCode.
        dialog.setTargetFragment(target, reportType);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments exist only when newInstance created the dialog. Any other construction
        // leaves getArguments null here.
        int type = getArguments().getInt("DIALOG_TYPE");
        return new HtcAlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_share_title)
                .setMessage(type == 1 ? R.string.delete_share_with_remixes_message : R.string.delete_share_message)
                .setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // instanceof is false for a null target, so without a listening target Yes
                        // only dismisses the dialog.
                        if (getTargetFragment() instanceof OnDeleteConfirmListener) {
                            ((OnDeleteConfirmListener) getTargetFragment()).onDeleteComfirmed();
                        }
                    }
                })
                .setNegativeButton(R.string.va_cancel, null).create();
    }
}
