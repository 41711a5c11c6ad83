package com.htc.zero.adapter;

import android.util.Log;

class ProfilePagerAdapter$1 implements Runnable {
    final ProfilePagerAdapter this$0;

    ProfilePagerAdapter$1(ProfilePagerAdapter this$0) {
        this.this$0 = this$0;
    }

    /**
     * Runs later on the UI thread, so fragment and activity are checked again before footer and
     * options menu are refreshed.
     */
    public void run() {
        if (this.this$0.mFragment == null || this.this$0.mFragment.getActivity() == null) {
            Log.w(ProfilePagerAdapter.TAG, "updateFollowInfo, run, mFragment == null || mFragment.getActivity() == null");
            return;
        }
        this.this$0.mFragment.updateFooter();
        this.this$0.mFragment.getActivity().invalidateOptionsMenu();
    }
}
