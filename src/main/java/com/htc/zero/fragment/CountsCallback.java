/*
 * Receives a map of count data keyed by share id and applies the entry for this callback's share
 * to the fragment. Only when the fragment is resumed and the map holds that id are the comment
 * total stored and the adapter's like and comment counts updated and redrawn. Errors are only
 * logged, and server messages 4, 5 and 6 open the matching dialogs.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.CountData;
import com.htc.zero.gateway.ShareCountsListener;
import com.htc.zero.utils.CommonUtils;

import java.util.HashMap;

/**
 * Get counts callback
 */
class CountsCallback implements  ShareCountsListener {
    
    ShareViewerLayoutFragment fragment;
    
    /**
     * Key looked up in the result map; entries for other shares in the same response are ignored.
     */
    String shareId;
    
    CountsCallback(ShareViewerLayoutFragment parent, String id) {
        fragment = parent;
        this.shareId = id;
    }

    @Override
    public void onComplete(HashMap<String, CountData> list) {
        Log.d(ShareViewerLayoutFragment.TAG, String.format("get counts onComplete(%s)", list != null ? list.size() : "null"));
        if (!fragment.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG, "getCommentLikeCount onComplete: current fragment is not resumed, return.");
        } else {
            // A null map and a missing key both yield null, and either one skips the update
            // silently.
            CountData count = list != null ? list.get(shareId) : null;
            if (count != null) {
                int likeCount = count.getLikeCount();
                int commentCount = count.getCommentCount();
                // The comment total is kept on the fragment even when the adapter is null, so it
                // is kept even though the adapter does not show it yet.
                fragment.mTotalCommentCount = commentCount;
                Log.d(ShareViewerLayoutFragment.TAG,
                        String.format("getCommentLikeCount, onComplete, likeCount: %s, commentCount: %s",
                                likeCount, commentCount));
                if (fragment.mAdapter != null) {
                    fragment.mAdapter.setLikeCount(likeCount);
                    fragment.mAdapter.setCommentCount(commentCount);
                    fragment.mAdapter.updateLikeStatus();
                    fragment.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onError(String messageContent) {
        Log.d(ShareViewerLayoutFragment.TAG, String.format("get counts onError(%s) from server", messageContent));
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
