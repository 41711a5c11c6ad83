/*
 * Shows a transparent confirmation dialog asking whether to cancel uploading clips to the
 * collaboration named by the "collaborate_id" extra. Choosing Yes sends an ADD_CLIPS_CANCEL action
 * carrying that id to CollaborateService. The activity finishes only through the dismiss listener,
 * which every button and the back key trigger.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.services.CollaborateService;

public class ConfirmCancelUploadClipsActivity extends Activity {

	private static final String TAG = "[" + AppValues.TAG + "]["
			+ ConfirmCancelUploadClipsActivity.class.getSimpleName() + "]";

	private HtcConfigurationHelper mConfigHelper;

	/**
	 * Static: holds the last launch's id; each dialog sends its own intent's id. If the extra is absent, null is sent to the
	 * service as is.
	 */
	static String cid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		mConfigHelper = new HtcConfigurationHelper(this);
		mConfigHelper.onActivityCreate(savedInstanceState);

		// A transparent background means only the dialog shows over the previous screen.
		if (getWindow() != null) {
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		// The dialog never reads this field; it reads the extra from the intent itself.
		cid = intent.getStringExtra("collaborate_id");
		// Dialog id 0 is the only one onCreateDialog builds; it ignores the id argument.
		showDialog(0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		HtcAlertDialog mAlertDialog = new HtcAlertDialog.Builder(this).setTitle(R.string.txt_cancel)
				.setMessage(R.string.cancel_upload_clips_message)
				.setPositiveButton(R.string.download_problem_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The Yes handler has no finish() of its own; this dismiss fires
						// onDismiss, which closes the activity after the service is started.
						dialog.dismiss();
						Intent startCollaborateServiceIntent = new Intent(ConfirmCancelUploadClipsActivity.this,
								CollaborateService.class);
						startCollaborateServiceIntent.setAction("com.htc.zero.ADD_CLIPS_CANCEL");
						// Read afresh from this activity's intent rather than from the static
						// field, so a later launch cannot change which collaboration is cancelled.
						startCollaborateServiceIntent.putExtra("collaborate_id", getIntent().getStringExtra("collaborate_id"));
						startService(startCollaborateServiceIntent);
					}
				}).setNegativeButton(R.string.controller_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				}).create();

		// Outside touches do not dismiss, so the user has to choose a button or press back.
		mAlertDialog.setCanceledOnTouchOutside(false);
		return mAlertDialog;
	}

}
