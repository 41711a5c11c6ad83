/*
 * Common base for the activity's background tasks. Before the worker thread starts, it shows a
 * modal spinner on the activity. Subclasses call dismissSpinner from onPostExecute to remove it.
 */
package com.htc.zero.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.zero.R;

abstract class PrivacySettingsActivity$BaseAsyncTask extends AsyncTask<Void, Void, PrivacySettingsActivity$TaskResult> {

	final PrivacySettingsActivity activity;
	
	private HtcProgressDialog mSpinnerDialog;
	
	PrivacySettingsActivity$BaseAsyncTask(PrivacySettingsActivity activity) {
		this.activity = activity;
	}
	@Override
	protected void onPreExecute() {
		// A dialog is only attached to an activity that is neither finishing nor destroyed,
		// because either state means its window can no longer host the dialog.
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			mSpinnerDialog = new HtcProgressDialog(activity);
			mSpinnerDialog.setMessage(activity.getString(R.string.main_wait));
			mSpinnerDialog.setIndeterminate(true);
			// Non-cancelable, so the back key cannot dismiss the spinner while the request is
			// still pending.
			mSpinnerDialog.setCancelable(false);
			mSpinnerDialog.show();
		} else {
			Log.d(PrivacySettingsActivity.TAG, "BaseAsyncTask.onPreExecute: activity is finishing or destroyed.");
		}
	}
	protected void dismissSpinner() {
		// No spinner is shown when the activity was already finishing
		if (mSpinnerDialog != null) {
			mSpinnerDialog.dismiss();
		}
	}
}
