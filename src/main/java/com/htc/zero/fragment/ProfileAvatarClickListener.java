/*
 * Opens the profile picture chooser when the avatar is tapped. It does so only on the user's own
 * profile and only when no chooser is already showing. The dialog is created, given a result
 * target and shown through the profile fragment's FragmentManager.
 */
package com.htc.zero.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;

import com.htc.zero.dialogs.SelectProfilePictureDialog;

class ProfileAvatarClickListener
implements View.OnClickListener {
    /**
     * The profile whose avatar was tapped; it decides ownership and supplies the FragmentManager.
     */
    final ProfileFragment profileFragment;
    /**
     * Fragment that receives the chooser's result; it can differ from profileFragment.
     */
    final Fragment thisFragment;

    ProfileAvatarClickListener(ProfileFragment profileFragment, Fragment fragment) {
        this.profileFragment = profileFragment;
        this.thisFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Taps on someone else's profile do nothing.
        if (this.profileFragment.isMyProfile()) {
            DialogFragment selectProfilePictureDialog = SelectProfilePictureDialog.newInstance();
            if (selectProfilePictureDialog != null) {
                FragmentManager fragmentManager = this.profileFragment.getFragmentManager();
                // Two guards stop a second chooser: a fragment already registered under the tag,
                // and a static flag shared by all ProfileFragment instances.
                if (fragmentManager != null
                        && fragmentManager.findFragmentByTag("_dialog_select_profile_picture_tag") == null
                        && !ProfileFragment.mIsSelectProfilePictureShow) {
                    // The dialog's result goes back to thisFragment with request code 1000.
                    selectProfilePictureDialog.setTargetFragment(this.thisFragment, 1000);
                    // The flag is raised before show() so a fast second tap is already blocked.
                    ProfileFragment.mIsSelectProfilePictureShow = true;
                    selectProfilePictureDialog.show(this.profileFragment.getFragmentManager(), "_dialog_select_profile_picture_tag");
                }
            }
        }
    }
}
