/*
 * Sends the chosen privacy to the server on a worker thread and applies it to the list only when
 * the server confirms. The worker blocks on the TaskResult monitor until SetPrivacyResultListener
 * notifies it. onPostExecute then removes the spinner and either updates the adapter or shows a
 * failure toast. In first-time setup it then closes the activity with RESULT_OK whether or not the
 * request succeeded.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.htc.zero.R;
import com.htc.zero.gateway.ServerApi;

/*package*/ class PrivacySettingsActivity$SetPrivacyAsyncTask extends PrivacySettingsActivity$BaseAsyncTask {
    
    final PrivacySettingsActivity activity;
    
    /**
     * The requested value, kept so the adapter can be set to it after the server confirms.
     */
    private final PrivacySettingsActivity$Privacy mPrivacyToSet;
    
    public PrivacySettingsActivity$SetPrivacyAsyncTask(PrivacySettingsActivity activity, PrivacySettingsActivity$Privacy privacyToSet) {
        super(activity);
        this.activity = activity;
        
        mPrivacyToSet = privacyToSet;
    }
    
    @Override
    protected PrivacySettingsActivity$TaskResult doInBackground(Void... params) {
        final PrivacySettingsActivity$TaskResult taskResult = new PrivacySettingsActivity$TaskResult(activity);
        final ServerApi apiGateway = ServerApi.getInstance(activity);
        // Wait for the result. The lock is held while the request is made, so a callback that
        // answers at once blocks until wait() releases it, and its notify cannot be lost.
        synchronized(taskResult) {
            // The server call takes an int: PUBLIC maps to 1, and PRIVATE or any other value maps
            // to 0.
            apiGateway.SetPrivacy((mPrivacyToSet == PrivacySettingsActivity$Privacy.PUBLIC ? 1 : 0), new SetPrivacyResultListener(this, taskResult));
            try {
                taskResult.wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the result is returned as it stands at
                // that moment.
                Log.w(PrivacySettingsActivity.TAG, "SetPrivacyAsyncTask is interrupted", e);
            }
        }
        
        return taskResult;
    }
    
    @Override
    protected void onPostExecute(PrivacySettingsActivity$TaskResult taskResult) {
        // Dismiss the spinner
        dismissSpinner();
        
        if (taskResult.isSuccess()) {
            activity.mAdapter.setCurrentPrivacy(mPrivacyToSet);
        } else {
            Toast.makeText(activity, activity.getString(R.string.privacy_settings_set_result_fail), Toast.LENGTH_SHORT).show();
        }
        
        // First-time setup ends after a single attempt, so a failed request still returns
        // RESULT_OK to the caller.
        if (activity.mFirstTimeSetup) {
            
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
