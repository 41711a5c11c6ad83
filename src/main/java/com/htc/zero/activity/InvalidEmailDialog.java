/*
 * Shows a one-button alert for a rejected email address. isSelf is set by the activity before
 * showing and kept across recreation; it picks either the own-address texts or the invalid-address
 * texts.
 */
package com.htc.zero.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zero.R;

/**
 * Pop-up invalid email notification dialog.
 */
@SuppressLint("ValidFragment")
public class InvalidEmailDialog extends DialogFragment {
	private
	final InviteFriends activity;

	public boolean isSelf = false;

	public InvalidEmailDialog() {
		this.activity = null;
	}

	public InvalidEmailDialog(InviteFriends activity) {
		this.activity = activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isSelf", isSelf);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // isSelf is restored before the builder reads it, so a recreated dialog shows the same
            // texts.
            isSelf = savedInstanceState.getBoolean("isSelf", isSelf);
        }
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(isSelf ? R.string.my_FMI_invite_self_title : R.string.my_FMI_invalid_email_title);
        builder.setMessage(isSelf ? R.string.my_FMI_invite_self_description : R.string.my_FMI_invalid_email_description);

        // Pressing OK only dismisses the dialog.
        builder.setPositiveButton(R.string.my_zero_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	// NOP
            }
		});

        return builder.create();
	}
}
