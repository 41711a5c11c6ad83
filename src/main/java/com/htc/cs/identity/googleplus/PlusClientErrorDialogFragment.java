/*
 * Dialog fragment that keeps a Google Play services error code and request code in its arguments.
 * It rebuilds Play services' error dialog from them and, on cancel, passes its tag to the target
 * PlusClientFragment.
 */
package com.htc.cs.identity.googleplus;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Google Play services' dialog for a sign-in error the user can resolve; a cancel is told to the
 * PlusClientFragment that showed it.
 */
public class PlusClientErrorDialogFragment extends android.app.DialogFragment {

    /**
     * Both codes live in the arguments, so the dialog can be rebuilt after recreation. The target
     * fragment and tag are whatever the showing code sets.
     */
    public static PlusClientErrorDialogFragment create(int errorCode, int requestCode) {
        PlusClientErrorDialogFragment fragment = new PlusClientErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("errorCode", errorCode);
        args.putInt("requestCode", requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return GooglePlayServicesUtil.getErrorDialog(getArguments().getInt("errorCode"), getActivity(),
                getArguments().getInt("requestCode"));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Fragment target = getTargetFragment();
        // With any other target, or none, the cancel goes unreported. The tag tells the
        // PlusClientFragment which dialog was cancelled.
        if (target instanceof PlusClientFragment) {
            ((PlusClientFragment) target).onDialogCanceled(getTag());
        }
    }
}
