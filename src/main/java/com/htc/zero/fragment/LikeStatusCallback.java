/*
 * Applies the result of a like-status check to the fragment. When the fragment is resumed, it
 * records that the check finished and, if the adapter exists, sets the liked flag and redraws the
 * list. Server messages 4, 5 and 6 open the matching dialog on the fragment's activity.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.gateway.LikeStatusListener;
import com.htc.zero.utils.CommonUtils;

/**
 * Check like status callback
 */
class LikeStatusCallback implements LikeStatusListener {
    
    ShareViewerLayoutFragment fragment;
    
    LikeStatusCallback(ShareViewerLayoutFragment parent) {
        fragment = parent;
    }
    
    @Override
    public void onComplete(boolean liked) {
        Log.d(ShareViewerLayoutFragment.TAG,
                String.format("checkLikeStatus.onComplete(%s)", liked));
        if (!fragment.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG, "checkLikeStatus onComplete: current fragment is not resumed, return.");
        } else {
            // mCheckLikes is set even when the adapter is null, so the check counts as done
            // although the liked state was never shown.
            fragment.mCheckLikes = true;
            if (fragment.mAdapter != null) {
                fragment.mAdapter.setLiked(liked);
                fragment.notifyDataSetChanged();
            }

        }
    }
    
    @Override
    public void onServerMessage(int messageCode, String messageContent) {
        if (fragment.mActivity != null) {
            if (4 == messageCode) {
                CommonUtils.showServerErrorDialog(fragment.mActivity);
            } else if (5 == messageCode) {
                CommonUtils.showVersionUpgradeDialog(fragment.mActivity);
            } else if (6 == messageCode) {
                CommonUtils.showAccountBannedDialog(fragment.mActivity);
            }
        }
    }
}
