/*
 * Applies a batch of likes to the fragment's like row and to its video-and-owner row. When the
 * fragment is resumed and the list is non-null, each existing row receives the list in place and
 * the adapter is notified. A missing like row is built new and the whole list is rebuilt without
 * stopping playback. An error marks likes as loaded and replaces the like row with one built from
 * a null list. Server messages 4, 5 and 6 open dialogs.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.LikeItem;
import com.htc.zero.gateway.LikesListener;
import com.htc.zero.utils.CommonUtils;

import java.util.List;

/**
 * List likes callback
 */
class LikesCallback implements LikesListener {
    
    ShareViewerLayoutFragment fragment;
    
    LikesCallback(ShareViewerLayoutFragment parent) {
        fragment = parent;
    }
    
    @Override
    public void onError(int messageCode, String messageContent) {
        Log.e(ShareViewerLayoutFragment.TAG, String.format("Likes.onError(%s)", messageContent));
        fragment.mLoadedLikes = true;
        if (fragment.mList != null) {
            if (fragment.mAdapter != null) {
                // The like row is rebuilt from a null list only when both the list view and the
                // adapter exist; mLoadedLikes is set either way.
                fragment.mLikeItem = null;
                fragment.mLikeItem = new ShareViewerLayoutFragment$ShareViewItem(fragment, null);
                fragment.updateListWithoutCancelPlayback();
            }
        }
    }
    
    @Override
    public void onComplete(List<LikeItem> list, String nextId) {
        Log.d(ShareViewerLayoutFragment.TAG,
                String.format("Likes.onComplete(%s)",
                        list != null ? list.size() : "null"));
        if (!fragment.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG, "Likes onComplete: current fragment is not resumed, return.");
        } else {
            fragment.mLoadedLikes = true;
            if (list != null) {
                // An existing row updated in place needs only a data-change notification, while a
                // new row must be inserted, which needs a list rebuild.
                if (fragment.mLikeItem != null) {
                    fragment.mLikeItem.SetLikeList(list);
                    fragment.notifyDataSetChanged();
                } else {
                    fragment.mLikeItem = new ShareViewerLayoutFragment$ShareViewItem(fragment, list);
                    fragment.updateListWithoutCancelPlayback();
                }
                
                if (fragment.mVideoAndOwnerItem != null) {
                    fragment.mVideoAndOwnerItem.SetLikeList(list);
                    fragment.notifyDataSetChanged();
                } else {
                    // A missing video-and-owner row is not given the likes here, only a rebuild.
                    // When both rows are missing, one call therefore rebuilds the list twice.
                    fragment.updateListWithoutCancelPlayback();
                }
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
