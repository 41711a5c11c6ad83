/*
 * Collects the followee list of the shown profile, one page at a time. Every non-null page is
 * appended to mTargetAccountFolloweeList, while mCurrentFolloweeList holds only the newest page.
 * The access flag and next key from the latest response are stored, then the adapter and the
 * followee-list listeners are notified. No further page is requested from here.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.FollowItem;
import com.htc.zero.gateway.FollowListListener;
import com.htc.zero.utils.CommonUtils;

import java.util.List;

/**
 * Loads followees. With myProfile set, every outcome, including error and server message, also
 * starts the follow-status load for the account's own profile.
 */
class TargetAccountFolloweesListener implements FollowListListener {
    final boolean myProfile;
    final ProfileFragment profileFragment;

    TargetAccountFolloweesListener(ProfileFragment profileFragment, boolean myProfile) {
        this.profileFragment = profileFragment;
        this.myProfile = myProfile;
    }

    public void onComplete(List<FollowItem> list, boolean isAccessRightValid, String nextKey) {
        // A page that arrives after the fragment has left the resumed state is dropped, so neither
        // the adapter, the listeners nor the follow-status load is triggered.
        if(!this.profileFragment.isResumed()) {
            Log.d(ProfileFragment.TAG, "getFollowGateway onComplete: current fragment is not resumed, return.");
        } else {
            // Assigned even when null, so it always reflects only the last response.
            this.profileFragment.mCurrentFolloweeList = list;
            if(list != null) {
                if(this.profileFragment.mTargetAccountFolloweeList == null) {
                    // The first non-null page is kept by reference, and later pages are added into
                    // that same list object. Example: pages of 20 and then 15 items leave 35 in
                    // mTargetAccountFolloweeList and 15 in mCurrentFolloweeList.
                    this.profileFragment.mTargetAccountFolloweeList = list;
                } else {
                    this.profileFragment.mTargetAccountFolloweeList.addAll(list);
                }
            } else {
                Log.i(ProfileFragment.TAG, "List is empty.");
            }

            // Overwritten by every response, so the latest one decides access.
            this.profileFragment.mHasTargetAccountFolloweeListAccessRight = isAccessRightValid;
            this.profileFragment.mNextFolloweeKey = nextKey;
            if(this.myProfile) {
                // The follow-status load starts before loadFollowingComplete and before the
                // listeners are notified.
                this.profileFragment.loadMyAccountFollowStatusMapForMyProfile();
            }

            this.profileFragment.mPagerAdapter.loadFollowingComplete(true);
            this.profileFragment.notifyOnFolloweeListChangedListener();
        }
    }

    public void onError(String errorMesStr) {
        // On failure the accumulated list is left as it was.
        this.profileFragment.mPagerAdapter.loadFollowingComplete(true);
        if(this.myProfile) {
            this.profileFragment.loadMyAccountFollowStatusMapForMyProfile();
        }

    }

    public void onServerMessage(int errorCode, String errorMesStr) {
        // Codes 4, 5 and 6 open CommonUtils dialogs only while mActivity is set; loading is marked
        // complete for every code.
        if(this.profileFragment.mActivity != null) {
            if(4 == errorCode) {
                CommonUtils.showServerErrorDialog(this.profileFragment.mActivity);
            } else if(5 == errorCode) {
                CommonUtils.showVersionUpgradeDialog(this.profileFragment.mActivity);
            } else if(6 == errorCode) {
                CommonUtils.showAccountBannedDialog(this.profileFragment.mActivity);
            }
        }

        this.profileFragment.mPagerAdapter.loadFollowingComplete(true);
        if(this.myProfile) {
            this.profileFragment.loadMyAccountFollowStatusMapForMyProfile();
        }

    }
}
