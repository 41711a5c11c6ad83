/*
 * Handles a click on the user-not-active dialog: it closes the dialog and then passes the hosting
 * activity to r.a, or only logs a warning when the fragment has no activity.
 */
package com.htc.zero.fragment;

import android.content.DialogInterface;
import android.util.Log;

import com.htc.zero.utils.r;

class UserNotActiveContinueListener implements DialogInterface.OnClickListener {
    final ProfileFragment profileFragment;

    UserNotActiveContinueListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, so it closes even when mActivity is null.
        dialog.dismiss();
        if(this.profileFragment.mActivity != null) {
            r.a(this.profileFragment.mActivity);
        } else {
            Log.w(ProfileFragment.TAG, "showUserNotActiveDialog, onClick, mActivity == null");
        }

    }
}
