/*
 * Tracks the pager's scroll state so that foreground switching of page fragments happens only at
 * state 0. A selection that arrives in another state is remembered in a flag and replayed with the
 * pager's current item once the state returns to 0. setPageSelected moves the fragment's current
 * page to previous, tells it that it left the foreground, and makes the adapter's item at the
 * position the new foreground page.
 */
package com.htc.zero.fragment;

import android.app.Fragment;
import android.util.Log;

import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.zero.widget.PageItemBaseFragment;

class CollaborationPageChangeListener implements HtcViewPager.OnPageChangeListener {
    final CollaborationViewerFragment fragment;
    /**
     * Last state reported by onPageScrollStateChanged; it starts at 0, so a selection before any
     * scroll is applied at once.
     */
    private int mPageScrollState;
    private boolean mNeedToSetPageSelectedWhenIdle;

    CollaborationPageChangeListener(CollaborationViewerFragment fragment) {
        super();
        this.fragment = fragment;
        this.mPageScrollState = 0;
        this.mNeedToSetPageSelectedWhenIdle = false;
    }

    @Override // com.htc.lib1.cc.view.viewpager.HtcViewPager$OnPageChangeListener
    public void onPageScrollStateChanged(int state) {
        Log.d(CollaborationViewerFragment.TAG, "onPageScrollStateChanged: status = " + state);
        this.mPageScrollState = state;
        // State 2 rebuilds the footer. State 0 finishes the drawer and replays a deferred
        // selection with getCurrentItem, so several selections during one scroll collapse into one
        // call for the page the pager ends on.
        if (2 == state) {
            this.fragment.setupFooter();
        } else if (state == 0) {
            this.fragment.finishDrawer();
            if (this.mNeedToSetPageSelectedWhenIdle) {
                this.setPageSelected(this.fragment.mViewPager.getCurrentItem());
                this.mNeedToSetPageSelectedWhenIdle = false;
            }
        }
    }

    @Override // com.htc.lib1.cc.view.viewpager.HtcViewPager$OnPageChangeListener
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override // com.htc.lib1.cc.view.viewpager.HtcViewPager$OnPageChangeListener
    public void onPageSelected(int position) {
        Log.d(CollaborationViewerFragment.TAG, "onPageSelected: position = " + position);
        if (this.mPageScrollState == 0) {
            this.setPageSelected(position);
            this.mNeedToSetPageSelectedWhenIdle = false;
        } else {
            this.mNeedToSetPageSelectedWhenIdle = true;
        }
    }

    private void setPageSelected(int position) {
        // A negative position, a missing adapter or an empty adapter leaves the current and
        // previous pages unchanged. If the adapter item is not a PageItemBaseFragment, the current
        // page becomes null, and the old page still gets onForegroundChanged(false).
        if (position < 0) {
            Log.d(CollaborationViewerFragment.TAG, "onPageSelected: position < 0");
        } else if (this.fragment.mCVPagerAdapter == null) {
            Log.d(CollaborationViewerFragment.TAG, "onPageSelected: mCVPagerAdapter is null");
        } else if (this.fragment.mCVPagerAdapter.getCount() <= 0) {
            Log.d(CollaborationViewerFragment.TAG, "onPageSelected: mCVPagerAdapter.getCount() <= 0");
        } else {
            this.fragment.mPreviousPageFragment = this.fragment.mCurrentPageFragment;
            if (this.fragment.mPreviousPageFragment != null) {
                this.fragment.mPreviousPageFragment.onForegroundChanged(false);
            }
            Fragment pageFragment = this.fragment.mCVPagerAdapter.getItem(position);
            if ((pageFragment instanceof PageItemBaseFragment)) {
                this.fragment.mCurrentPageFragment = (PageItemBaseFragment) pageFragment;
                this.fragment.mCurrentPageFragment.onForegroundChanged(true);
                return;
            }
            this.fragment.mCurrentPageFragment = null;
        }
    }
}
