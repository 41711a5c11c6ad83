/*
 * Asks whether to cancel an export in progress, in a host activity that is finished once the
 * prompt resolves or the fragment pauses. Each onResume builds and shows a fresh dialog, wired to
 * three helper listeners that share mCancelExportAlertDialog. Each of them dismisses the dialog,
 * nulls the field and finishes the activity, and onPause does the same if the field is still set.
 * An intent extra kill_myself finishes the activity as soon as it is created.
 */
package com.htc.videohighlights.fragment.export;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.videohighlight.b.a.a.BaseExportFragment;
import com.htc.videohighlights.widget.VHAlertDialog;

import com.htc.zeroediting.R;
import com.htc.zeroediting.util.ViewUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CancelExportFragment extends BaseExportFragment {
    public static final String LOG_TAG = "CancelExportFragment";
    protected static final Logger LOG = Logger.getLogger(CancelExportFragment.class.getName());

    /**
     * Package-private so the helper listeners can dismiss and clear it; null whenever no prompt is
     * showing.
     */
    VHAlertDialog mCancelExportAlertDialog = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Intent newIntent = getActivity().getIntent();
        // A missing intent or a missing extra counts as false, so the prompt proceeds normally.
        if ((null != newIntent) && newIntent.getBooleanExtra("kill_myself", false)) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = null;

        // Falls back to the system inflater service when none is passed in.
        if (inflater == null) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        contentView = inflater.inflate(R.layout.vh_notification_activity_layout, null);

        {
            // Locks the screen to its current orientation, still letting the sensor flip it 180
            // degrees, so the prompt can't switch between portrait and landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        return contentView;
    }

    /**
     * The three listeners are created once per fragment and reused by every dialog that onResume
     * builds.
     */
    private final DialogInterface.OnClickListener mExportAlertPostiveClickListner = new CancelExportConfirmClickListener(this);

    private final DialogInterface.OnClickListener mExportAlertNegativeClickListner = new CancelExportDeclineClickListener(this);

    private final DialogInterface.OnCancelListener mExportAlertCancelListner = new CancelExportDialogCancelListener(this);

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume");
        super.onResume();
        try {
            Context mThemeContext = ViewUtils.createVideoHighlightContext(getActivity());

            VHAlertDialog.Builder cancelExportBuilder = new VHAlertDialog.Builder(getActivity());
            cancelExportBuilder.setTitle(mThemeContext.getString(R.string.export_dialog_export));
            cancelExportBuilder.setMessage(mThemeContext.getString(R.string.export_dialog_export_cancel));
            cancelExportBuilder.setOnCancelListener(mExportAlertCancelListner);
            cancelExportBuilder.setNegativeButton(mThemeContext.getString(R.string.export_dialog_export_cancel_no), mExportAlertNegativeClickListner);
            // The yes answer sits on the neutral button and goes to the confirm listener; the no
            // answer is the negative button.
            cancelExportBuilder.setNeutralButton(mThemeContext.getString(R.string.export_dialog_export_cancel_yes), mExportAlertPostiveClickListner);
            mCancelExportAlertDialog = null;
            mCancelExportAlertDialog = cancelExportBuilder.create();
            // Outside touches are ignored, so the prompt closes only through a button, a cancel or
            // a pause.
            mCancelExportAlertDialog.setCanceledOnTouchOutside(false);
            // Consumes media keys so that they are not acted on while the prompt is up.
            mCancelExportAlertDialog.setOnKeyListener(new MediaKeyConsumingKeyListener(this));
            mCancelExportAlertDialog.show();

            Log.d(LOG_TAG, "ExportZero show CancelExportAlertDialog");
        } catch (PackageManager.NameNotFoundException e) {
            LOG.log(Level.SEVERE, null, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The field may already be null when one of the listeners resolved the prompt first.
        if (mCancelExportAlertDialog != null) {
            mCancelExportAlertDialog.dismiss();
            mCancelExportAlertDialog = null;
        }

        // Any pause finishes the activity, so leaving the screen ends it; the prompt never comes
        // back on a later resume.
        getActivity().finish();
    }

}
