package com.htc.zero.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;

/**
 * The app's fixed prompts, chosen by id: 0 no network, 1 network not available (OK opens the
 * network settings), 2 friend upload failed (OK retries), 3 no friends found, 4 collaboration gone
 * (OK goes back), 5 clip limit, 6 version upgrade (OK opens the store page of the package in the
 * extra), 7 account banned. OK reports RESULT_OK to the target fragment, if one is set.
 */
public class GeneralDialogFragment extends DialogFragment {

    static final String TAG = "[" + AppValues.TAG + "][GeneralDialogFragment]";

    private static final int[] TITLES = {
            R.string.general_dialog_no_network_title, R.string.general_dialog_no_network_title,
            R.string.general_dialog_upload_address_fail_title, R.string.general_dialog_no_friends_title,
            R.string.general_dialog_no_collaboration_title, R.string.general_dialog_clips_limit_title,
            R.string.general_dialog_version_upgrade_title, R.string.general_dialog_account_banned_title };

    private static final int[] MESSAGES = {
            R.string.general_dialog_no_network_message, R.string.general_dialog_network_settings_message,
            R.string.general_dialog_upload_address_fail_message, R.string.general_dialog_no_friends_message,
            R.string.general_dialog_no_collaboration_message, R.string.general_dialog_clips_limit_message,
            R.string.general_dialog_version_upgrade_message, R.string.general_dialog_account_banned_message };

    public static GeneralDialogFragment newInstance(int id) {
        return newInstance(id, null);
    }

    /**
     * The extra is the package name for id 6 and replaces the message for the others.
     */
    public static GeneralDialogFragment newInstance(int id, String extra) {
        GeneralDialogFragment f = new GeneralDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("DIALOG_ID", id);
        bundle.putString("DIALOG_EXTRA", extra);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int id = getArguments().getInt("DIALOG_ID");
        final String extra = getArguments().getString("DIALOG_EXTRA");
        int index = (id >= 0 && id < TITLES.length) ? id : 0;
        String message = (extra != null && id != 6 && id != 7) ? extra : getString(MESSAGES[index]);

        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity())
                .setTitle(getString(TITLES[index]))
                .setMessage(message)
                .setPositiveButton(getString(R.string.va_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (id == 6 && extra != null) {
                            openStorePage(extra);
                        }
                        Fragment target = getTargetFragment();
                        if (target != null) {
                            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        }
                    }
                });
        // Only the prompts that offer an action can be declined.
        if (id == 1 || id == 2 || id == 6) {
            builder.setNegativeButton(getString(R.string.va_cancel), null);
        }
        return builder.create();
    }

    private void openStorePage(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no store app", e);
        }
    }
}
