/*
 * Gives a newly created page fragment its foreground state. If the fragment sits at the pager's
 * current index, it becomes mCurrentPageFragment, and the prior current page is told that it left
 * the foreground; this follows the same steps as ProfilePageChangeListener.setPageSelected. A
 * fragment created at any other index is told it is in the background. Nothing happens while
 * mViewPager is null.
 */
package com.htc.zero.fragment;

import android.app.Fragment;
import android.util.Log;

import com.htc.zero.widget.PageItemBaseFragment;

class ProfilePageItemCreatedListener implements com.htc.zero.listener.OnPageItemCreatedListener {
    final ProfileFragment profileFragment;

    ProfilePageItemCreatedListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    public void onPageItemCreated(Fragment fragment, int index) {
        if(this.profileFragment.mViewPager != null) {
            if(this.profileFragment.mViewPager.getCurrentItem() == index) {
                this.profileFragment.mPreviousPageFragment = this.profileFragment.mCurrentPageFragment;
                if(this.profileFragment.mPreviousPageFragment != null) {
                    this.profileFragment.mPreviousPageFragment.onForegroundChanged(false);
                }

                if(fragment instanceof PageItemBaseFragment) {
                    this.profileFragment.mCurrentPageFragment = (PageItemBaseFragment)fragment;
                    this.profileFragment.mCurrentPageFragment.onForegroundChanged(true);
                } else {
                    Log.d(ProfileFragment.TAG, "OnPageItemCreatedListener.onPageItemCreated: fragment is not a PageItemBaseFragment: " + fragment);
                    // A fragment at the current index that is not a PageItemBaseFragment clears
                    // mCurrentPageFragment.
                    this.profileFragment.mCurrentPageFragment = null;
                }
            } else if(fragment instanceof PageItemBaseFragment) {
                ((PageItemBaseFragment)fragment).onForegroundChanged(false);
            }
        }

    }
}
