/*
 * UI-thread task posted by the profile pager adapter once all follow data has loaded. It refreshes
 * the profile fragment's footer and options menu, and only logs when the fragment or its activity
 * is gone.
 */
package com.htc.zero.adapter;

import android.util.Log;

class FollowInfoRefreshRunnable implements Runnable {
    final ProfilePagerAdapter adapter;

    FollowInfoRefreshRunnable(ProfilePagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        if (this.adapter.mFragment == null || this.adapter.mFragment.getActivity() == null) {
            Log.w(ProfilePagerAdapter.TAG, "updateFollowInfo, run, mFragment == null || mFragment.getActivity() == null");
            return;
        }
        this.adapter.mFragment.updateFooter();
        this.adapter.mFragment.getActivity().invalidateOptionsMenu();
    }
}
