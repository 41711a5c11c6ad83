/*
 * Runs before the next draw after addPreDrawHandler registers it: it unregisters itself and, when
 * the list has rows, starts precaching avatars at the first visible position.
 */
package com.htc.zero.fragment;

import android.view.ViewTreeObserver;

class FindFriendsFragment$PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final FindFriendsFragment fragment;

    FindFriendsFragment$PreDrawListener(FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        if (fragment.mListView != null) {
            ViewTreeObserver observer = fragment.mListView.getViewTreeObserver();
            if (observer != null) {
                observer.removeOnPreDrawListener(fragment.mOnPreDrawListener);
            }
        }

        if ((fragment.mCacheManager != null) && (fragment.mListView != null)) {
            if (fragment.mListView.getCount() > 0) {
                int startIndex = fragment.mListView.getFirstVisiblePosition();
                fragment.mCacheManager.startPrecacheAt(startIndex);
            }
        }
        // Returning false cancels this one draw pass; the listener is already removed, so the next
        // pass draws normally.
        return false;
    }
}
