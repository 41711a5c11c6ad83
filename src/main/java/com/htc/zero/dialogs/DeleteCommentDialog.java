/*
 * Shows a Yes/Cancel prompt about deleting one comment. On Yes it passes the comment key from its
 * arguments to the target fragment, if that fragment implements OnDeleteCommentConfirmListener.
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
 * Confirms deleting one comment; Yes hands its key to the target fragment.
 */
public class DeleteCommentDialog extends DialogFragment {

    public interface OnDeleteCommentConfirmListener {
        void onDeleteCommentComfirmed(String id);
    }

    public static DeleteCommentDialog newInstance(Fragment target, String commentKey) {
        DeleteCommentDialog dialog = new DeleteCommentDialog();
        Bundle bundle = new Bundle();
        bundle.putString("COMMENT_KEY", commentKey);
        dialog.setArguments(bundle);
        // The request code is fixed at 0, because the result travels through the listener
        // interface and not through onActivityResult.
        dialog.setTargetFragment(target, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The key is read from the arguments when the dialog is built, so it is still there when
        // the framework recreates the fragment. The final local is captured by the click listener.
        final String key = getArguments().getString("COMMENT_KEY");
        return new HtcAlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_comment_title)
                .setMessage(R.string.delete_comment_message)
                .setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A missing target, or one that does not implement the interface, makes
                        // Yes act like a plain dismiss.
                        if (getTargetFragment() instanceof OnDeleteCommentConfirmListener) {
                            ((OnDeleteCommentConfirmListener) getTargetFragment()).onDeleteCommentComfirmed(key);
                        }
                    }
                })
                .setNegativeButton(R.string.va_cancel, null).create();
    }
}
