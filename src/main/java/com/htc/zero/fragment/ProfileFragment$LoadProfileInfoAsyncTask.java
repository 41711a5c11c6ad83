package com.htc.zero.fragment;

import android.os.AsyncTask;

/**
 * Reloads only the profile info. No UI work follows on the main thread.
 */
class ProfileFragment$LoadProfileInfoAsyncTask
extends AsyncTask<Void, Void, Void> {
    final ProfileFragment this$0;

    ProfileFragment$LoadProfileInfoAsyncTask(ProfileFragment profileFragment) {
        this.this$0 = profileFragment;
    }

    @Override
    protected Void doInBackground(Void ... params) {
        this.this$0.loadProfileInfo();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }
}
