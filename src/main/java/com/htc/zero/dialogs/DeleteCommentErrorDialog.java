/*
 * Shows an OK-only notice that deleting a comment failed. It reuses the delete-comment title, and
 * OK closes it without calling anything back.
 */
package com.htc.zero.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zero.R;

/**
 * Tells that a comment could not be deleted.
 */
public class DeleteCommentErrorDialog extends DialogFragment {

    public static DeleteCommentErrorDialog newInstance(Fragment target) {
        DeleteCommentErrorDialog dialog = new DeleteCommentErrorDialog();
        dialog.setTargetFragment(target, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The single button has a null listener, so pressing OK only dismisses the dialog.
        return new HtcAlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_comment_title)
                .setMessage(R.string.delete_comment_failed_message)
                .setPositiveButton(R.string.va_ok, null).create();
    }
}
