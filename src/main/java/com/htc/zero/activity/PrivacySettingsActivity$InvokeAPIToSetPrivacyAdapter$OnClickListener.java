/*
 * Click handler for a row of the normal settings list. Tapping a row whose privacy differs from
 * the adapter's current one starts SetPrivacyAsyncTask. The adapter changes only after the server
 * reports success.
 */
package com.htc.zero.activity;

import android.view.View;

class PrivacySettingsActivity$InvokeAPIToSetPrivacyAdapter$OnClickListener implements View.OnClickListener {
    
    final PrivacySettingsActivity$InvokeAPIToSetPrivacyAdapter adapter;
    
    private final PrivacySettingsActivity$Privacy mPrivacyToSet;
    
    public PrivacySettingsActivity$InvokeAPIToSetPrivacyAdapter$OnClickListener(PrivacySettingsActivity$InvokeAPIToSetPrivacyAdapter adapter, PrivacySettingsActivity$Privacy priivacyToSet) {
        this.adapter = adapter;
        mPrivacyToSet = priivacyToSet;
    }
    
    @Override
    public void onClick(View view) {
        if (adapter.getCurrentPrivacy() != mPrivacyToSet) {
            
            adapter.activity.beginToSetPrivacy(mPrivacyToSet);
        }
    }
}
