/*
 * Back button of the first-time setup footer. It reports RESULT_CANCELED to the caller and closes
 * the activity without sending any privacy choice.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.view.View;

class PrivacySettingsActivity$OnBackClickListener implements View.OnClickListener {
    
    final PrivacySettingsActivity activity;

    PrivacySettingsActivity$OnBackClickListener(PrivacySettingsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
