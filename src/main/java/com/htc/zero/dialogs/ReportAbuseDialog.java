/*
 * Lets the user pick an abuse category for a clip or remix, submits the report through the abuse
 * gateway, then shows ConfirmReportDialog. The report type and the owner, collaborator and item
 * ids come from the constructor, and the category comes from the single-choice list.
 * onSaveInstanceState saves all five values and onCreateDialog restores them, so recreation keeps
 * the selection. The Report button starts disabled until a category is chosen. Its listener builds
 * clip or remix info from the fields, sends it with a listener that maps server message types to
 * dialogs, then opens the confirmation with the same report type.
 */
package com.htc.zero.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog.Builder;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.gateway.AbuseGateway;
import com.htc.zero.gateway.AbuseGateway.Category;
import com.htc.zero.gateway.AbuseReportListener;
import com.htc.zero.gateway.Gateways;
import com.htc.zero.utils.CommonUtils;

public class ReportAbuseDialog extends DialogFragment {

    static final String TAG = "[" + AppValues.TAG + "][" + ReportAbuseDialog.class.getSimpleName() + "]";

    private final int REPORT_TYPE_CLIP = 0;

    private final int REPORT_TYPE_REMIX = 1;

    /**
     * 0 for clip and 1 for remix; picks which gateway info builder runs and is passed on to
     * ConfirmReportDialog.
     */
    protected int mReportType;

    /**
     * Owner, collaborator and item ids are handed unchanged to the gateway's info builders.
     */
    protected String mReportItemOwnerId = null;

    protected String mReportItemCollaborateId = null;

    protected String mReportItemId = null;

    /*
     * Selected category index, default value: -1 (nothing selected)
     */
    protected int mReportAbuseItemCategory = -1;

    /**
     * Save and restore must use these same key strings.
     */
    private final String STR_REPORT_TYPE = "REPORT_TYPE";

    private final String STR_REPORT_ITEM_OWNER_ID = "REPORT_ITEM_OWNER_ID";

    private final String STR_REPORT_ITEM_COLLABORATE_ID = "REPORT_ITEM_COLLABORATE_ID";

    private final String STR_REPORT_ITEM_ID = "REPORT_ITEM_ID";

    private final String STR_REPORT_ITEM_CATEGORY = "REPORT_ITEM_CATEGORY";

    /**
     * Set in onCreateDialog; the server-message listener and the confirmation dialog both use it.
     */
    Activity mActivity = null;

    public ReportAbuseDialog() {
        super();
    }

    public ReportAbuseDialog(int reportType, String owner, String collaborate, String reportItemId) {
        super();
        mReportType = reportType;
        mReportItemOwnerId = owner;
        mReportItemCollaborateId = collaborate;
        mReportItemId = reportItemId;
    }

