/*
 * Tracks the first visible row and passes scroll-state changes to the media cache manager,
 * restarting precaching from the tracked row on each change.
 */
package com.htc.zero.fragment;

import android.widget.AbsListView;

import com.htc.zero.modules.util.MediaCacheManager;

class FindFriendsFragment$ScrollListener implements AbsListView.OnScrollListener {
    FindFriendsFragment$ScrollListener(FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    final FindFriendsFragment fragment;
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Only stored here; precaching restarts on the next state change, not on every scroll
        // frame.
        if (firstVisibleItem != fragment.mStartIndex) {
            fragment.mStartIndex = firstVisibleItem;
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // mScrollState starts at -1, so the first reported state always counts as a change.
        if (scrollState != fragment.mScrollState) {
            MediaCacheManager cacheManager = fragment.mCacheManager;
            if (cacheManager != null) {
                cacheManager.setScrollState(scrollState);
                cacheManager.startPrecacheAt(fragment.mStartIndex);
            }

            fragment.mScrollState = scrollState;
        }
    }
}
