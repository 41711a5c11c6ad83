/*
 * Handles the close tap on the force-update screen by finishing with RESULT_CANCELED; unlike the
 * discovery close listener, it sends no event.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.view.View;

class DiscoveryForceUpdateAppActivity$OnCloseClickListener implements View.OnClickListener {
    final DiscoveryForceUpdateAppActivity activity;

    DiscoveryForceUpdateAppActivity$OnCloseClickListener(DiscoveryForceUpdateAppActivity context){
        this.activity = context;
    }

    @Override
    public void onClick(View view) {
        activity.finishDiscovery(Activity.RESULT_CANCELED);
    }
}
