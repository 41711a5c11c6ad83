/*
 * Looks up the account id off the main thread and stores it in the fragment's mHtcAccount, which
 * the follow, unfollow and cancel-request tasks pass as the follower account.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.os.AsyncTask;

import com.htc.zero.utils.AccountHelper;

class FindFriendsFragment$AsyncQueryHtcAccountTask extends AsyncTask<Activity, Void, String> {
    FindFriendsFragment$AsyncQueryHtcAccountTask(FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    final FindFriendsFragment fragment;
    @Override
    protected String doInBackground(Activity... activities) {
        // Stays null when no activity or a null activity is passed, so onPostExecute then writes
        // null into mHtcAccount.
        String htcAccountId = null;

        if (activities != null) {
            int size = activities.length;
            if (size > 0) {
                if (activities[0] != null) {
                    AccountHelper accountHelper = new AccountHelper(activities[0].getApplicationContext());
                    htcAccountId = accountHelper.getHTCAccountId();
                }
            }
        }

        return htcAccountId;
    }

    @Override
    protected void onPostExecute(String account) {
        // onPostExecute runs on the main thread, so this write does not race the click handlers
        // that read mHtcAccount.
        fragment.mHtcAccount = account;
    }
}
