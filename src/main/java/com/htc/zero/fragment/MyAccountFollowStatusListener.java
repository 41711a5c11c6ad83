/*
 * Pages through a followee list and records each item's status in the fragment's
 * mMyAccountFollowStatusMap, keyed by id. While a page comes back with a non-null nextKey, the
 * fragment is asked to load the next page. A null nextKey, an error or a server message tells the
 * pager adapter that the follow-status load is done.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.FollowItem;
import com.htc.zero.gateway.FollowListListener;
import com.htc.zero.utils.CommonUtils;

import java.util.List;

class MyAccountFollowStatusListener implements FollowListListener {
    final ProfileFragment profileFragment;

    MyAccountFollowStatusListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    public void onComplete(List<FollowItem> list, boolean isAccessRightValid, String nextKey) {
        Log.i(ProfileFragment.TAG, "loadMyAccountFollowStatusMapForOtherUserProfile getFollowees.onComplete nextKey:" + nextKey);
        // A page that arrives after the fragment has left the resumed state is dropped, paging
        // stops, and loadFollowStatusComplete is not called from here.
        if(!this.profileFragment.isResumed()) {
            Log.d(ProfileFragment.TAG, "getFollowGateway onComplete: current fragment is not resumed, return.");
        } else {
            // the gateway may hand back a null list when there are no followees
            if(list != null) {
                for(FollowItem item : list) {
                    // If the same id appears on more than one page, the status from the later page
                    // replaces the earlier one.
                    this.profileFragment.mMyAccountFollowStatusMap.put(item.getId(), item.getStatus());
                }
            }

            // Example: the first page returns nextKey "k1", so a second request follows; that one
            // returns null, so completion is signalled after two pages.
            this.profileFragment.mMyNextFolloweeKey = nextKey;
            if(nextKey != null) {
                this.profileFragment.loadMyAccountFollowStatusMapForOtherUserProfile();
            } else {
                this.profileFragment.mPagerAdapter.loadFollowStatusComplete(true);
            }

        }
    }

    public void onError(String errorMesStr) {
        // Completion is signalled on failure too, and the map keeps whatever pages were already
        // merged into it.
        this.profileFragment.mPagerAdapter.loadFollowStatusComplete(true);
    }

    public void onServerMessage(int errorCode, String errorMesStr) {
        // Codes 4, 5 and 6 each open a different CommonUtils dialog, but only while mActivity is
        // set; other codes open nothing, and completion is signalled in every case.
        if(this.profileFragment.mActivity != null) {
            if(4 == errorCode) {
                CommonUtils.showServerErrorDialog(this.profileFragment.mActivity);
            } else if(5 == errorCode) {
                CommonUtils.showVersionUpgradeDialog(this.profileFragment.mActivity);
            } else if(6 == errorCode) {
                CommonUtils.showAccountBannedDialog(this.profileFragment.mActivity);
            }
        }

        this.profileFragment.mPagerAdapter.loadFollowStatusComplete(true);
    }
}
