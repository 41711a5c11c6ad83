/*
 * Reloads only the profile info on a background thread. Nothing runs afterwards on the main
 * thread.
 */
package com.htc.zero.fragment;

import android.os.AsyncTask;

class ProfileFragment$LoadProfileInfoAsyncTask
extends AsyncTask<Void, Void, Void> {
    final ProfileFragment profileFragment;

    ProfileFragment$LoadProfileInfoAsyncTask(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    protected Void doInBackground(Void ... params) {
        this.profileFragment.loadProfileInfo();
        return null;
    }

    /**
     * Left empty, so this task refreshes no view itself.
     */
    @Override
    protected void onPostExecute(Void result) {
    }
}
