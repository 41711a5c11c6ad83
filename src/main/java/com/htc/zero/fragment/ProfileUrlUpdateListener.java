/*
 * Receives the outcome of a profile URL update. Errors are only logged, and completion reloads the
 * profile info in the background. Server messages with codes 4, 5 and 6 each open their own
 * dialog.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.gateway.ProfileUpdateListener;
import com.htc.zero.utils.CommonUtils;

class ProfileUrlUpdateListener
implements ProfileUpdateListener {
    final ProfileFragment profileFragment;

    ProfileUrlUpdateListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public void onError(String errorMsg) {
        Log.e(ProfileFragment.TAG, "errorMsg:" + errorMsg);
    }

    @Override
    public void onComplete() {
        Log.d(ProfileFragment.TAG, "SetProfileURL onComplete: current fragment is not resumed, return.");
        // Completion always starts a new profile info load; nothing here checks the fragment's
        // state.
        new ProfileFragment$LoadProfileInfoAsyncTask(this.profileFragment).execute(new Void[0]);
    }

    @Override
    public void onServerMessage(int code, String message) {
        // Without an activity no dialog can be shown, so every code is ignored; codes other than
        // 4, 5 and 6 are ignored as well.
        if (this.profileFragment.mActivity != null) {
            if (4 == code) {
                CommonUtils.showServerErrorDialog(this.profileFragment.mActivity);
            } else if (5 == code) {
                CommonUtils.showVersionUpgradeDialog(this.profileFragment.mActivity);
            } else if (6 == code) {
                CommonUtils.showAccountBannedDialog(this.profileFragment.mActivity);
            }
        }
    }
}
