/*
 * Confirms leaving the share screen. Yes finishes the hosting activity, and Cancel simply closes
 * the prompt.
 */
package com.htc.zero.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zero.R;

/**
 * Asked when leaving the share composer: Yes drops the share and closes the screen.
 */
public class DiscardShareDialog extends DialogFragment {

    /**
     * Needs no arguments, because the prompt text is fixed.
     */
    public static DiscardShareDialog newInstance() {
        return new DiscardShareDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new HtcAlertDialog.Builder(getActivity())
                .setTitle(R.string.discard_share_title)
                .setMessage(R.string.discard_share_message)
                .setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing the activity closes the screen directly; nothing is saved or
                        // reported before it goes.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.va_cancel, null).create();
    }
}
