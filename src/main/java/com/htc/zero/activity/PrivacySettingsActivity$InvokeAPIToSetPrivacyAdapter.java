/*
 * List adapter for the normal settings screen. It starts at UNKNOWN, so no radio is checked until
 * GetMyProfileAsyncTask loads the stored setting. Each row tap is sent to the server.
 */
package com.htc.zero.activity;

import android.view.View;

class PrivacySettingsActivity$InvokeAPIToSetPrivacyAdapter extends PrivacySettingsActivity$PrivacySettingsBaseAdapter {
    
    final PrivacySettingsActivity activity;
    
    public PrivacySettingsActivity$InvokeAPIToSetPrivacyAdapter(PrivacySettingsActivity activity) {
        super(activity, PrivacySettingsActivity$Privacy.UNKNOWN);
        this.activity = activity;
    }
    
    @Override
    protected void updateView(View view, PrivacySettingsActivity$PrivacySettingsBaseAdapter$ViewHolder holder, int position) {
        // Rebinding with getItem(position) keeps each recycled row tied to the privacy it now
        // displays.
        super.updateView(view, holder, position);
        
        // Register click listener
        view.setOnClickListener(new PrivacySettingsActivity$InvokeAPIToSetPrivacyAdapter$OnClickListener(
                this,
                (PrivacySettingsActivity$Privacy)getItem(position)));
    }
}
