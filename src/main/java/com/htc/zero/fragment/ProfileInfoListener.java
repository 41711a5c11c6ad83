/*
 * Handles the result of a profile request. A result that arrives while the fragment is resumed and
 * has an activity is run on the UI thread as a ProfileInfoShowTask; otherwise it is dropped with a
 * log. Errors and server messages set all three tab counts to zero.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.ProfileItem;
import com.htc.zero.gateway.ProfileListener;
import com.htc.zero.utils.CommonUtils;

class ProfileInfoListener implements ProfileListener {
    final ProfileFragment profileFragment;

    ProfileInfoListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    public void onComplete(ProfileItem profile) {
        if(!this.profileFragment.isResumed()) {
            Log.d(ProfileFragment.TAG, "getProfileGateway onComplete: current fragment is not resumed, return.");
        } else if(this.profileFragment.mActivity == null) {
            Log.w(ProfileFragment.TAG, "loadProfileInfo, onComplete, mActivity == null");
        } else {
            // runOnUiThread runs the task at once when the caller is already on the UI thread and
            // posts it otherwise, so the view updates happen on the UI thread.
            this.profileFragment.mActivity.runOnUiThread(new ProfileInfoShowTask(this, profile));
        }
    }

    public void onError(int errorCode, String errorMesStr) {
        // Only error code 410 shows the user-not-active dialog; the counts are zeroed for every
        // code.
        if(errorCode == 410) {
            this.profileFragment.showUserNotActiveDialog();
        }

        this.profileFragment.setTabCount(0, 0, 0);
    }

    public void onServerMessage(int errorCode, String errorMesStr) {
        // Codes 4, 5 and 6 open CommonUtils dialogs only while mActivity is set.
        if(this.profileFragment.mActivity != null) {
            if(4 == errorCode) {
                CommonUtils.showServerErrorDialog(this.profileFragment.mActivity);
            } else if(5 == errorCode) {
                CommonUtils.showVersionUpgradeDialog(this.profileFragment.mActivity);
            } else if(6 == errorCode) {
                CommonUtils.showAccountBannedDialog(this.profileFragment.mActivity);
            }
        }

        this.profileFragment.setTabCount(0, 0, 0);
    }
}
