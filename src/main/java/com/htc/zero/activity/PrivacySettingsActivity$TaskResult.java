/*
 * Holds the outcome of one server call. It is also the monitor on which the waiting worker thread
 * and the result listener synchronize. It starts unsuccessful with no profile, so a callback that
 * sets nothing reports failure.
 */
package com.htc.zero.activity;

import com.htc.zero.cls.ProfileItem;

class PrivacySettingsActivity$TaskResult {
    
    final PrivacySettingsActivity activity;
    public boolean mIsSuccess;
    public ProfileItem mProfile;
    
    PrivacySettingsActivity$TaskResult(PrivacySettingsActivity activity) {
        this.activity = activity;
        mIsSuccess = false;
        mProfile = null;
    }
    
    public boolean isSuccess() {
        return mIsSuccess;
    }
    
    public ProfileItem getProfile() {
        return mProfile;
    }
    
    public void setIsSuccess(boolean isSuccess) {
        mIsSuccess = isSuccess;
    }
    
    public void setProfile(ProfileItem profile) {
        mProfile = profile;
    }
}
