/*
 * Shows a thank-you alert after an abuse report and, when it is cancelled, acts according to the
 * report type. The type comes in through the constructor or newInstance. onSaveInstanceState
 * writes it to the saved-state bundle and onCreateDialog reads it back, so a recreated fragment
 * keeps it. The OK button cancels the dialog, which leads into onCancel. onCancel uses the
 * activity captured in onCreateDialog, so the dialog must have been created before cancellation
 * does anything.
 */
package com.htc.zero.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog.Builder;
import com.htc.zero.R;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.helper.FragmentHelper;
import com.htc.zero.fragment.helper.FragmentHelper.FragmentTag;
import com.htc.zero.utils.FragmentHelperUtils;

/**
 * Confirm report abuse dialog class
 */
public class ConfirmReportDialog extends DialogFragment {

    private static final String TAG = "[" + AppValues.TAG + "][" + ConfirmReportDialog.class.getSimpleName() + "]";

    /**
     * Values match ReportAbuseDialog's report types. 0 is also the field default, so the
     * no-argument constructor takes the clip path unless a saved type is restored.
     */
    private final int REPORT_TYPE_CLIP = 0;

    private final int REPORT_TYPE_REMIX = 1;

    /**
     * Bundle key shared by onSaveInstanceState and onCreateDialog; both must use this same string.
     */
    private final String STR_REPORT_TYPE = "REPORT_TYPE";

    Activity mActivity = null;

    /**
     * Report type that selects the onCancel branch: 1 opens the new home page, 0 takes the clip
     * path.
     */
    private int mReportType = 0;

    public ConfirmReportDialog() {
        super();
    }

    public ConfirmReportDialog(int report_type) {
        super();
        mReportType = report_type;
    }

    public static ConfirmReportDialog newInstance(int reportType) {
        return new ConfirmReportDialog(reportType);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated dialog comes back through the no-argument constructor; restore its type.
        if (savedInstanceState != null) {
            // Falls back to the current field value when the key is absent, for example 0 after
            // the no-argument constructor.
            mReportType = savedInstanceState.getInt(STR_REPORT_TYPE, mReportType);
        }
        // Kept in a field because onCancel needs the activity later.
        mActivity = getActivity();
        Builder builder = new Builder(mActivity)
                .setTitle(R.string.report_abuse_thx_title)
                .setMessage(R.string.report_abuse_thx_description)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            // cancel rather than dismiss, so that the fragment's onCancel runs and
                            // performs the navigation.
                            dialog.cancel();
                        }
                    }
                });
        HtcAlertDialog alertDialog = builder.create();
        // Outside taps do not cancel, so the user has to act to trigger onCancel.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Remix returns to the new home page and clip passes the activity to
     * FragmentHelperUtils.getFragmentHelper. Any other type does nothing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mReportType == REPORT_TYPE_REMIX) {
            if (mActivity != null && mActivity instanceof ZeroMainActivity) {
                FragmentHelper helper = ((ZeroMainActivity) mActivity).getFragmentHelper();
                if (helper != null) {
                    helper.startFragment(FragmentTag.NewHomePage);
                } else {
                    Log.d(TAG, "FragmentHelper = null");
                }
            } else {
                Log.d(TAG, "mActivity is null or is not ZeroMainActivity: " + mActivity);
            }
        } else if (mReportType == REPORT_TYPE_CLIP) {
            if (mActivity != null) {
                FragmentHelperUtils.getFragmentHelper(mActivity);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Without this, a recreated instance would fall back to the clip type of 0.
        outState.putInt(STR_REPORT_TYPE, mReportType);
        super.onSaveInstanceState(outState);
    }
}
