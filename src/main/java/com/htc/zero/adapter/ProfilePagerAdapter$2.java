package com.htc.zero.adapter;

import android.util.Log;

class ProfilePagerAdapter$2 implements Runnable {
    final ProfilePagerAdapter this$0;

    ProfilePagerAdapter$2(ProfilePagerAdapter this$0) {
        this.this$0 = this$0;
    }

    /**
     * The refresh is skipped once the fragment is detached. An IllegalStateException from the
     * pager during the update is logged and dropped.
     */
    public void run() {
        try {
            if (!this.this$0.mFragment.isDetached()) {
                this.this$0.notifyDataSetChanged();
            }
        } catch (IllegalStateException ex) {
            Log.d(ProfilePagerAdapter.TAG, "HtcViewPager try to update a remove view, catch its exception before it fix it");
        }
    }
}
