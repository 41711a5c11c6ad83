/*
 * Handles a tap on the discovery close button by sending a BiUtils "cancel" event that carries the
 * view's max page as a string, then finishing the activity with RESULT_CANCELED so the caller sees
 * a cancellation.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.view.View;

import com.htc.zero.bi.BiUtils;

import java.util.HashMap;

class DiscoveryActivity$OnCloseClickListener implements View.OnClickListener {
    final DiscoveryActivity activity;

    DiscoveryActivity$OnCloseClickListener(DiscoveryActivity context){
        this.activity = context;
    }

    @Override
    public void onClick(View view) {
        HashMap<String, Object> obj = new HashMap<String, Object>(1);
        obj.put("max_page", Integer.toString(activity.mDiscoveryView.getBiMaxPage()));
        BiUtils.sendBiData("oobe", "discovery", "cancel", obj);
        activity.finishDiscovery(Activity.RESULT_CANCELED);
    }
}
