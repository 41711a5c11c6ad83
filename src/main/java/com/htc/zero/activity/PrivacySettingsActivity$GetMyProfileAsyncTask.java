package com.htc.zero.activity;

import android.util.Log;
import android.widget.Toast;

import com.htc.zero.R;
import com.htc.zero.gateway.ServerApi;

/**
 * Loads the profile in normal mode and checks the row matching its public flag.
 */
class PrivacySettingsActivity$GetMyProfileAsyncTask extends PrivacySettingsActivity$BaseAsyncTask {
    
    final PrivacySettingsActivity activity;
    
    PrivacySettingsActivity$GetMyProfileAsyncTask(PrivacySettingsActivity activity) {
        super(activity);
        this.activity = activity;
    }
    
    @Override
    protected PrivacySettingsActivity$TaskResult doInBackground(Void... params) {
        final PrivacySettingsActivity$TaskResult taskResult = new PrivacySettingsActivity$TaskResult(activity);
        final ServerApi apiGateway = ServerApi.getInstance(activity);
        // Wait for the result. The lock is held while the request is made, so a callback that
        // answers at once blocks until wait() releases it, and its notify cannot be lost.
        synchronized(taskResult) {
            apiGateway.getMyProfile(new MyProfileResultListener(this, taskResult));
            try {
                // Blocks this background thread until a callback notifies taskResult. If
                // interrupted, the result is returned with whatever state it holds.
                taskResult.wait();
            } catch (InterruptedException e) {
                Log.w(PrivacySettingsActivity.TAG, "GetMyProfileAsyncTask is interrupted", e);
            }
        }
        
        return taskResult;
    }
    
    @Override
    protected void onPostExecute(PrivacySettingsActivity$TaskResult taskResult) {
        // Dismiss the spinner
        dismissSpinner();
        
        if (taskResult.isSuccess()) {
            // isPublic true checks PUBLIC; false checks PRIVATE.
            activity.mAdapter.setCurrentPrivacy((taskResult.getProfile().isPublic() ? PrivacySettingsActivity$Privacy.PUBLIC : PrivacySettingsActivity$Privacy.PRIVATE));
        } else {
            // Without a known current value the screen is not usable, so it closes after the
            // toast.
            Toast.makeText(activity, activity.getString(R.string.privacy_settings_get_result_fail), Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
