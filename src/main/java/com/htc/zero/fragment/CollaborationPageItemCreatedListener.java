/*
 * Handles pages the adapter creates, possibly after the pager already selected their index. If the
 * new page is at the pager's current item, it takes the same steps as a selection: the old current
 * page moves to previous and is sent to the background, and the new page becomes current and
 * foreground, or current is cleared if it is not a PageItemBaseFragment. Pages created at any
 * other index are told they are in the background. Nothing happens while the fragment has no
 * pager.
 */
package com.htc.zero.fragment;

import android.app.Fragment;
import android.util.Log;

import com.htc.zero.widget.PageItemBaseFragment;

class CollaborationPageItemCreatedListener implements com.htc.zero.listener.OnPageItemCreatedListener {
    final CollaborationViewerFragment fragment;

    CollaborationPageItemCreatedListener(CollaborationViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.htc.zero.listener.OnPageItemCreatedListener
    public void onPageItemCreated(Fragment createdFragment, int index) {
        if (this.fragment.mViewPager != null) {
            if (this.fragment.mViewPager.getCurrentItem() == index) {
                this.fragment.mPreviousPageFragment = this.fragment.mCurrentPageFragment;
                if (this.fragment.mPreviousPageFragment != null) {
                    this.fragment.mPreviousPageFragment.onForegroundChanged(false);
                }
                if ((createdFragment instanceof PageItemBaseFragment)) {
                    this.fragment.mCurrentPageFragment = (PageItemBaseFragment) createdFragment;
                    this.fragment.mCurrentPageFragment.onForegroundChanged(true);
                } else {
                    Log.d(CollaborationViewerFragment.TAG, "OnPageItemCreatedListener.onPageItemCreated: fragment is not a PageItemBaseFragment: " + createdFragment);
                    this.fragment.mCurrentPageFragment = null;
                }
            } else if ((createdFragment instanceof PageItemBaseFragment)) {
                ((PageItemBaseFragment) createdFragment).onForegroundChanged(false);
            }
        }
    }
}
