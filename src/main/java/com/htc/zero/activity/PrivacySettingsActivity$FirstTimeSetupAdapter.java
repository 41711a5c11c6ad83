/*
 * List adapter used during first-time setup. It starts with PUBLIC selected, and each row tap
 * changes only the local choice. OnNextClickListener later sends that choice to the server.
 */
package com.htc.zero.activity;

import android.view.View;

class PrivacySettingsActivity$FirstTimeSetupAdapter extends PrivacySettingsActivity$PrivacySettingsBaseAdapter {
    
    final PrivacySettingsActivity activity;
    
    public PrivacySettingsActivity$FirstTimeSetupAdapter(PrivacySettingsActivity activity) {
        super(activity, PrivacySettingsActivity$Privacy.PUBLIC);
        this.activity = activity;
    }
    
    @Override
    protected void updateView(View view, PrivacySettingsActivity$PrivacySettingsBaseAdapter$ViewHolder holder, int position) {
        // A fresh listener is attached on every bind, because a recycled view may now show a
        // different position.
        super.updateView(view, holder, position);
        
        // Register click listener
        view.setOnClickListener(new PrivacySettingsActivity$FirstTimeSetupAdapter$OnClickListener(
                this,
                (PrivacySettingsActivity$Privacy)getItem(position)));
    }

}
