/*
 * Shows Google Play services' error dialog for an error code and finishes the hosting activity
 * when the dialog is dismissed. Both codes travel in the fragment's arguments.
 */
package com.htc.cs.pns.google;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Google Play services' own dialog for an error code (install, update, enable); closes the
 * activity when dismissed.
 */
public class ErrorDialogFragment extends DialogFragment {

    public static ErrorDialogFragment newInstance(int errorCode, int requestCode) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        // Arguments are restored when the framework re-creates the fragment, so onCreateDialog
        // still finds both codes.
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
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After the fragment is detached getActivity() returns null, so there is nothing to
        // finish.
        if (getActivity() != null) getActivity().finish();
    }
}