    public static ReportAbuseDialog newInstance(int reportType, String owner, String collaborate, String reportItemId) {
        return new ReportAbuseDialog(reportType, owner, collaborate, reportItemId);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restore the saved state when the dialog is recreated
        if (savedInstanceState != null) {
            // Each getter falls back to the current field value when its key is missing.
            mReportType = savedInstanceState.getInt(STR_REPORT_TYPE, mReportType);
            mReportItemOwnerId = savedInstanceState.getString(STR_REPORT_ITEM_OWNER_ID, mReportItemOwnerId);
            mReportItemCollaborateId = savedInstanceState.getString(STR_REPORT_ITEM_COLLABORATE_ID, mReportItemCollaborateId);
            mReportItemId = savedInstanceState.getString(STR_REPORT_ITEM_ID, mReportItemId);
            // Restoring the category before the list is built keeps the checked row and the
            // enabled Report button after recreation.
            mReportAbuseItemCategory = savedInstanceState.getInt(STR_REPORT_ITEM_CATEGORY, mReportAbuseItemCategory);
        }

        mActivity = getActivity();
        Builder builder = new Builder(mActivity);
        // The current category is passed as the checked position, so -1 starts with no row
        // checked.
        builder.setTitle(R.string.web_report_abuse)
               .setSingleChoiceItems(R.array.report_abuse_category, mReportAbuseItemCategory,
               new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog == null) {
                            Log.e(TAG, "Dialog is null!");
                        } else if (!(dialog instanceof HtcAlertDialog)) {
                            Log.e(TAG, "Dialog type is not HtcAlertDialog");
                        } else {
                            // Enable report button
                            Button report_btn = ((HtcAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                            // The index is stored only when the Report button exists; otherwise
                            // the category stays unchanged.
                            if (report_btn != null) {
                                ((HtcAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                // which is the row position in report_abuse_category and later
                                // indexes Category.values(), so the list order is taken to match
                                // the enum order.
                                mReportAbuseItemCategory = which;
                            } else {
                                Log.e(TAG, "REPORT button does not exist!");
                            }
                        }
                    }
                });
        // The listener is a field, so it already exists when onCreateDialog runs.
        builder.setPositiveButton(R.string.report,
                reportAbuseOnClickListener);
        // With no selection the Report button stays disabled until a row is tapped, so the
        // listener only runs once a category has been stored.
        if (mReportAbuseItemCategory == -1)
            builder.setPositiveButtonDisabled(true);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    // Cancel only closes the dialog, since this class does not override onCancel.
                    dialog.cancel();
                }
            }
        });
        HtcAlertDialog alertDialog = builder.create();
        // Outside taps do not close the dialog, so the user has to report or cancel.
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        LayoutParams params = window.getAttributes();
        // ORs the fullscreen flag into the window's existing flags rather than replacing them.
        params.flags |= LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(params);
        return alertDialog;
    }

    DialogInterface.OnClickListener reportAbuseOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog == null) {
                Log.e(TAG, "Dialog is null!");
            } else {
                AbuseGateway gw = Gateways
                        .getAbuseGateway(getActivity());

                AbuseReportListener rc_GWListener = new AbuseReportListener() {
                    @Override
                    public void onServerMessage(int type, String message) {
                        if (mActivity != null) {
                            // Types 4, 5 and 6 open the server error, version upgrade and account
                            // banned dialogs; other types, or a null activity, show nothing.
                            if (4 == type) {
                                CommonUtils.showServerErrorDialog(mActivity);
                            } else if (5 == type) {
                                CommonUtils.showVersionUpgradeDialog(mActivity);
                            } else if (6 == type) {
                                CommonUtils.showAccountBannedDialog(mActivity);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Do nothing
                    }

                    @Override
                    public void onError(int errorCode, String handle) {

                    }
                };

                // A type other than 0 or 1 sends nothing but still logs and shows the
                // confirmation.
                switch (mReportType) {
                    case REPORT_TYPE_CLIP:
                        // The selected row maps to an enum constant by position, for example row 2
                        // becomes Category.values()[2].
                        gw.reportAbuse(gw
                                        .makeAbuseClipInfo(mReportItemOwnerId,
                                                mReportItemCollaborateId,
                                                mReportItemId,
                                                Category
                                                        .values()[mReportAbuseItemCategory]),
                                rc_GWListener);
                        Log.d(TAG, "reportClipAsAbuse called, mReportItemId = " + mReportItemId + " Category = "
                                + Category.values()[mReportAbuseItemCategory]);

                        break;
                    case REPORT_TYPE_REMIX:
                        gw.reportAbuse(gw
                                        .makeAbuseRemixInfo(mReportItemOwnerId,
                                                mReportItemCollaborateId,
                                                mReportItemId,
                                                Category
                                                        .values()[mReportAbuseItemCategory]),
                                rc_GWListener);
                        Log.d(TAG, "reportRemixAsAbuse called, mReportItemId = " + mReportItemId + " Category = "
                                + Category.values()[mReportAbuseItemCategory]);
                        break;
                }
                Log.d(TAG, "Report is sent");
                // Shown right after reportAbuse returns, without waiting for onComplete; the same
                // type lets its cancel route to the matching screen.
                ConfirmReportDialog confirmDialog = ConfirmReportDialog.newInstance(mReportType);
                if (confirmDialog != null) {
                    DialogHelper.showDialog(mActivity, confirmDialog, true);
                }
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves all five values so a recreated instance built with the no-argument constructor can
        // restore them in onCreateDialog.
        outState.putInt(STR_REPORT_TYPE, mReportType);
        outState.putString(STR_REPORT_ITEM_OWNER_ID, mReportItemOwnerId);
        outState.putString(STR_REPORT_ITEM_COLLABORATE_ID, mReportItemCollaborateId);
        outState.putString(STR_REPORT_ITEM_ID, mReportItemId);
        outState.putInt(STR_REPORT_ITEM_CATEGORY, mReportAbuseItemCategory);
        super.onSaveInstanceState(outState);
    }
}
