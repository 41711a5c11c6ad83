/*
 * Listens for the photo-upload-finished broadcast and then reloads the profile info in the
 * background.
 */
package com.htc.zero.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ProfilePhotoUploadedReceiver
extends BroadcastReceiver {
    final ProfileFragment profileFragment;

    ProfilePhotoUploadedReceiver(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; equals on the constant is false for a null action.
        if ("com.htc.zero.ACTION_ON_UPLOAD_PROFILE_PHOTO_FINISHED".equals(intent.getAction())) {
            Log.d(ProfileFragment.TAG, "load profile info after photo is updated");
            new ProfileFragment$LoadProfileInfoAsyncTask(this.profileFragment).execute(new Void[0]);
        }
    }
}
