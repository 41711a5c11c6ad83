/*
 * Keeps the tab host and the foreground page in step with the pager. A selection that arrives
 * while the scroll state is not 0 is deferred; it is applied to the pager's current item once the
 * state returns to 0. setPageSelected moves the tab, tells the old page fragment that it left the
 * foreground and tells the new one that it entered it. Every return to state 0 also calls
 * finishDrawer.
 */
package com.htc.zero.fragment;

import android.app.Fragment;
import android.util.Log;

import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.zero.widget.PageItemBaseFragment;

class ProfilePageChangeListener extends HtcViewPager.SimpleOnPageChangeListener {
    /**
     * Holds the last state from onPageScrollStateChanged; selections are applied immediately only
     * while this is 0.
     */
    private int mPageScrollState = 0;
    /**
     * Set when a selection arrives mid-scroll, and cleared once that selection is applied.
     */
    private boolean mNeedToSetPageSelectedWhenIdle = false;
    final ProfileFragment profileFragment;

    ProfilePageChangeListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    public void onPageScrollStateChanged(int status) {
        Log.d(ProfileFragment.TAG, "onPageScrollStateChanged: status = " + status);
        this.mPageScrollState = status;
        if(status == 0) {
            this.profileFragment.finishDrawer();
            if(this.mNeedToSetPageSelectedWhenIdle) {
                // Uses getCurrentItem rather than a stored position, so the page the pager rests
                // on is the one selected. Example: onPageSelected(1) arrives mid-swipe and sets
                // the flag; at state 0 getCurrentItem returns 1, so page 1 is selected.
                this.setPageSelected(this.profileFragment.mViewPager.getCurrentItem());
                this.mNeedToSetPageSelectedWhenIdle = false;
            }
        }

    }

    public void onPageSelected(int position) {
        Log.d(ProfileFragment.TAG, "onPageSelected: position = " + position);
        if(this.mPageScrollState == 0) {
            this.setPageSelected(position);
            this.mNeedToSetPageSelectedWhenIdle = false;
        } else {
            this.mNeedToSetPageSelectedWhenIdle = true;
        }

        // This check only logs and does not affect the selection.
        if(this.profileFragment.getSlidingMenu() == null) {
            Log.d(ProfileFragment.TAG, "Sliding menu is null");
        }

    }

    private void setPageSelected(int position) {
        // The tab moves before the guards run, so it follows the pager even when the adapter is
        // missing or empty.
        this.profileFragment.mTabHost.setCurrentTab(position);
        if(position < 0) {
            Log.d(ProfileFragment.TAG, "onPageSelected: position < 0");
        } else if(this.profileFragment.mPagerAdapter == null) {
            Log.d(ProfileFragment.TAG, "onPageSelected: mPagerAdapter is null");
        } else if(this.profileFragment.mPagerAdapter.getCount() <= 0) {
            Log.d(ProfileFragment.TAG, "onPageSelected: mPagerAdapter.getCount() <= 0");
        } else {
            // The outgoing fragment is notified with false before the incoming one is notified
            // with true.
            this.profileFragment.mPreviousPageFragment = this.profileFragment.mCurrentPageFragment;
            if(this.profileFragment.mPreviousPageFragment != null) {
                this.profileFragment.mPreviousPageFragment.onForegroundChanged(false);
            }

            Fragment fragment = this.profileFragment.mPagerAdapter.getItem(position);
            if(fragment instanceof PageItemBaseFragment) {
                this.profileFragment.mCurrentPageFragment = (PageItemBaseFragment)fragment;
                this.profileFragment.mCurrentPageFragment.onForegroundChanged(true);
            } else {
                // When the page is not a PageItemBaseFragment, no current fragment is recorded, so
                // the next selection notifies no previous page.
                this.profileFragment.mCurrentPageFragment = null;
            }
        }

    }
}
