/*
 * Receives a profile result, stores it in mMyAccountProfile and tells the pager adapter that the
 * profile load has finished. Errors and server messages also signal completion and leave
 * mMyAccountProfile unchanged, so the adapter is released on a failed request as well.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.ProfileItem;
import com.htc.zero.gateway.ProfileListener;
import com.htc.zero.utils.CommonUtils;

class MyAccountProfileListener implements ProfileListener {
    final ProfileFragment profileFragment;

    MyAccountProfileListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    public void onError(int errorCode, String errorMesStr) {
        this.profileFragment.mPagerAdapter.loadMyProfileComplete(true);
    }

    public void onComplete(ProfileItem profile) {
        // A result that arrives after the fragment has left the resumed state is discarded, and
        // completion is not signalled.
        if(!this.profileFragment.isResumed()) {
            Log.d(ProfileFragment.TAG, "getProfileGateway onComplete: current fragment is not resumed, return.");
        } else {
            this.profileFragment.mMyAccountProfile = profile;
            this.profileFragment.mPagerAdapter.loadMyProfileComplete(true);
        }
    }

    public void onServerMessage(int errorCode, String errorMesStr) {
        // Codes 4, 5 and 6 pick a CommonUtils dialog when mActivity exists; loadMyProfileComplete
        // follows for any code.
        if(this.profileFragment.mActivity != null) {
            if(4 == errorCode) {
                CommonUtils.showServerErrorDialog(this.profileFragment.mActivity);
            } else if(5 == errorCode) {
                CommonUtils.showVersionUpgradeDialog(this.profileFragment.mActivity);
            } else if(6 == errorCode) {
                CommonUtils.showAccountBannedDialog(this.profileFragment.mActivity);
            }
        }

        this.profileFragment.mPagerAdapter.loadMyProfileComplete(true);
    }
}
