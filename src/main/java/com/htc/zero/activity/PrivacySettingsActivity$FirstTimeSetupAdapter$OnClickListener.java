/*
 * Click handler for one row of the first-time setup list. It only records the row's privacy in the
 * adapter, which redraws the radios. Nothing goes to the server until Next is pressed.
 */
package com.htc.zero.activity;

import android.view.View;

class PrivacySettingsActivity$FirstTimeSetupAdapter$OnClickListener implements View.OnClickListener {
    
    final PrivacySettingsActivity$FirstTimeSetupAdapter adapter;
    
    private final PrivacySettingsActivity$Privacy mPrivacyToSet;
    
    public PrivacySettingsActivity$FirstTimeSetupAdapter$OnClickListener(PrivacySettingsActivity$FirstTimeSetupAdapter adapter, PrivacySettingsActivity$Privacy priivacyToSet) {
        this.adapter = adapter;
        mPrivacyToSet = priivacyToSet;
    }
    
    @Override
    public void onClick(View view) {
        adapter.setCurrentPrivacy(mPrivacyToSet);
    }
}
