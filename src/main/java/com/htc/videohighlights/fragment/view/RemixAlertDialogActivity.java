/*
 * Shows a single confirmation dialog with a checkbox and reports the user's answer as the activity
 * result. onCreate loads the last checkbox state from the default shared preferences under the TAG
 * key. onResume builds and shows the dialog, and onPause dismisses it, so the dialog is rebuilt on
 * every resume. OK returns RESULT_OK and stores the checkbox state through VHSettings under a
 * fixed key, while Cancel returns RESULT_CANCELED, and both finish the activity.
 */
package com.htc.videohighlights.fragment.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.htc.videohighlight.wrap.a.VHSettings;
import com.htc.videohighlights.VideoHighlightBaseActivity;
import com.htc.videohighlights.widget.VHAlertDialog;
import com.htc.videohighlights.widget.VHCheckBox;
import com.htc.zeroediting.R;

public class RemixAlertDialogActivity extends VideoHighlightBaseActivity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, VHCheckBox.OnCheckedChangeListener {

    public static final String TAG = "RemixAlertDialogActivity";

    private VHAlertDialog.Builder mDialogBuilder;
    private VHCheckBox checkbox;
    /**
     * Checkbox state carried across pause and resume; false when nothing was stored.
     */
    private boolean m_bDontAskAgain = false;
    private Dialog mDialog;

    SharedPreferences mSharedPreference;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle("");
        mDialogBuilder = new VHAlertDialog.Builder(this);
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        m_bDontAskAgain = mSharedPreference.getBoolean(TAG, m_bDontAskAgain);

    }

    /**
     * The same builder is reused, so each setter overwrites the values from the previous resume
     * and create() yields a fresh dialog whose checkbox starts from m_bDontAskAgain.
     */
    public void onResume(){
        super.onResume();
        mDialogBuilder.setTitle(R.string.remix_alert_title);
        mDialogBuilder.setMessage(R.string.remix_alert_msg);

        mDialogBuilder.setPositiveButton(android.R.string.ok, this);
        mDialogBuilder.setNegativeButton(android.R.string.cancel, this);
        mDialogBuilder.setOnCancelListener(this);

        View view = getLayoutInflater().inflate(R.layout.vh_remix_alert, null);
        checkbox = (VHCheckBox) view.findViewById(R.id.checkbox);
        checkbox.setOnCheckedChangeListener(this);
        checkbox.setChecked(m_bDontAskAgain);
        TextView tv = (TextView) view.findViewById(R.id.text);
        tv.setText(R.string.remix_alert_option);

        mDialogBuilder.setView(view);

        mDialog = mDialogBuilder.create();
        mDialog.show();
    }

    @Override
    public void onPause(){
        // Dismissing here keeps the dialog window from outliving a paused or finishing activity;
        // nulling the field lets onResume create a new one.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onPause();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {

            setResult(RESULT_OK);
            // The saved value is read from the checkbox itself, which onCheckedChanged2 keeps
            // equal to m_bDontAskAgain.
            VHSettings.putBoolean(getContentResolver(), "com.htc.zeroediting.REMIX_DISPLAY", checkbox.isChecked());
            Log.d(TAG,"remix m_bDontAskAgain =  " + m_bDontAskAgain + "isChecked : " + checkbox.isChecked());
            finish();

        } else if(which == DialogInterface.BUTTON_NEGATIVE){
            setResult(RESULT_CANCELED);
            finish();
        }
     }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog finishes with no setResult call, so the caller sees Android's
        // default RESULT_CANCELED.
        finish();
    }

    @Override
     public void onCheckedChanged2(VHCheckBox checkBox, boolean isChecked) {
      m_bDontAskAgain = isChecked;
    }

}
