/*
 * Loads the profile in the background: own account id, then profile info, then follow info. On the
 * main thread it then tells each pager page of type e that loading is done.
 */
package com.htc.zero.fragment;

import android.app.Fragment;
import android.os.AsyncTask;

class ProfileFragment$LoadProfileDataAsyncTask
extends AsyncTask<Void, Void, Void> {
    final ProfileFragment profileFragment;

    ProfileFragment$LoadProfileDataAsyncTask(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    protected Void doInBackground(Void ... params) {
        // The three loads run one after another on the same worker thread, in this order.
        this.profileFragment.loadMyAccountId();
        this.profileFragment.loadProfileInfo();
        this.profileFragment.loadFollowInfo();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // With no pager adapter there are no pages to notify.
        if (this.profileFragment.mPagerAdapter != null) {
            int count = this.profileFragment.mPagerAdapter.getCount();
            for (int i = 0; i < count; ++i) {
                Fragment fragment = this.profileFragment.mPagerAdapter.getItem(i);
                // Pages of any other type are skipped.
                if (!(fragment instanceof e)) continue;
                ((e)fragment).onLoadProfileDataFinish();
            }
        }
    }
}
