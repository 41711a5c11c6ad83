/*
 * UI-thread task from ProfilePagerAdapter.updatePages that asks the pager to re-query its pages
 * unless the profile fragment is detached. An IllegalStateException from the pager is logged and
 * swallowed.
 */
package com.htc.zero.adapter;

import android.util.Log;

class PagesUpdateRunnable implements Runnable {
    final ProfilePagerAdapter adapter;

    PagesUpdateRunnable(ProfilePagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        try {
            if (!this.adapter.mFragment.isDetached()) {
                this.adapter.notifyDataSetChanged();
            }
        } catch (IllegalStateException ex) {
            Log.d(ProfilePagerAdapter.TAG, "HtcViewPager try to update a remove view, catch its exception before it fix it");
        }
    }
}
