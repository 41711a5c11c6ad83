/*
 * Receives the result of a comment-list request and feeds it into the fragment's comment state and
 * list. A successful result is ignored unless the fragment is resumed. Otherwise each non-null
 * comment becomes a row item appended to the fragment's comment item list, and the list is
 * refreshed without stopping playback. An error marks comments as loaded and as the last batch,
 * and clears the loading indicator when the list view exists. Server messages 4, 5 and 6 each open
 * a dialog on the fragment's activity.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.CommentItem;
import com.htc.zero.gateway.CommentsListener;
import com.htc.zero.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  List comments callback
 */
class CommentsCallback implements CommentsListener {
    
    ShareViewerLayoutFragment fragment;
    
    CommentsCallback(ShareViewerLayoutFragment parent) {
        fragment = parent;
    }
    
    @Override
    public void onError(String requestId, String messageContent) {
        Log.d(ShareViewerLayoutFragment.TAG, String.format("Comments.onError(%s)", messageContent));
        // Both flags are set whatever the resume state, unlike onComplete, which drops late
        // results.
        fragment.mIsLastComments = true;
        fragment.mLoadedComments = true;
        if (fragment.mShowLoading) {
            if (fragment.mList != null) {
                fragment.mShowLoading = false;
                fragment.updateListWithoutCancelPlayback();
            }
        }
    }
    
    @Override
    public void onComplete(String requestId, List<CommentItem> list, String nextId) {
        Log.d(ShareViewerLayoutFragment.TAG,
                String.format("Comments.onComplete(%s)",
                        list != null ? list.size() : "null"));

        // Results arriving after the fragment has left the resumed state are dropped entirely, so
        // mLoadedComments stays unchanged.
        if (!fragment.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG,
                    "Comments onComplete: current fragment is not resumed, return.");
        } else {

            fragment.mLoadedComments = true;
            if (fragment.mList != null) {
                if (fragment.mShowLoading) {
                    fragment.mShowLoading = false;
                }
                if (list != null) {
                    // The item list is created lazily and then only appended to, so successive
                    // batches accumulate rows. mCommentList and mCommentNextId, by contrast, hold
                    // only the latest batch.
                    if (null == fragment.mCommentItemList) {
                        fragment.mCommentItemList = new ArrayList<ShareViewerLayoutFragment$ShareViewItem>();
                    }
                    fragment.mCommentList = list;
                    fragment.mCommentNextId = nextId;
                    for (CommentItem comment : list) {
                        if (comment != null) {
                            // view type 1: comment row
                            ShareViewerLayoutFragment$ShareViewItem newItem = new ShareViewerLayoutFragment$ShareViewItem(fragment, 
                                    1,
                                    comment.getAvator(),
                                    String.format("%s %s", comment.getFirstName(),
                                            comment.getLastName()),
                                    comment.getMessage(), comment.getUserId(), comment.getKey(),
                                    comment.getTime());
                            // Each row's display name is first and last name joined by one space,
                            // so names "A" and "B" give "A B"; null comments are skipped.
                            fragment.mCommentItemList.add(newItem);
                        }
                    }
                    // The list refreshes once per batch and only for a non-null list. With a null
                    // list the loading flag is still cleared, but no refresh follows.
                    fragment.updateListWithoutCancelPlayback();
                }
            }

        }
    }
    
    @Override
    public void onServerMessage(int messageCode, String messageContent) {
        if (fragment.mActivity != null) {
            // Code 4 shows the server error dialog, 5 the version upgrade dialog and 6 the account
            // banned dialog. Other codes, or a null activity, do nothing.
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
