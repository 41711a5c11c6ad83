/*
 * Collects the follower list of the shown profile. Each non-null page is appended to
 * mTargetAccountFollowerList, and the access flag and next key are replaced with the latest
 * response's values. The adapter and the follower-list listeners are then notified. Errors and
 * server messages only mark follower loading as complete.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.FollowItem;
import com.htc.zero.gateway.FollowListListener;
import com.htc.zero.utils.CommonUtils;

import java.util.List;

class TargetAccountFollowersListener implements FollowListListener {
    final ProfileFragment profileFragment;

    TargetAccountFollowersListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    public void onComplete(List<FollowItem> list, boolean isAccessRightValid, String nextKey) {
        // Results that arrive after the fragment has left the resumed state are ignored, and
        // loadFollowerComplete is not called for them.
        if(!this.profileFragment.isResumed()) {
            Log.d(ProfileFragment.TAG, "getFollowGateway onComplete: current fragment is not resumed, return.");
        } else {
            if(list != null) {
                if(this.profileFragment.mTargetAccountFollowerList == null) {
                    // The first page's list is kept by reference and later pages are appended into
                    // it. A null page adds nothing but still updates the key and the flag.
                    this.profileFragment.mTargetAccountFollowerList = list;
                } else {
                    this.profileFragment.mTargetAccountFollowerList.addAll(list);
                }
            } else {
                Log.d(ProfileFragment.TAG, "Get empty list.");
            }

            this.profileFragment.mHasTargetAccountFollowerListAccessRight = isAccessRightValid;
            // The key is only stored; this listener never requests the next page itself.
            this.profileFragment.mNextFollowerKey = nextKey;
            this.profileFragment.mPagerAdapter.loadFollowerComplete(true);
            this.profileFragment.notifyOnFollowerListChangedListener();
        }
    }

    public void onError(String errorMesStr) {
        this.profileFragment.mPagerAdapter.loadFollowerComplete(true);
    }

    public void onServerMessage(int errorCode, String errorMesStr) {
        // Codes 4, 5 and 6 each open a CommonUtils dialog, but only while mActivity is set.
        if(this.profileFragment.mActivity != null) {
            if(4 == errorCode) {
                CommonUtils.showServerErrorDialog(this.profileFragment.mActivity);
            } else if(5 == errorCode) {
                CommonUtils.showVersionUpgradeDialog(this.profileFragment.mActivity);
            } else if(6 == errorCode) {
                CommonUtils.showAccountBannedDialog(this.profileFragment.mActivity);
            }
        }

        this.profileFragment.mPagerAdapter.loadFollowerComplete(true);
    }
}
