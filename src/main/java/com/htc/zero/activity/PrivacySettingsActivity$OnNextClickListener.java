/*
 * Next button of the first-time setup footer. It sends the adapter's current choice to the server,
 * which is PUBLIC unless a row was tapped.
 */
package com.htc.zero.activity;

import android.view.View;

class PrivacySettingsActivity$OnNextClickListener implements View.OnClickListener {
    
    final PrivacySettingsActivity activity;

    PrivacySettingsActivity$OnNextClickListener(PrivacySettingsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        activity.beginToSetPrivacy(activity.mAdapter.getCurrentPrivacy());
    }
}
