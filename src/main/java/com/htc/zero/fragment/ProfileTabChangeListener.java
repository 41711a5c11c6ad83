/*
 * Turns a tab change into a pager move: tab ids "A", "B" and "C" map to pages 0, 1 and 2, and the
 * pager and selectTab both receive that index.
 */
package com.htc.zero.fragment;

import android.widget.TabHost;

class ProfileTabChangeListener implements TabHost.OnTabChangeListener {
    final ProfileFragment profileFragment;

    ProfileTabChangeListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    public void onTabChanged(String tabId) {
        // Any other id, including null, falls to page 0, because equals on a string literal
        // returns false for null.
        int index = 0;
        if("A".equals(tabId)) {
            index = 0;
        }

        if("B".equals(tabId)) {
            index = 1;
        }

        if("C".equals(tabId)) {
            index = 2;
        }

        this.profileFragment.mViewPager.setCurrentItem(index);
        this.profileFragment.selectTab(index);
    }
}
