/*
 * Handles the check-it-out tap on the force-update screen: it asks IntentHelper to launch the app
 * update, then finishes with RESULT_CANCELED, so the caller never gets a success result from this
 * path.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.view.View;

import com.htc.zero.utils.IntentHelper;

class DiscoveryForceUpdateAppActivity$OnCheckItOutClickListener implements View.OnClickListener {

    final DiscoveryForceUpdateAppActivity activity;

    DiscoveryForceUpdateAppActivity$OnCheckItOutClickListener(DiscoveryForceUpdateAppActivity context){
        this.activity = context;
    }

    @Override
    public void onClick(View view) {
        IntentHelper.launchAppUpdate(activity);
        activity.finishDiscovery(Activity.RESULT_CANCELED);
    }
}
