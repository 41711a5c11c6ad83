/*
 * Lists the profile picture sources from a string array resource and reports the chosen index to
 * the target fragment through onActivityResult. Dismissing without a choice reports a cancelled
 * result instead. Both paths go through sendResult, which does nothing when no target fragment is
 * set.
 */
package com.htc.zero.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zero.R;

/**
 * Asks where the new profile picture comes from: 0 gallery, 1 camera, 2 remove. The choice goes
 * to the target fragment as the "pictureSource" extra; cancelling reports RESULT_CANCELED.
 */
public class SelectProfilePictureDialog extends DialogFragment {

    public static SelectProfilePictureDialog newInstance() {
        return new SelectProfilePictureDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order of entries in this array decides which index means which source, so it must
        // match the 0/1/2 meaning the target expects.
        CharSequence[] items = getResources().getTextArray(R.array.select_profile_picture_items);
        return new HtcAlertDialog.Builder(getActivity())
                .setTitle(R.string.select_profile_picture_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position of the tapped entry. Tapping an entry dismisses
                        // the dialog without triggering onCancel, so only one result is sent.
                        sendResult(Activity.RESULT_OK, new Intent().putExtra("pictureSource", which));
                    }
                }).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult(Activity.RESULT_CANCELED, null);
    }

    private void sendResult(int resultCode, Intent data) {
        // The request code is whatever the caller passed to setTargetFragment; none is set in
        // newInstance.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
        }
    }
}
