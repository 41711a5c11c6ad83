package com.htc.zero.fragment;

import android.app.Fragment;
import android.os.AsyncTask;

/**
 * Loads my account id, profile info and follow info on a worker thread, one after another in that
 * order.
 */
class ProfileFragment$LoadProfileDataAsyncTask
extends AsyncTask<Void, Void, Void> {
    final ProfileFragment this$0;

    ProfileFragment$LoadProfileDataAsyncTask(ProfileFragment profileFragment) {
        this.this$0 = profileFragment;
    }

    @Override
    protected Void doInBackground(Void ... params) {
        this.this$0.loadMyAccountId();
        this.this$0.loadProfileInfo();
        this.this$0.loadFollowInfo();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Once loading is done, only pager items of type e are notified. If there is no adapter,
        // no item is notified.
        if (this.this$0.mPagerAdapter != null) {
            int count = this.this$0.mPagerAdapter.getCount();
            for (int i = 0; i < count; ++i) {
                Fragment fragment = this.this$0.mPagerAdapter.getItem(i);
                if (!(fragment instanceof e)) continue;
                ((e)fragment).onLoadProfileDataFinish();
            }
        }
    }
}
