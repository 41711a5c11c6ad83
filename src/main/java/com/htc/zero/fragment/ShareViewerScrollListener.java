/*
 * Follows the share viewer list's scrolling and uses it to drive video visibility, comment paging,
 * the gesture focus area and media precaching. Every scroll event records the first visible row
 * and asks the adapter to recheck the video. Scroll state changes use Android's values: 0 for
 * idle, 1 for touch scrolling and 2 for fling.
 */
package com.htc.zero.fragment;

import android.graphics.Rect;
import android.util.Log;
import android.widget.AbsListView;

import com.htc.zero.modules.util.MediaCacheManager;

class ShareViewerScrollListener implements AbsListView.OnScrollListener {
    final ShareViewerLayoutFragment fragment;

    ShareViewerScrollListener(ShareViewerLayoutFragment shareViewerLayoutFragment) {
        this.fragment = shareViewerLayoutFragment;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // mStartIndex is later used as the row from which precaching starts.
        if (firstVisibleItem != this.fragment.mStartIndex) {
            this.fragment.mStartIndex = firstVisibleItem;
        }
        if (this.fragment.mAdapter != null) {
            this.fragment.mAdapter.checkVideoVisibility();
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 0 is the idle state, reached when the list stops.
            case 0:
                Log.d(ShareViewerLayoutFragment.TAG, "STOPPED");
                // Reached the bottom of the list: load the next page of comments
                if (view.getLastVisiblePosition() == view.getCount() - 1 && !this.fragment.mIsLastComments) {
                    this.fragment.getCommentLikeData(this.fragment.mShareFeed);
                }
                // Once the list has settled, the gesture view receives the video's new on-screen
                // rectangle.
                Rect rectInWindow = this.fragment.getVideoVisibleRect();
                if (this.fragment.mVideoGestureEventView != null) {
                    this.fragment.mVideoGestureEventView.setFocusRect(rectInWindow);
                    break;
                }
                break;
            case 1:
                Log.d(ShareViewerLayoutFragment.TAG, "SCROLLING");
                break;
            // 2 is the fling state; the focus rectangle is cleared while the list flings and set
            // again when scrolling stops.
            case 2:
                Log.d(ShareViewerLayoutFragment.TAG, "START");
                if (this.fragment.mVideoGestureEventView != null) {
                    this.fragment.mVideoGestureEventView.setFocusRect(null);
                    break;
                }
                break;
        }
        // The cache manager is updated only when the state actually changes, and precaching
        // restarts from the first visible row each time. For example, a fling that ends with row 7
        // at the top precaches from row 7.
        if (scrollState != this.fragment.mScrollState) {
            MediaCacheManager cacheManager = this.fragment.mCacheManager;
            if (cacheManager != null) {
                cacheManager.setScrollState(scrollState);
                cacheManager.startPrecacheAt(this.fragment.mStartIndex);
            }
            this.fragment.mScrollState = scrollState;
        }
    }
}
