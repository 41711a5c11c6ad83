/*
 * Shows a transparent, title-less confirmation dialog asking whether to cancel the share upload
 * named by the "feed_id" extra. Choosing Yes sends a CANCEL_UPLOAD action with that id to
 * ShareService, cancels the notification posted under the same number and updates the feed record.
 * The activity closes on every dismissal, so No and the back key also end it. The config helper
 * and window setup run before super.onCreate, and the dialog is shown last.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.services.ShareService;
import com.htc.zero.utils.FeedManager;

public class ConfirmCancelShareActivity extends Activity {

	private static final String TAG = "[" + AppValues.TAG + "]["
			+ ConfirmCancelShareActivity.class.getSimpleName() + "]";

	private HtcConfigurationHelper mConfigHelper;

	/**
	 * Static, so it holds the id from the most recent launch. The Yes button uses the id from
	 * its own activity's intent.
	 */
	static int mNotificationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		mConfigHelper = new HtcConfigurationHelper(this);
		mConfigHelper.onActivityCreate(savedInstanceState);

		// A transparent window background leaves only the dialog visible over whatever screen was
		// underneath.
		if (getWindow() != null) {
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent loginIntent = getIntent();
		// A missing extra yields -1, which then reaches the service and the notification cancel
		// unchanged.
		mNotificationId = loginIntent.getIntExtra("feed_id", -1);
		loginIntent.getIntExtra("caller", 1);
		// showDialog(0) makes the activity call onCreateDialog once and keep the dialog across its
		// lifecycle.
		showDialog(0);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Captured as a final local so the listener below can use it.
		final int feedId = getIntent().getIntExtra("feed_id", -1);
		HtcAlertDialog mAlertDialog = new HtcAlertDialog.Builder(this).setTitle(R.string.txt_cancel)
				.setMessage(R.string.share_cancel_upload_hint)
				.setPositiveButton(R.string.download_problem_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent startPickServiceIntent = new Intent(ConfirmCancelShareActivity.this,
								ShareService.class);
						// The service receives the id before the notification is removed, so the
						// cancel request goes out even though the activity finishes right after.
						startPickServiceIntent.setAction("com.htc.zero.CANCEL_UPLOAD");
						startPickServiceIntent.putExtra("feed_id", feedId);
						startService(startPickServiceIntent);
						removeNotificationAndDisplay(feedId);
						finish();
					}
				}).setNegativeButton(R.string.controller_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Runs for every dismissal, whether from Yes, No or the back key.
						finish();
					}
				}).create();

		// Touches outside the dialog are ignored, so the user must pick a button or press back.
		mAlertDialog.setCanceledOnTouchOutside(false);
		return mAlertDialog;
	}

	/**
	 * The notification id and the feed id are the same number here, so one argument both cancels
	 * the notification and selects the feed record.
	 */
	public void removeNotificationAndDisplay(int feedid) {
		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(feedid);
		// Passes 6 and -1, leaving every remaining argument null.
		FeedManager.updateFeedRecord(getApplicationContext(), feedid, 6, -1, null, null,
				null, null, null, null, null);
	}

}
